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
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void loadShoeKeepsIdAndCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.NWBSearch));
        assertEquals("http://shop.example/mobile/off/search2.html?search", page.getLastLoadedUrl());
        ((SearchActivity.WebViewJavaScriptInterface) page.getJavascriptInterface("app")).makeToast("loadShoe#np#31", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("31", activity.dieSho);
        assertTrue(activity.isFinishing());
    }
}
