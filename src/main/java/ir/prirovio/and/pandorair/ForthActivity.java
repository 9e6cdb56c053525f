/*
 * Hosts one WebView on a pager page and drives it from its PagerActivity host by polling every 100
 * ms. onCreateView keeps the inflated root in dieView, onStart starts the poll on h, and onStop
 * cancels it. While the host's otherLoaded flag is false, the poll waits for forceRun to read
 * "loadOther", consumes that token, configures NWB5 and loads forceUrl. Once otherLoaded is true,
 * each tick asks getCmd5 for a command and passes any non-empty one to the WebView. The page
 * answers through the "app" bridge to manageWBcommands, loadsInApp vets link clicks, and every
 * finished page calls hideWait.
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

public class ForthActivity extends Fragment {
    /**
     * Static, so all instances share one WebView reference; exeJS needs it to have been assigned
     * first, either by the poll's setup branch or by loadHtmls.
     */
    private static WebView NWB5;
    private Handler h;
    /**
     * Root from onCreateView; the poll finds NWB5 inside it, which works because onStart runs
     * after the view exists.
     */
    View dieView;
    public String prevCmd = "";
    /**
     * Cached by newInstance so every caller gets the same fragment.
     */
    private static ForthActivity instance = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_forth, container, false);
        dieView=v;
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onStart() {
        super.onStart();
        // Created on the main thread in onStart, so the runnable runs on the UI thread, where
        // WebView calls must be made.
        h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every host call casts getActivity to PagerActivity, so the fragment must stay
                // attached to that activity while the poll runs.
                boolean canRun=((PagerActivity) getActivity()).otherLoaded;
                if (canRun){
                    String dieCmd=((PagerActivity) getActivity()).getCmd5();
                    if (!isnullVal(dieCmd)){
                        exeJS(dieCmd);
                    }
                }
                else{
                    String forceRun=((PagerActivity) getActivity()).forceRun;
                    // The token is cleared before setup so the next tick does not configure and
                    // reload again; FunfActivity watches the same field for "loadOtherChild", so
                    // each fragment consumes only its own token.
                    if (forceRun.trim().equals("loadOther")){
                        ((PagerActivity) getActivity()).forceRun="";
                        String dieUr=((PagerActivity) getActivity()).forceUrl;
                        NWB5 = dieView.findViewById(R.id.NWB5);
                        NWB5.getSettings().setJavaScriptEnabled(true);
                        // Exposes WebViewJavaScriptInterface to page script as the global object
                        // app.
                        NWB5.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");
                        NWB5.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                        // Uses a hardware layer from KitKat (API 19) up and a software layer on
                        // older devices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            NWB5.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                        else{
                            NWB5.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        NWB5.setWebViewClient(new ForthActivity.MyBrowser());
                        NWB5.getSettings().setLoadsImagesAutomatically(true);
                        NWB5.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                        NWB5.getSettings().setAppCacheEnabled(false);
                        NWB5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        NWB5.getSettings().setJavaScriptEnabled(true);
                        NWB5.getSettings().setDomStorageEnabled(true);
                        NWB5.getSettings().setUseWideViewPort(true);
                        NWB5.setWebChromeClient(new WebChromeClient());
                        NWB5.setScrollbarFadingEnabled(true);
                        NWB5.clearCache(true);
                        NWB5.setVerticalScrollBarEnabled(false);
                        NWB5.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        NWB5.loadUrl(dieUr);
                    }
                }
                // The runnable reposts itself in both branches, so the poll runs every 100 ms
                // until onStop removes it.
                h.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending post, which breaks the self-rescheduling loop;
        // onStart builds a fresh Handler the next time.
        h.removeCallbacksAndMessages(null);
    }

    /**
     * makeToast runs on the WebView's bridge thread rather than the UI thread and passes the
     * message text straight to the host's manageWBcommands.
     */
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
            ((PagerActivity) getActivity()).manageWBcommands(message);
        }

    }

    /**
     * Returns true for null or "" and false for anything else, so a whitespace-only command such
     * as " " still reaches exeJS.
     */
    public boolean isnullVal(String str){
        boolean ret=true;
        if (str==null || str.isEmpty())
            ret=true;
        else
            ret=false;
        return ret;
    }

    /**
     * Hands the string to loadUrl, so a javascript: URL runs as script in the current page and any
     * other string navigates.
     */
    public void exeJS(String exec){
        NWB5.loadUrl(exec);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Because the method always returns true, the WebView never navigates on its own: URLs
            // that loadsInApp approves are loaded here by hand, and the rest are dropped.
            if (((PagerActivity) getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The cache is cleared after every finished page, before the host's hideWait runs.
            view.clearCache(true);
            ((PagerActivity) getActivity()).hideWait();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadHtmls(View v){
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
        // been called first.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(this.getContext());
        CookieSyncManager.getInstance().startSync();
        NWB5 = v.findViewById(R.id.NWB5);
        NWB5.getSettings().setJavaScriptEnabled(true);
        NWB5.addJavascriptInterface(new WebViewJavaScriptInterface(this.getContext()), "app");
        NWB5.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWB5.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else{
            NWB5.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        NWB5.setWebViewClient(new ForthActivity.MyBrowser());
        NWB5.getSettings().setLoadsImagesAutomatically(true);
        NWB5.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        NWB5.getSettings().setAppCacheEnabled(false);
        NWB5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB5.getSettings().setJavaScriptEnabled(true);
        NWB5.getSettings().setDomStorageEnabled(true);
        NWB5.getSettings().setUseWideViewPort(true);
        NWB5.setWebChromeClient(new WebChromeClient());
        NWB5.setScrollbarFadingEnabled(true);
        NWB5.clearCache(true);
        NWB5.setVerticalScrollBarEnabled(false);
        NWB5.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // prm is empty, so the asset URL ends in a bare "?".
        String prm="";
        NWB5.loadUrl("file:///android_asset/tm.html?"+prm);
    }


    /**
     * Only the first call creates the fragment and stores text under "msg"; later calls return
     * that same instance and ignore their text.
     */
    public static ForthActivity newInstance(String text) {

        if (instance == null) {
            instance = new ForthActivity();
            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            instance.setArguments(bundle);
        }
        return instance;
    }
}
