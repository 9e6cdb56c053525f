/*
 * Shows a visible home page in NWB1, loaded from PagerActivity.forceUrl, and a hidden server page
 * in NWB0, whose query carries the activity's bcc and basketad. Page scripts reach the activity
 * through the "app" bridge, and commands come back by polling. Every 100 ms while the fragment is
 * started, it takes one command from getCmd1 and one from getCmd0 and loads each into its WebView,
 * but only after the activity reports that page as loaded. The handler is created in onStart and
 * cleared in onStop, so polling runs only between them. Link loads are filtered through
 * loadsInApp, and each finished page clears the cache and calls hideWait.
 */
package ir.prirovio.and.pandorair;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FirstFragment extends Fragment {
    /**
     * This field is static so that exeJSstatic can reach the home page without a fragment
     * reference. It holds the view from the latest onCreateView.
     */
    private static WebView NWB1;
    private Handler h;
    private WebView NWB0;
    private static FirstFragment instance=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_first_fragment, container, false);
        PagerActivity pa = (PagerActivity)getActivity();
        NWB1 = loadHtmls(v.findViewById(R.id.NWB1), pa.forceUrl);
        // The hidden server page, the one queue 0 is delivered to
        NWB0 = loadHtmls(v.findViewById(R.id.NWB0), "file:///android_asset/tm.html?server--" + pa.bcc + "--" + pa.basketad);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        h = new Handler();
        final int delay = 100; // polling interval in milliseconds
        // Poll the activity for pending home and server commands
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                PagerActivity pa = (PagerActivity)getActivity();
                // homeLoaded and serverLoaded gate the calls, so getCmd1 and getCmd0 are not read
                // before their page has reported itself loaded.
                if (pa.homeLoaded){
                    String dieCmd=pa.getCmd1();
                    if (!PagerActivity.isnullValstatic(dieCmd)) {
                        exeJSstatic(dieCmd);
                    }
                }
                if (pa.serverLoaded){
                    String dieCmd=pa.getCmd0();
                    if (!PagerActivity.isnullValstatic(dieCmd)) {
                        NWB0.loadUrl(dieCmd);
                    }
                }
                // Reposting from inside run keeps the loop going. The
                // removeCallbacksAndMessages(null) call in onStop is what ends it.
                h.postDelayed(this, delay);

            }
        }, delay);

    }

    @Override
    public void onStop() {
        super.onStop();
        h.removeCallbacksAndMessages(null);
    }
    public static void exeJSstatic(String exec){
        // the home page exists once the pager has created this fragment's view
        if (NWB1 != null) {
            NWB1.loadUrl(exec);
        }
    }
    private WebView loadHtmls(WebView wb, String url){
        wb.getSettings().setJavaScriptEnabled(true);
        wb.addJavascriptInterface(new WebViewJavaScriptInterface(), "app");
        wb.setWebViewClient(new MyBrowser());
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.setWebChromeClient(new WebChromeClient());
        wb.setVerticalScrollBarEnabled(false);
        wb.getSettings().setAllowUniversalAccessFromFileURLs(true);
        wb.loadUrl(url);
        return wb;
    }
    /**
     * Returns one shared fragment for the whole process. The text is stored as the "msg" argument
     * only on the first call; later texts are ignored.
     */
    public static FirstFragment newInstance(String text) {
        if (instance==null) {
            instance = new FirstFragment();

            Bundle b = new Bundle();
            b.putString("msg", text);
            instance.setArguments(b);
        }
        return instance;
    }
    public class WebViewJavaScriptInterface {
        /*
        * Called from page JavaScript; forwards the message to the activity as a command.
        */
        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong){
            ((PagerActivity)getActivity()).manageWBcommands(message);
        }
    }
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true always cancels the WebView's own navigation. Only URLs that
            // loadsInApp accepts are loaded again here by this view.
            if (((PagerActivity)getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }
            return true;
        }
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.clearCache(true);
            ((PagerActivity)getActivity()).hideWait();
        }
    }
}
