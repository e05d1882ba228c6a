/*
 * Stand-in for the Android support library's Custom Tabs client (com.android.support:customtabs),
 * which no registry here serves. Called members only: it binds the browser's Custom Tabs service
 * and hands the connection a client.
 */
package android.support.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CustomTabsClient {
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final ComponentName componentName;

    CustomTabsClient(ComponentName componentName) {
        this.componentName = componentName;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        intent.setPackage(packageName);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /** Asks the browser to start up ahead of use; a connected client accepts. */
    public boolean warmup(long flags) {
        // Asks no browser, unlike the library, which calls the service.
        return componentName != null;
    }
}
