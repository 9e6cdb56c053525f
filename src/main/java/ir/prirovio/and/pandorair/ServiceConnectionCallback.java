/*
 * Lets callers receive the CustomTabsClient when its service connects, and learn when it
 * disconnects.
 */
package ir.prirovio.and.pandorair;

import android.support.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    // If connected
    void onServiceConnected(CustomTabsClient client);
    // If disconnected
    void onServiceDisconnected();
}
