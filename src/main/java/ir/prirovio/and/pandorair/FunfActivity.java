/*
 * Works like ForthActivity for a second pager page: one WebView, NWB6, set up and fed by polling
 * the PagerActivity host every 100 ms. onCreateView saves the root in dieView, onStart launches
 * the poll on h, and onStop cancels it. While otherChildLoaded is false, the poll waits for
 * forceRun to equal "loadOtherChild", clears it, sets NWB6 up and loads forceUrl. After that,
 * every tick runs any non-empty getCmd6 result. Page script reaches manageWBcommands through the
 * app bridge, loadsInApp filters navigation, and each finished load calls hideWait.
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

public class FunfActivity extends Fragment {
    /**
     * Static and shared by every instance; exeJS depends on it having been assigned by the setup
     * branch or by loadHtmls.
     */
    private static WebView NWB6;
    private Handler h;
    /**
     * Saved root view; the poll looks NWB6 up here, after onCreateView has run.
     */
    View dieView;
    public String prevCmd = "";
    /**
     * The single fragment that newInstance hands out.
     */
    private static FunfActivity instance = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_funf, container, false);
        dieView=v;
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onStart() {
        super.onStart();
        // Built on the main thread, so the posted runnable and its WebView calls run on the UI
        // thread.
        h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each access casts getActivity to PagerActivity, which requires that host while
                // the poll is running.
                boolean canRun=((PagerActivity) getActivity()).otherChildLoaded;
                if (canRun){
                    String dieCmd=((PagerActivity) getActivity()).getCmd6();
                    if (!isnullVal(dieCmd)){
                        exeJS(dieCmd);
                    }
                }
                else{
                    String forceRun=((PagerActivity) getActivity()).forceRun;
                    // Consuming the token first keeps the next tick from repeating setup;
                    // ForthActivity listens on the same field for "loadOther" instead.
                    if (forceRun.trim().equals("loadOtherChild")){
                        ((PagerActivity) getActivity()).forceRun="";
                        String dieUr=((PagerActivity) getActivity()).forceUrl;
                        NWB6 = dieView.findViewById(R.id.NWB6);
                        NWB6.getSettings().setJavaScriptEnabled(true);
                        // Page script sees this bridge as the global object app.
                        NWB6.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");
                        NWB6.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                        // Hardware layer on API 19 and above, software layer below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            NWB6.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                        else{
                            NWB6.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        NWB6.setWebViewClient(new FunfActivity.MyBrowser());
                        NWB6.getSettings().setLoadsImagesAutomatically(true);
                        NWB6.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                        NWB6.getSettings().setAppCacheEnabled(false);
                        NWB6.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        NWB6.getSettings().setJavaScriptEnabled(true);
                        NWB6.getSettings().setDomStorageEnabled(true);
                        NWB6.getSettings().setUseWideViewPort(true);
                        NWB6.setWebChromeClient(new WebChromeClient());
                        NWB6.setScrollbarFadingEnabled(true);
                        NWB6.clearCache(true);
                        NWB6.setVerticalScrollBarEnabled(false);
                        NWB6.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        NWB6.loadUrl(dieUr);
                    }
                }
                // Rescheduled whichever branch ran, so polling continues every 100 ms until
                // onStop.
                h.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null clears all pending posts and stops the repeating runnable; onStart creates
        // a new Handler later.
        h.removeCallbacksAndMessages(null);
    }

    /**
     * Its makeToast is called on the WebView's bridge thread, not the UI thread, and forwards the
     * message to the host's manageWBcommands.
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
     * Gives true only for null or ""; a string like " " counts as non-empty and is executed.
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
     * A javascript: string passed to loadUrl runs in the current page, while a plain URL replaces
     * the page.
     */
    public void exeJS(String exec){
        NWB6.loadUrl(exec);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returning true keeps the WebView from following links itself; only URLs that
            // loadsInApp accepts are reloaded here.
            if (((PagerActivity) getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the cache after each completed page, then the host's hideWait is called.
            view.clearCache(true);
            ((PagerActivity) getActivity()).hideWait();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadHtmls(View v){
        // createInstance must come before CookieSyncManager.getInstance, which throws
        // IllegalStateException otherwise.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(this.getContext());
        CookieSyncManager.getInstance().startSync();
        NWB6 = v.findViewById(R.id.NWB6);
        NWB6.getSettings().setJavaScriptEnabled(true);
        NWB6.addJavascriptInterface(new WebViewJavaScriptInterface(this.getContext()), "app");
        NWB6.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWB6.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else{
            NWB6.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        NWB6.setWebViewClient(new FunfActivity.MyBrowser());
        NWB6.getSettings().setLoadsImagesAutomatically(true);
        NWB6.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        NWB6.getSettings().setAppCacheEnabled(false);
        NWB6.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB6.getSettings().setJavaScriptEnabled(true);
        NWB6.getSettings().setDomStorageEnabled(true);
        NWB6.getSettings().setUseWideViewPort(true);
        NWB6.setWebChromeClient(new WebChromeClient());
        NWB6.setScrollbarFadingEnabled(true);
        NWB6.clearCache(true);
        NWB6.setVerticalScrollBarEnabled(false);
        NWB6.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // With prm empty, the loaded URL ends in "?" with no query.
        String prm="";
        NWB6.loadUrl("file:///android_asset/tm.html?"+prm);
    }


    /**
     * The first call builds the fragment and puts text under "msg"; every later call returns it
     * unchanged and discards its argument.
     */
    public static FunfActivity newInstance(String text) {

        if (instance == null) {
            instance = new FunfActivity();
            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            instance.setArguments(bundle);
        }
        return instance;
    }
}
