/*
 * Shows a barcode page in a WebView that is set up only when the hosting PagerActivity sets its
 * forceRun field to "barcode". After onStart, a Handler polls the activity every 100 ms. On that
 * request, the fragment marks barcodLoaded on the activity, clears forceRun, configures the
 * WebView and loads the activity's forceUrl. Link clicks, finished loads and script messages go
 * back to the activity through MyBrowser and WebViewJavaScriptInterface. onStop cancels the
 * polling.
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

public class SixFragment extends Fragment  {
    /**
     * Static, so one reference is shared by all instances. It is null until the barcode request or
     * loadHtmls assigns it, and exeJS depends on it.
     */
    private static WebView NWB7;
    /**
     * Created in each onStart and emptied in onStop; it carries the self-reposting poll.
     */
    private Handler h;
    public String prevCmd = "";
    /**
     * Root view from onCreateView, kept so the later poll can find the WebView inside it.
     */
    View dieView;
    /**
     * The one instance handed out by newInstance.
     */
    private static SixFragment instance=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_six, container, false);
        dieView=v;



        return v;

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onStart() {
        super.onStart();
        h = new Handler();
        final int delay = 100; // polling interval in milliseconds
        // Poll the activity for a forced barcode page load
        h.postDelayed(new Runnable() {
            @Override
            public void run() {



                // forceRun is also read by other fragments' polls. This one acts only on "barcode"
                // and leaves other values, such as "loadGallery", untouched. No loaded flag guards
                // this check, so any later "barcode" request loads the page again.
                String forceRun=((PagerActivity)getActivity()).forceRun;
                // Trimmed before comparing, so " barcode " matches too. barcodLoaded is set on the
                // activity before the page is requested, not when it finishes.
                if (forceRun.trim().equals("barcode")){
                    ((PagerActivity)getActivity()).barcodLoaded=true;
                    ((PagerActivity)getActivity()).forceRun="";
                    // forceRun has just been cleared so that the next tick does not reload the
                    // page. forceUrl is read only after that.
                    String dieUr=((PagerActivity)getActivity()).forceUrl;
                    NWB7= dieView.findViewById(R.id.NWB7);
                    NWB7.getSettings().setJavaScriptEnabled(true);
                    // Page script reaches WebViewJavaScriptInterface under the name app.
                    NWB7.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

                    NWB7.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    // KitKat and newer render with a hardware layer; older releases use a software
                    // layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        NWB7.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                    } else {
                        NWB7.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                    }
                    NWB7.setWebViewClient(new MyBrowser());
                    NWB7.getSettings().setLoadsImagesAutomatically(true);
                    NWB7.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    // Caching is off and the cache is cleared, so forceUrl is fetched afresh on
                    // each request.
                    NWB7.getSettings().setAppCacheEnabled(false);
                    NWB7.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    NWB7.getSettings().setJavaScriptEnabled(true);

                    NWB7.getSettings().setDomStorageEnabled(true);
                    NWB7.getSettings().setUseWideViewPort(true);
                    NWB7.setWebChromeClient(new WebChromeClient());
                    NWB7.setScrollbarFadingEnabled(true);
                    NWB7.clearCache(true);
                    NWB7.setVerticalScrollBarEnabled(false);
                    NWB7.getSettings().setAllowUniversalAccessFromFileURLs(true);

                    NWB7.loadUrl(dieUr);



                }

                // Reposts itself every 100 ms until onStop removes it.
                h.postDelayed(this, delay);

            }
        }, delay);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback on h, which ends the poll loop; the next
        // onStart restarts it with a new Handler.
        h.removeCallbacksAndMessages(null);
    }
    /**
     * True only for null or a zero-length string; " " counts as a value, because nothing is
     * trimmed.
     */
    public boolean isnullVal(String value){
        return value==null || value.isEmpty();
    }

    /**
     * Always returns the same shared instance; text is stored as the msg argument only on the
     * first call, and later text is ignored.
     */
    public static SixFragment newInstance(String text) {
        if (instance==null) {
            instance = new SixFragment();

            Bundle b = new Bundle();
            b.putString("msg", text);
            instance.setArguments(b);
            return instance;
        }else{
            return instance;
        }
    }
    /**
     * Passes exec to loadUrl, so a javascript: URL runs in the loaded page. NWB7 must already be
     * assigned.
     */
    public void exeJS(String exec){

        NWB7.loadUrl(exec);

    }
    /**
     * Enables cookies, applies the same WebView settings as the barcode branch, and loads the
     * bundled tm.html asset.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadHtmls(View v){

        // Cookies are accepted and CookieSyncManager is created and started before any page loads.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieSyncManager.createInstance(getContext());
        android.webkit.CookieSyncManager.getInstance().startSync();
        NWB7= v.findViewById(R.id.NWB7);
        NWB7.getSettings().setJavaScriptEnabled(true);
        NWB7.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

        NWB7.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWB7.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            NWB7.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        NWB7.setWebViewClient(new MyBrowser());
        NWB7.getSettings().setLoadsImagesAutomatically(true);
        NWB7.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        NWB7.getSettings().setAppCacheEnabled(false);
        NWB7.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB7.getSettings().setJavaScriptEnabled(true);

        NWB7.getSettings().setDomStorageEnabled(true);
        NWB7.getSettings().setUseWideViewPort(true);
        NWB7.setWebChromeClient(new WebChromeClient());
        NWB7.setScrollbarFadingEnabled(true);
        NWB7.clearCache(true);
        NWB7.setVerticalScrollBarEnabled(false);
        NWB7.getSettings().setAllowUniversalAccessFromFileURLs(true);
        String prm="";

        NWB7.loadUrl("file:///android_asset/tm.html?"+prm);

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
            if (((PagerActivity)getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }
            // Returning true means the WebView never follows a link on its own; a URL that
            // loadsInApp rejects is simply not loaded here.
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
