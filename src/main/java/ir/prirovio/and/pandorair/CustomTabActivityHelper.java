/*
 * Opens a web address in a Custom Tab. If no installed package supports Custom Tabs, it hands the
 * address to the fallback the caller passes in.
 */
package ir.prirovio.and.pandorair;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabActivityHelper {

    // Opens the address when no installed browser supports Custom Tabs
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        // With a null package list, getPackageName picks from the installed Custom Tabs providers.
        // A null result means there are none, so the fallback must be non-null in that case.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            // Setting the package makes the tab open in the provider found above instead of asking
            // the user to choose an app.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
