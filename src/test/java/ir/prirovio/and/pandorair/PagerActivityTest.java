package ir.prirovio.and.pandorair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {
    private static final String TM = "file:///android_asset/tm.html?";
    private ActivityController<PagerActivity> controller;
    private PagerActivity activity;

    @Before
    public void clearProcess() throws Exception {
        // the app keeps these in static fields until its process ends
        for (Class<?> c : new Class<?>[]{FirstFragment.class, SecondFragment.class, ThirdFragment.class,
                ForthActivity.class, FunfActivity.class, SixFragment.class, SevenFragment.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PagerActivity.lastPGN = 0;
        PagerActivity.cuPGN = 0;
    }

    private void start() {
        controller = Robolectric.buildActivity(PagerActivity.class).setup();
        activity = controller.get();
        poll();
    }

    private void startWithRecord(String record) throws Exception {
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("PADB", Context.MODE_PRIVATE);
        out.write(record.getBytes());
        out.close();
        start();
    }

    private void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private WebView web(int id) {
        return (WebView) activity.findViewById(id);
    }

    private String url(int id) {
        return shadowOf(web(id)).getLastLoadedUrl();
    }

    // a page calls app.makeToast("cmd#np#param", false)
    private void send(int page, String msg) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("app");
        bridge.getClass().getMethod("makeToast", String.class, boolean.class).invoke(bridge, msg, false);
        poll();
    }

    private void send(String msg) throws Exception {
        send(R.id.NWB1, msg);
    }

    private int page() {
        return ((CustomViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        poll();
    }

    @Test
    public void startLoadsHomePageWithBasketRecord() throws Exception {
        start();
        System.out.println("home page: " + url(R.id.NWB1));
        assertEquals(TM + "home--0--0", url(R.id.NWB1));
        assertEquals(TM + "server--0--0", url(R.id.NWB0));
        assertEquals(7, ((CustomViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton1)).isChecked());
        assertTrue(!shown(R.id.wpanel1) && !shown(R.id.wpanel2));
        assertTrue(activity.findViewById(R.id.pb).getX() > 0);
        activity.getAssets().open("tm.html").close();

        clearProcess();
        startWithRecord("BCC:3;BasketAd:12;");
        assertEquals(TM + "home--3--12", url(R.id.NWB1));
    }

    @Test
    public void basketRecordWithOnePartOnly() throws Exception {
        startWithRecord("BCC:3;");
        assertEquals(TM + "home--3--0", url(R.id.NWB1));
    }

    @Test
    public void queuedCallsWaitForViewLoaded() throws Exception {
        startWithRecord("BCC:3;BasketAd:12;");
        send("getPADB");
        assertEquals(TM + "home--3--12", url(R.id.NWB1));
        assertEquals(TM + "server--3--12", url(R.id.NWB0));
        send("viewLoaded#np#home");
        assertTrue(url(R.id.NWB1).startsWith("javascript:setPADB('BCC:3;BasketAd:12;"));
        assertEquals(TM + "server--3--12", url(R.id.NWB0));
        send("viewLoaded#np#server");
        assertTrue(url(R.id.NWB0).startsWith("javascript:setPADB('BCC:3;BasketAd:12;"));

        // the polls stop with the screen, start again with it and end with it
        controller.pause().stop();
        send("setUsn#np#u");
        send("runInsta");
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.start().resume();
        poll();
        assertEquals("javascript:setUsn('u');", url(R.id.NWB1));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
        poll();
    }

    @Test
    public void sameCallQueuedTwiceIsDeliveredOnce() throws Exception {
        start();
        send("setUsn#np#ali");
        send("setUsn#np#ali");
        assertEquals("javascript:setUsn('ali');", activity.getCmd1());
        send("setUsn#np#ali");
        assertEquals("javascript:setUsn('ali');", activity.getCmd1());
    }

    @Test
    public void changePageLoadsGalleryAndProductThenCleansThem() throws Exception {
        start();
        send("changePage#np#gallery-5");
        assertEquals(1, page());
        assertEquals(TM + "gallery-5--0--0", url(R.id.NWB2));
        send(R.id.NWB2, "viewLoaded#np#gallery");
        send("changePage#np#gallery-6");
        assertEquals("javascript:cleanPage('" + TM + "gallery-6--0--0');", url(R.id.NWB2));

        send("changePage#np#shoe-9");
        assertEquals(2, page());
        assertEquals(TM + "shoe-9--0--0", url(R.id.NWB3));
        send(R.id.NWB3, "viewLoaded#np#shoe");
        send("changePage#np#shoe-10");
        assertEquals("javascript:cleanPage('" + TM + "shoe-10--0--0');", url(R.id.NWB3));
    }

    @Test
    public void otherPagesAndStores() throws Exception {
        start();
        send("openOther#np#about");
        assertEquals(3, page());
        assertEquals(TM + "about--0--0", url(R.id.NWB5));
        send(R.id.NWB5, "openStore#np#7");
        assertEquals(4, page());
        assertEquals(TM + "diestore-7--0--0", url(R.id.NWB6));
        send(R.id.NWB6, "bak2Other");
        assertEquals(3, page());
        send(R.id.NWB5, "closeOther");
        assertEquals(0, page());
    }

    @Test
    public void backKeyClosesPanelThenStepsBackPages() throws Exception {
        start();
        send("openModule#np#basket");
        assertTrue(shown(R.id.wpanel1));
        back();
        assertTrue(!shown(R.id.wpanel1));
        send("openModule#np#account");
        assertTrue(shown(R.id.wpanel1));
        back();
        send("loadSearch");
        back();
        assertTrue(!shown(R.id.wpanel2));
        send("loadSearch");
        assertTrue(shown(R.id.wpanel2));
        back();
        send("changePage#np#gallery-3");
        activity.findViewById(R.id.radioButton1).performClick();
        send("changePage#np#gallery-4");
        assertEquals(1, page());

        int[] to = {0, 0, 1, 0, 3, 0, 0};
        String[] cleaned = {null, "getCmd2", "getCmd3", "getCmd5", "getCmd6", null, null};
        for (String how : new String[]{"key", "change2Bak"}) {
            for (int p = 1; p < 7; p++) {
                PagerActivity.go2(p);
                poll();
                if (how.equals("key")) back(); else send("change2Bak");
                assertEquals(how + " from " + p, to[p], page());
                if (cleaned[p] != null) {
                    assertEquals("javascript:clean2Load();", PagerActivity.class.getMethod(cleaned[p]).invoke(activity));
                }
            }
        }
    }

    @Test
    public void modulePanelSlidesAndGetsItsView() throws Exception {
        start();
        send("openModule#np#account");
        assertTrue(shown(R.id.wpanel1));
        assertEquals(TM + "account--0--0", url(R.id.NWB4));
        send(R.id.NWB4, "viewLoaded#np#account");
        send(R.id.NWB4, "closeModule");
        assertTrue(!shown(R.id.wpanel1));
        send("openModule#np#contact");
        assertTrue(shown(R.id.wpanel1));
        assertEquals("javascript:setPage('contact');", url(R.id.NWB4));
        send(R.id.NWB4, "closeModule");
        send("openModule#np#basket");
        assertEquals("javascript:refreshBasket();", url(R.id.NWB4));
    }

    @Test
    public void searchPanelShowsAndLoadsFoundShoe() throws Exception {
        start();
        send("loadSearch");
        assertTrue(shown(R.id.wpanel2));
        assertEquals("file:///android_asset/search.html?search", url(R.id.NWBSearch));
        send(R.id.NWBSearch, "hideSearch");
        assertTrue(!shown(R.id.wpanel2));
        send("loadSearch");
        send(R.id.NWBSearch, "loadShoe#np#44");
        assertTrue(!shown(R.id.wpanel2));
        assertEquals(6, page());
        assertEquals(TM + "shoe-44--0--0--nl", url(R.id.NWB8));
    }

    @Test
    public void basketRecordCommands() throws Exception {
        start();
        send("setBasketAd#np#55,4");
        assertEquals("BCC:4;BasketAd:55;\n", activity.readPADB());
        send("getPADB");
        String set = "setPADB('BCC:4;BasketAd:55;\n');";
        for (String queue : new String[]{"getCmd0", "getCmd1", "getCmd2", "getCmd3"}) {
            assertEquals(queue, "javascript:" + set, PagerActivity.class.getMethod(queue).invoke(activity));
        }
        send("getPADB_bsk");
        assertEquals("javascript:" + set, activity.getCmd4());
        send(R.id.NWB0, "Add2BOk#np#5");
        assertEquals("BCC:5;BasketAd:55;\n", activity.readPADB());
        assertEquals("javascript:add2BOK('5');", activity.getCmd3());
    }

    @Test
    public void serverRelaysReachTheirPages() throws Exception {
        start();
        String[][] relays = {
                {"add2Basket#np#p", "add2Basket('p');", "0"}, {"Del2B#np#p", "Del2B('p');", "0"},
                {"RUNgoLogin#np#p", "RUNgoLogin('p');", "0"}, {"RUNgoReg#np#p", "RUNgoReg('p');", "0"},
                {"RUNgoForget#np#p", "RUNgoForget('p');", "0"}, {"startGetFactor#np#p", "startGetFactor('p');", "0"},
                {"RUNgoSendCPM#np#p", "RUNgoSendCPM('p');", "0"},
                {"ProdUnAv", "add2BUnAv()", "3"}, {"add2BServErr", "servErr()", "3"},
                {"Del2BOK", "Del2BOK();", "4"}, {"popErr#np#p", "popErr('p');", "4"}, {"LoginOK#np#p", "LoginOK('p');", "4"},
                {"RegOk#np#p", "RegOk('p');", "4"}, {"ForgetOk#np#p", "ForgetOk('p');", "4"}, {"FacOK#np#p", "FacOK('p');", "4"},
                {"sendpmOK#np#p", "sendpmOK('p');", "4"}, {"sendpmERR#np#p", "sendpmERR('p');", "4"},
                {"setFacResult#np#a#np#b", "setFacResult('a','b');", "4"},
                {"setUsn#np#u", "setUsn('u');", "4123"}, {"setIsLogIn#np#1", "setIsLogIn('1');", "4123"}};
        for (String[] relay : relays) {
            send(relay[0]);
            for (char queue : relay[2].toCharArray()) {
                assertEquals(relay[0], "javascript:" + relay[1], PagerActivity.class.getMethod("getCmd" + queue).invoke(activity));
            }
        }
    }

    @Test
    public void barcodeScanReachesHomeAndFindShoeShowsIt() throws Exception {
        start();
        controller.pause().resume();
        assertEquals(TM + "home--0--0", url(R.id.NWB1));

        send("runBarcode");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        controller.pause();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        scanner.handleResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        controller.resume();
        assertEquals("javascript:set_Barcode('4006381333931');", url(R.id.NWB1));
        Robolectric.buildActivity(ScanActivity.class, scan).setup().get()
                .handleResult(new Result("It's 5%", null, null, BarcodeFormat.QR_CODE));
        controller.pause().resume();
        assertEquals("javascript:set_Barcode('It\\u0027s\\u00205\\u0025');", url(R.id.NWB1));

        send("findShoe#np#4006381333931");
        assertEquals(5, page());
        assertEquals(TM + "shoe-4006381333931--0--0--nl", url(R.id.NWB7));
        send(R.id.NWB7, "closeBarcode");
        assertEquals(0, page());
    }

    @Test
    public void scanButtonShowsScannerAndScannedCode() throws Exception {
        start();
        activity.findViewById(R.id.scbtn).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ZXingScannerView);
        activity.handleResult(new Result("978020137962", null, null, BarcodeFormat.EAN_13));
        assertEquals("scan:: 978020137962", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schemesOpenWithActionView() throws Exception {
        start();
        String[][] schemes = {{"runInsta", "instagram://user?username=examplestore"},
                {"runTeleg", "tg://resolve?domain=examplestore"}, {"openSchem#np#geo:35.7,51.4", "geo:35.7,51.4"}};
        for (String[] scheme : schemes) {
            send(scheme[0]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(scheme[1], view.getDataString());
        }

        // a link to an outside address opens outside the app, away from the bridge; the app's own pages stay
        send("changePage#np#gallery-1");
        send("changePage#np#shoe-1");
        send("openOther#np#about");
        send(R.id.NWB5, "openStore#np#1");
        send("findShoe#np#1");
        send("openModule#np#basket");
        send("loadSearch");
        send(R.id.NWBSearch, "loadShoe#np#1");
        for (int id : new int[]{R.id.NWB0, R.id.NWB1, R.id.NWB2, R.id.NWB3, R.id.NWB4, R.id.NWB5, R.id.NWB6,
                R.id.NWB7, R.id.NWB8, R.id.NWBSearch}) {
            String before = url(id);
            shadowOf(web(id)).getWebViewClient().shouldOverrideUrlLoading(web(id), "http://outside.example/");
            poll();
            assertEquals(before, url(id));
            assertEquals("http://outside.example/", shadowOf(activity).getNextStartedActivity().getDataString());
            shadowOf(web(id)).getWebViewClient().shouldOverrideUrlLoading(web(id), TM + "about--0--0");
            assertEquals(TM + "about--0--0", url(id));
        }

        // with no app for the address nothing opens and the app goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        send("runTeleg");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payOpensCustomTabOrFallsBackToWebView() throws Exception {
        start();
        String pay = "http://shop.example/mobile/Paymentor?fi=8";
        send("doPay#np#8");
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), fallback.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, fallback).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(pay, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "com.example.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.example.browser"), tabs);
        send("doPay#np#8");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(pay, tab.getDataString());
        assertEquals("com.example.browser", tab.getPackage());
        assertEquals(0xff980e03, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertNotNull(tab.getParcelableExtra(CustomTabsIntent.EXTRA_CLOSE_BUTTON_ICON));
    }

    @Test
    public void waitBarShowsUntilAPageFinishes() throws Exception {
        start();
        View bar = activity.findViewById(R.id.pb);
        send("showWait");
        assertEquals(0f, bar.getX(), 0f);
        send("hideWait#np#");
        assertTrue(bar.getX() > 0);
        send("showWait");
        shadowOf(web(R.id.NWB1)).getWebViewClient().onPageFinished(web(R.id.NWB1), TM + "home--0--0");
        assertTrue(bar.getX() > 0);

        // a page's call comes on the bridge's own thread and is carried out on the main thread
        Thread bridge = new Thread(() -> {
            try {
                Object app = shadowOf(web(R.id.NWB1)).getJavascriptInterface("app");
                app.getClass().getMethod("makeToast", String.class, boolean.class).invoke(app, "showWait", false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        assertTrue(bar.getX() > 0);
        poll();
        assertEquals(0f, bar.getX(), 0f);
    }

    @Test
    public void radioButtonsAndButtonsSwitchPagesAndPanel() throws Exception {
        start();
        activity.findViewById(R.id.radioButton3).performClick();
        assertEquals(2, page());
        PagerActivity.go2(4);
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton5)).isChecked());
        activity.findViewById(R.id.galleryButton).performClick();
        assertEquals(1, page());
        activity.findViewById(R.id.moduleButton).performClick();
        assertTrue(shown(R.id.wpanel1));
        activity.findViewById(R.id.moduleButton).performClick();
        assertTrue(!shown(R.id.wpanel1));
    }
}
