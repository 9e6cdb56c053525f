/*
 * Shows a gallery page in a WebView that is set up only when the hosting PagerActivity asks for
 * it, then keeps feeding that page commands. After onStart, a Handler polls the activity every 100
 * ms. Until the activity's galleryLoaded flag is true, the poll waits for forceRun to read
 * "loadGallery", then configures the WebView and loads forceUrl. Once the flag is true, it pulls
 * commands from getCmd2 and hands them to exeJS. Link clicks, finished loads and page script
 * messages all go back to the activity through MyBrowser and WebViewJavaScriptInterface. onStop
 * cancels the polling, so it runs only while the fragment is started.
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

public class SecondFragment extends Fragment  {
    /**
     * Static so the static exeJS can reach it, which means one reference is shared by every
     * instance. It stays null until the loadGallery request or loadHtmls assigns it.
     */
    private static WebView NWB2;
    /**
     * Created anew in each onStart and emptied in onStop; it carries the self-reposting poll.
     */
    private Handler h;
    public String prevCmd = "";
    /**
     * Root view from onCreateView, kept so the poll, which runs later, can look up the WebView
     * inside it.
     */
    View dieView;
    /**
     * The one instance handed out by newInstance.
     */
    private static SecondFragment instance=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  final ViewGroup container,
        final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_second_fragment, container, false);
        dieView=v;

        // Marks on the activity that this fragment's view exists; the flag is set on the first
        // view creation and left true afterwards.
        if (!((PagerActivity)getActivity()).frag2Creat){
            ((PagerActivity)getActivity()).frag2Creat=true;

        }

        return v;

    }

    /**
     * True only for null or a zero-length string. A string of spaces such as " " counts as a
     * value, because nothing is trimmed.
     */
    public boolean isnullVal(String value){
        return value==null || value.isEmpty();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onStart() {
        super.onStart();
        h = new Handler();
        final int delay = 100; // polling interval in milliseconds
        // Poll the activity for pending gallery commands or a forced gallery load
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the activity reports the gallery as loaded, the poll stops looking at
                // forceRun and only relays commands.
                boolean canRun= ((PagerActivity)getActivity()).galleryLoaded;
                if (canRun){
                    // A null or empty result from getCmd2 means there is nothing to run on this
                    // tick.
                    String dieCmd=((PagerActivity)getActivity()).getCmd2();
                    if (!isnullVal(dieCmd)) {
                        exeJS(dieCmd);
                    }
                }else{
                    String forceRun=((PagerActivity)getActivity()).forceRun;
                    // The value is trimmed before comparing, so " loadGallery " also triggers the
                    // load.
                    if (forceRun.trim().equals("loadGallery")){
                        ((PagerActivity)getActivity()).forceRun="";
                        // forceRun has just been cleared so that the next tick, 100 ms later, does
                        // not configure and reload the page again.
                        String dieUr=((PagerActivity)getActivity()).forceUrl;
                        // The WebView is looked up and configured here, on the first load request,
                        // rather than in onCreateView. exeJS throws a NullPointerException until
                        // this branch or loadHtmls has assigned NWB2.
                        NWB2= dieView.findViewById(R.id.NWB2);
                        NWB2.getSettings().setJavaScriptEnabled(true);
                        // Exposes WebViewJavaScriptInterface to page script under the name app.
                        NWB2.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

                        NWB2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                        // KitKat and newer render with a hardware layer; older releases use a
                        // software layer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            NWB2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        } else {
                            NWB2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        NWB2.setWebViewClient(new MyBrowser());
                        NWB2.getSettings().setLoadsImagesAutomatically(true);
                        NWB2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        // Caching is turned off and the cache cleared, so each load fetches the
                        // page afresh.
                        NWB2.getSettings().setAppCacheEnabled(false);
                        NWB2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        NWB2.getSettings().setJavaScriptEnabled(true);

                        NWB2.getSettings().setDomStorageEnabled(true);
                        NWB2.getSettings().setUseWideViewPort(true);
                        NWB2.setWebChromeClient(new WebChromeClient());
                        NWB2.setScrollbarFadingEnabled(true);
                        NWB2.clearCache(true);
                        NWB2.setVerticalScrollBarEnabled(false);
                        NWB2.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        NWB2.loadUrl(dieUr);

                    }
                }
                // Reposts itself so polling continues every 100 ms until onStop removes all
                // pending callbacks.
                h.postDelayed(this, delay);

            }
        }, delay);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback on h, which ends the poll loop; the next
        // onStart creates a new Handler and starts it again.
        h.removeCallbacksAndMessages(null);
    }
    /**
     * Passes exec to loadUrl, so a javascript: URL runs inside the current page and any other URL
     * navigates the WebView. NWB2 must already be assigned.
     */
    public static void exeJS(String exec){

        NWB2.loadUrl(exec);

    }
    /**
     * Enables cookies, applies the same WebView settings as the loadGallery branch, and loads the
     * bundled tm.html asset with the query gallery-1.
     */
    private void loadHtmls(View v){

        // Cookie acceptance is switched on and CookieSyncManager is created and started before any
        // page loads.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieSyncManager.createInstance(getContext());
        android.webkit.CookieSyncManager.getInstance().startSync();
        NWB2= v.findViewById(R.id.NWB2);
        NWB2.getSettings().setJavaScriptEnabled(true);
        NWB2.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "app");

        NWB2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWB2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            NWB2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        NWB2.setWebViewClient(new MyBrowser());
        NWB2.getSettings().setLoadsImagesAutomatically(true);
        NWB2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        NWB2.getSettings().setAppCacheEnabled(false);
        NWB2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB2.getSettings().setJavaScriptEnabled(true);

        NWB2.getSettings().setDomStorageEnabled(true);
        NWB2.getSettings().setUseWideViewPort(true);
        NWB2.setWebChromeClient(new WebChromeClient());
        NWB2.setScrollbarFadingEnabled(true);
        NWB2.clearCache(true);
        NWB2.setVerticalScrollBarEnabled(false);
        NWB2.getSettings().setAllowUniversalAccessFromFileURLs(true);
        String prm="?gallery-1";

        NWB2.loadUrl("file:///android_asset/tm.html"+prm);

    }
    /**
     * Always returns the same shared instance. text is stored as the msg argument only on the
     * first call, so text passed on later calls is ignored.
     */
    public static SecondFragment newInstance(String text) {
        if (instance==null) {
            instance = new SecondFragment();

            Bundle b = new Bundle();
            b.putString("msg", text);
            instance.setArguments(b);
            return instance;
        }else{
            return instance;
        }
    }
    /**
     * Registered with the WebView under the name app. Its annotated methods are called by the
     * WebView on a background thread, not the UI thread.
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
     * Keeps navigation and page-finished handling under the activity's control.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (((PagerActivity)getActivity()).loadsInApp(url)) {
                view.loadUrl(url);
            }
            // Returning true means the WebView never follows a link on its own. A URL that
            // loadsInApp rejects is simply not loaded in this view.
            return true;
        }
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished page clears the cache again and tells the activity to hide its
            // waiting indicator.
            view.clearCache(true);
            ((PagerActivity)getActivity()).hideWait();
        }
    }
}
