/*
 * Robolectric tests for MainActivity. At start, both panels are invisible and each WebView has
 * loaded its own asset page. The buttons then make the panels visible, animate the second panel
 * back into place, and toggle the hidden panel on and off.
 */
package ir.prirovio.and.pandorair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTwoHiddenPanels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wpanel1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wpanel2).getVisibility());
        assertEquals("file:///android_asset/tm1.html", shadowOf((WebView) activity.findViewById(R.id.wb1)).getLastLoadedUrl());
        assertEquals("file:///android_asset/tm2.html", shadowOf((WebView) activity.findViewById(R.id.wb2)).getLastLoadedUrl());
    }

    @Test
    public void buttonsShowAndSlideThePanels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.wb1Button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wpanel1).getVisibility());

        View panel2 = activity.findViewById(R.id.wpanel2);
        // Moving panel2 off its place first means the check after one second of main-looper time
        // proves that wb2Button's animation brings translationX back to 0.
        panel2.setTranslationX(100);
        activity.findViewById(R.id.wb2Button).performClick();
        assertEquals(View.VISIBLE, panel2.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0f, panel2.getTranslationX(), 0f);

        View hidden = activity.findViewById(R.id.hiddenPanel);
        activity.findViewById(R.id.slideButton).performClick();
        assertEquals(View.VISIBLE, hidden.getVisibility());
        // A non-null animation right after the first click shows the panel slides in rather than
        // just appearing. The second click must make it invisible again.
        assertNotNull(hidden.getAnimation());
        activity.findViewById(R.id.slideButton).performClick();
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }
}
