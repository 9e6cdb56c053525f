/*
 * Robolectric test of SearchActivity. Its WebView starts on the shop's search page, loads the
 * shop's own links itself, and sends other addresses to an outside activity. A loadShoe command on
 * the "app" bridge stores the id in dieSho and finishes the activity. A second instance, left with
 * back and then destroyed, must leave nothing scheduled on the main looper.
 */
package ir.prirovio.and.pandorair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void loadShoeKeepsIdAndCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.NWBSearch);
        ShadowWebView page = shadowOf(web);
        assertEquals("http://shop.example/mobile/off/search2.html?search", page.getLastLoadedUrl());
        // the shop's pages stay in the bridged view, an outside address opens outside the app
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/mobile/off/search2.html?q=a");
        assertEquals("http://shop.example/mobile/off/search2.html?q=a", page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/");
        assertEquals("http://shop.example/mobile/off/search2.html?q=a", page.getLastLoadedUrl());
        assertEquals("http://outside.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        ((SearchActivity.WebViewJavaScriptInterface) page.getJavascriptInterface("app")).makeToast("loadShoe#np#31", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("31", activity.dieSho);
        assertTrue(activity.isFinishing());

        // leaving with back, no item chosen, ends the poll too
        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The paused main looper reports Duration.ZERO only when nothing is queued, so any repost
        // still pending after destroy makes this check fail.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
