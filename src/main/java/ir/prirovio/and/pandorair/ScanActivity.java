/*
 * Shows a full-screen ZXing camera view. On the first decoded result it writes the text to the
 * private file scanRes, replacing earlier contents, and finishes.
 */
package ir.prirovio.and.pandorair;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.zxing.Result;

import java.io.FileOutputStream;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

// The camera scanner that runBarcode starts; PagerActivity.readScanRes reads what it keeps in scanRes
public class ScanActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set on every resume, matching startCamera here and stopCamera in onPause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // getBytes uses the platform default charset. Any write failure is only printed, and
        // finish still runs, so the scanner closes either way.
        try {FileOutputStream outputStream = openFileOutput("scanRes", Context.MODE_PRIVATE);
            outputStream.write(rawResult.getText().getBytes());outputStream.close();
        } catch (Exception e) { e.printStackTrace();
        }
        finish();
    }
}
