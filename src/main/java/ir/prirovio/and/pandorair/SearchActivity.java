/*
 * Shows the shop's remote search page in a WebView and closes once the page reports a choice. The
 * page calls the app bridge, whose makeToast passes the text to manageWBcommands; a loadShoe
 * command stores its parameter in dieSho and sets dogo. A 100 ms poll on the Handler h watches
 * dogo and ends the activity once it turns true, and onDestroy cancels any pending poll.
 */
package ir.prirovio.and.pandorair;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SearchActivity extends AppCompatActivity {

    /**
     * Public field holding the parameter of the last loadShoe command; it stays empty until one
     * arrives.
     */
    public String dieSho="";
    /**
     * Written by the command handler on the bridge's thread and read by the poll; true means close
     * the screen.
     */
    public boolean dogo=false;
    private Handler h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        WebView NWBSearch = findViewById(R.id.NWBSearch);
        NWBSearch.getSettings().setJavaScriptEnabled(true);
        NWBSearch.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");
        NWBSearch.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWBSearch.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else{
            NWBSearch.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        NWBSearch.setWebViewClient(new SearchActivity.MyBrowser());
        NWBSearch.getSettings().setLoadsImagesAutomatically(true);
        NWBSearch.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        NWBSearch.getSettings().setAppCacheEnabled(false);
        NWBSearch.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWBSearch.getSettings().setJavaScriptEnabled(true);
        NWBSearch.getSettings().setDomStorageEnabled(true);
        NWBSearch.getSettings().setUseWideViewPort(true);
        NWBSearch.setWebChromeClient(new WebChromeClient());
        NWBSearch.setScrollbarFadingEnabled(true);
        NWBSearch.clearCache(true);
        NWBSearch.setVerticalScrollBarEnabled(false);
        NWBSearch.loadUrl("http://shop.example/mobile/off/search2.html?search");

        // Poll until a page command asks to close the search screen
        h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once dogo is true the runnable does not repost, so the loop ends along with the
                // activity.
                if (dogo){
                    onBackPressed();
                    finish();
                }
                else{
                    h.postDelayed(this, 100);
                }
            }
        }, 100);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending poll so it cannot run after the activity is destroyed.
        h.removeCallbacksAndMessages(null);
    }

    public class WebViewJavaScriptInterface {
        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /*
         * Called from the page's JavaScript; forwards the message to the activity as a command.
         */
        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
                manageWBcommands(message);
        }

    }

    public void manageWBcommands(String msg){
        // "#np#" contains no regex metacharacters, so it splits literally: "loadShoe#np#42" gives
        // cmd "loadShoe" and param "42", and any sections after the second are ignored.
        String[] parts = msg.split("#np#");
        String cmd = parts[0];
        String param = "";
        // With no separator, or with only an empty part after it as in "loadShoe#np#" (split drops
        // trailing empty strings), parts[1] throws and param stays "".
        try {
            param = parts[1];
        } catch (Exception e) {
        }
        // Only the trimmed command loadShoe is acted on and any other command is ignored; an empty
        // param still sets dogo, so the screen closes with dieSho "".
        if (cmd.trim().equals("loadShoe")){
            dieSho=param;
            dogo=true;
        }
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // only the shop's pages load with the app bridge; any other link opens outside the app
            if (url.startsWith("http://shop.example/mobile/")) {
                view.loadUrl(url);
            }
            else{
                try {
                    // If no installed app can handle the URL, the exception is swallowed and the
                    // tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            // Always true, so the WebView never follows a link by itself and this method decides
            // every navigation.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.clearCache(true);
        }

    }

}
