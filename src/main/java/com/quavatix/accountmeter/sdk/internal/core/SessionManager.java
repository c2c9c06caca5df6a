/*
 * Holds process-wide session state and tears the session down. logout ends and uploads any running
 * data collection, cancels periodic sync, clears the database in the background, then wipes
 * cookies and the four settings stores. As a settings listener, it triggers that logout when the
 * sdkActivated setting changes to false. It also reports whether the app is exempt from battery
 * optimization.
 */
package com.quavatix.accountmeter.sdk.internal.core;

import android.content.Context;
import android.os.PowerManager;
import android.webkit.CookieManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.quavatix.accountmeter.sdk.external.AccountMeterFacade;
import com.quavatix.accountmeter.sdk.external.AccountMeterListener;
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider;
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings;
import com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings;
import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings;
import com.quavatix.accountmeter.sdk.internal.settings.LegalDocumentSettings;
import com.quavatix.accountmeter.sdk.internal.settings.SettingsListener;
import com.quavatix.accountmeter.sdk.internal.settings.SettingsProvider;
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState;

public final class SessionManager implements SettingsListener, SettingsProvider {
    public static final SessionManager instance = new SessionManager();
    /**
     * Shared static listener, returned as-is by getAccount; this class never assigns it.
     */
    public static AccountMeterListener account;

    public static boolean loggedIn = false;

    /**
     * Asks the system PowerManager whether this app's package is exempt from battery optimization.
     * If no PowerManager is available it returns true rather than failing.
     */
    public static boolean isBatteryOptimizationIgnored() {
        final Context context = ContextProvider.Companion.getApplicationContext();
        var powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null ? powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) : true;
    }

    /** The SDK stops its session when it is deactivated. */
    @Override
    public void onSettingsChanged(java.util.Set<String> keys) {
        // Both conditions are needed: a change to any other key, or a change that turns the SDK
        // on, leaves the session alone.
        if (keys.contains("sdkActivated") && !InternalSettings.INSTANCE.getSdkActivated()) {
            logout();
        }
    }

    /**
     * Returns the static account listener, which may be null if it was never set.
     */
    public static AccountMeterListener getAccount() {
        return account;
    }

    public static void logout() {
        // Cancel any data collection:
        MonitorManager.INSTANCE.forceEndDgpAndUploadAsync("logout");
        AccountMeterFacade.INSTANCE.cancelPeriodicSync();

        // Clear the database:
        BuildersKt.launch(AccountMeterState.INSTANCE.getApplicationScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearDatabaseAction());

        // Reset session-level state:
        CookieManager.getInstance().removeAllCookies(null);
        AccountMeterSettings.INSTANCE.resetAll();
        DiagnosticSettings.INSTANCE.resetAll();
        InternalSettings.INSTANCE.resetAll();
        LegalDocumentSettings.INSTANCE.resetAll();
    }

}
