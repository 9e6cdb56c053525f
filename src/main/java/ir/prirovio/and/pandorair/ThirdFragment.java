/*
 * Hosts a WebView whose page load and later commands are driven by the hosting PagerActivity
 * through polling. onStart schedules a runnable every 100 ms: while the activity's shoeLoaded flag
 * is false it waits for forceRun to equal "loadShoe", then configures the WebView and loads
 * forceUrl; once the flag is true it passes each non-empty command from getCmd3 to the WebView.
 * onStop cancels the loop. The page reaches back through the "app" JavaScript interface, which
 * forwards messages to manageWBcommands, while MyBrowser filters navigation and hides the wait
 * indicator after each load.
 */
package ir.prirovio.and.pandorair;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ThirdFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares one WebView reference; it is assigned only
     * when a load is set up, so exeJS needs that to have happened first.
     */
    private static WebView NWB3;
    private Handler h;
    public String prevCmd = "";
    /**
     * Root view kept so the polling runnable can look up the WebView later, after onCreateView has
     * returned.
     */
    View dieView;

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_third_fragment, container, false);
        dieView = v;
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onStart() {
        super.onStart();
        // Created in onStart on the main thread, so the posted runnables also run there, where
        // WebView calls must happen.
        h = new Handler();
        // Polls the activity every 100 ms for pending commands or a forced page load
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This flag picks the mode for each tick: true sends queued commands, false
                // watches for a load request.
                boolean canRun = ((PagerActivity) getActivity()).shoeLoaded;
                if (canRun) {
                    String dieCmd = ((PagerActivity) getActivity()).getCmd3();
                    if (!isnullVal(dieCmd)) {
                        exeJS(dieCmd);
                    }
                } else {
                    String forceRun = ((PagerActivity) getActivity()).forceRun;
                    // trim() lets padded values such as " loadShoe " match too.
                    if (forceRun.trim().equals("loadShoe")) {
                        ((PagerActivity) getActivity()).forceRun = "";
                        String dieUr = ((PagerActivity) getActivity()).forceUrl;
                        NWB3 = dieView.findViewById(R.id.NWB3);
                        NWB3.getSettings().setJavaScriptEnabled(true);
                        NWB3.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");
                        NWB3.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                        // KitKat and later render the WebView on a hardware layer, and older
                        // versions use a software layer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            NWB3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        else
                            NWB3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        NWB3.setWebViewClient(new MyBrowser());
                        NWB3.getSettings().setLoadsImagesAutomatically(true);
                        NWB3.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        NWB3.getSettings().setAppCacheEnabled(false);
                        NWB3.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        NWB3.getSettings().setJavaScriptEnabled(true);
                        NWB3.getSettings().setDomStorageEnabled(true);
                        NWB3.getSettings().setUseWideViewPort(true);
                        NWB3.setWebChromeClient(new WebChromeClient());
                        NWB3.setScrollbarFadingEnabled(true);
                        NWB3.clearCache(true);
                        NWB3.setVerticalScrollBarEnabled(false);
                        NWB3.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        NWB3.loadUrl(dieUr);
                    }
                }
                // The runnable reposts itself, so ticks continue every 100 ms until onStop removes
                // them.
                h.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending callback, ending the loop; a later onStart builds a
        // new Handler and restarts it.
        h.removeCallbacksAndMessages(null);
    }

    /**
     * Cache behind newInstance, shared across the whole process.
     */
    private static ThirdFragment instance = null;

    /**
     * Returns true for null or "" only; a whitespace string such as " " counts as a value.
     */
    public boolean isnullVal(String value) {
        boolean ret = false;
        if (value == null) ret = true;
        else {
            if (value.isEmpty()) ret = true;
        }
        return ret;
    }

    /**
     * Passes the command string straight to loadUrl on the shared WebView.
     */
    public void exeJS(String script) {

        NWB3.loadUrl(script);

    }

    /**
     * Uses the same WebView setup as the polling path, but it also turns on cookies and loads a
     * bundled asset page instead of forceUrl.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadHtmls(View v) {
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();
        NWB3 = v.findViewById(R.id.NWB3);
        // Allow javascript codes in html
        NWB3.getSettings().setJavaScriptEnabled(true);
        // Add javascript interface
        NWB3.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

        NWB3.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            NWB3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            NWB3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        NWB3.setWebViewClient(new MyBrowser());
        NWB3.getSettings().setLoadsImagesAutomatically(true);
        NWB3.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        NWB3.getSettings().setAppCacheEnabled(false);
        NWB3.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB3.getSettings().setJavaScriptEnabled(true);
        NWB3.getSettings().setDomStorageEnabled(true);
        NWB3.getSettings().setUseWideViewPort(true);
        NWB3.setWebChromeClient(new WebChromeClient());
        NWB3.setScrollbarFadingEnabled(true);
        NWB3.clearCache(true);
        NWB3.setVerticalScrollBarEnabled(false);
        NWB3.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // Get html file and load it into the webview

        String prm = "";
        NWB3.loadUrl("file:///android_asset/tm.html?" + prm);

    }


    /**
     * After the first call this returns the same object, so the "msg" argument keeps the first
     * text; for example, newInstance("a") then newInstance("b") still holds "a".
     */
    public static ThirdFragment newInstance(String text) {
        if (instance == null) {
            instance = new ThirdFragment();
            Bundle args = new Bundle();
            args.putString("msg", text);
            instance.setArguments(args);
        }
        return instance;
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs that the activity accepts are loaded into this view. Because the method
            // always returns true, the WebView never follows any link by itself, and rejected URLs
            // are dropped.
            if (((PagerActivity) getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the cache after every finished page, including command loads, and then
            // removes the activity's wait indicator.
            view.clearCache(true);
            ((PagerActivity) getActivity()).hideWait();

        }
    }

    /****** Javascript interface class ******/
    public class WebViewJavaScriptInterface {
        /**
         * Stored from getContext() when the interface is set up.
         */
        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /*
         * Called from JavaScript; forwards the message to the activity as a command
         */
        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
            ((PagerActivity) getActivity()).manageWBcommands(message);
        }


    }
}
