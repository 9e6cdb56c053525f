/*
 * Shows search results in a WebView that the hosting PagerActivity steers through its
 * LastSearchedShoe field. After onStart, a Handler polls the activity every 100 ms. Whenever that
 * field is non-empty and is not the String this fragment last loaded, the fragment copies it,
 * configures the WebView and loads it as a URL. Link clicks, finished loads and page script
 * messages go back to the activity through MyBrowser and WebViewJavaScriptInterface. onStop
 * cancels the polling, so loads happen only while the fragment is started.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SevenFragment extends Fragment  {
    /**
     * Static, so one reference is shared by all instances. It stays null until the first search
     * URL is loaded or loadHtmls runs, and exeJS depends on it.
     */
    private static WebView NWB8;
    private Handler h;
    public String prevCmd = "";
    /**
     * URL this fragment last loaded, checked against the activity's field of the same name on
     * every tick.
     */
    public String LastSearchedShoe="";

    /**
     * True only for null or a zero-length string; " " is not treated as empty, because nothing is
     * trimmed.
     */
    public boolean isnullVal(String value){
        return value==null || value.isEmpty();
    }
    /**
     * Root view from onCreateView, kept for the later WebView lookup in the poll.
     */
    View dieView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_seven, container, false);
        dieView=v;



        return v;

    }
    /**
     * The one instance handed out by newInstance.
     */
    private static SevenFragment instance=null;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onStart() {
        super.onStart();
        h = new Handler();
        final int delay = 100; // polling interval in milliseconds
        // Poll the activity for a new search URL and load it when it changes
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                // A load happens only when the activity's field is non-empty and is not the same
                // String object already copied into LastSearchedShoe.
                if (!isnullVal(((PagerActivity) getActivity()).LastSearchedShoe) && LastSearchedShoe != (((PagerActivity) getActivity()).LastSearchedShoe)) {
                   // Copied before loading, so later ticks see the same reference and skip the
                   // reload.
                   LastSearchedShoe= ((PagerActivity) getActivity()).LastSearchedShoe;

                    // The WebView is looked up and fully configured again on every new search,
                    // before the URL is loaded.
                    NWB8 = dieView.findViewById(R.id.NWB8);
                    NWB8.getSettings().setJavaScriptEnabled(true);
                    // Page script reaches WebViewJavaScriptInterface under the name app.
                    NWB8.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

                    NWB8.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    // KitKat and newer render with a hardware layer; older releases use a software
                    // layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        NWB8.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        NWB8.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    NWB8.setWebViewClient(new MyBrowser());
                    NWB8.getSettings().setLoadsImagesAutomatically(true);
                    NWB8.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    // Caching is off and the cache is cleared, so every search URL is fetched
                    // afresh.
                    NWB8.getSettings().setAppCacheEnabled(false);
                    NWB8.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    NWB8.getSettings().setJavaScriptEnabled(true);

                    NWB8.getSettings().setDomStorageEnabled(true);
                    NWB8.getSettings().setUseWideViewPort(true);
                    NWB8.setWebChromeClient(new WebChromeClient());
                    NWB8.setScrollbarFadingEnabled(true);
                    NWB8.clearCache(true);
                    NWB8.setVerticalScrollBarEnabled(false);
                    NWB8.getSettings().setAllowUniversalAccessFromFileURLs(true);


                    NWB8.loadUrl(LastSearchedShoe);
                }
                // Reposts itself every 100 ms until onStop removes it.
                h.postDelayed(this, delay);
            }
        }, delay);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token drops every pending callback on h, which ends the poll loop until the next
        // onStart.
        h.removeCallbacksAndMessages(null);
    }
    /**
     * Always returns the same shared instance; text is stored as the msg argument only on the
     * first call.
     */
    public static SevenFragment newInstance(String text) {


        if (instance==null) {
            instance = new SevenFragment();

            Bundle b = new Bundle();
            b.putString("msg", text);

            instance.setArguments(b);
            return instance;
        }else{
            return instance;
        }
    }
    /**
     * Passes exec to loadUrl, so a javascript: URL runs in the loaded page. NWB8 must already be
     * assigned.
     */
    public void exeJS(String exec){

        NWB8.loadUrl(exec);

    }
/**
 * Enables cookies, applies the same WebView settings as the poll, and loads the bundled tm.html
 * asset.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadHtmls(View v){

        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieSyncManager.createInstance(getContext());
        android.webkit.CookieSyncManager.getInstance().startSync();
        NWB8= v.findViewById(R.id.NWB8);
        NWB8.getSettings().setJavaScriptEnabled(true);
        NWB8.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

        NWB8.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWB8.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            NWB8.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        NWB8.setWebViewClient(new MyBrowser());
        NWB8.getSettings().setLoadsImagesAutomatically(true);
        NWB8.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        NWB8.getSettings().setAppCacheEnabled(false);
        NWB8.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB8.getSettings().setJavaScriptEnabled(true);

        NWB8.getSettings().setDomStorageEnabled(true);
        NWB8.getSettings().setUseWideViewPort(true);
        NWB8.setWebChromeClient(new WebChromeClient());
        NWB8.setScrollbarFadingEnabled(true);
        NWB8.clearCache(true);
        NWB8.setVerticalScrollBarEnabled(false);
        NWB8.getSettings().setAllowUniversalAccessFromFileURLs(true);

        String prm="";
        NWB8.loadUrl("file:///android_asset/tm.html?"+prm);

    }
    /**
     * Registered under the name app. The WebView calls its annotated methods on a background
     * thread, not the UI thread.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }

        /*
        * Called from page JavaScript; forwards the message to the activity as a command.
        */
        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong){
            ((PagerActivity)getActivity()).manageWBcommands(message);


        }
    }
    /**
     * Routes navigation and page-finished events to the activity.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (((PagerActivity) getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }
            // Returning true means the WebView never follows a link itself; a URL that loadsInApp
            // rejects is not loaded here.
            return true;
        }
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page clears the cache and tells the activity to hide its waiting
            // indicator.
            view.clearCache(true);
            ((PagerActivity)getActivity()).hideWait();
        }
    }
}
