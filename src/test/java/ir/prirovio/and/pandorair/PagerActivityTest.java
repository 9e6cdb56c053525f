package ir.prirovio.and.pandorair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
