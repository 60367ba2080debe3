/*
 * Keeps the current CustomerAppSettings in a BehaviorSubject, so readers get the latest value at
 * once and observers get each update. initialize must be called once before the settings matter:
 * it first publishes the cached settings, then subscribes to the server source. A server answer
 * replaces the cached settings, is stored as JSON, and records how far the device clock is off.
 */
package app.main.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.util.AppLogger;
import app.network.response.ApiResponse;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.CustomerAppSettings;
import com.mirotra.customer.core.common.network.errors.NoConnectionError;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

/**
 * App-wide state loaded once at start: the customer app settings of the tenant. The last settings
 * received are kept in the "app_state" preferences, so a start without network uses them until
 * the server answers. Until any settings are known the defaults of CustomerAppSettings apply.
 */
public class AppState {

    private static final String LOG_TAG = "AppState";
    private static final String PREFS_NAME = "app_state";
    private static final String KEY_SETTINGS = "customer_app_settings";
    // Device clocks within this distance of the server clock count as right.
    private static final long CLOCK_TOLERANCE_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * It is seeded with defaults and only non-null settings are pushed, so getValue never returns
     * null and the is* getters can read fields directly.
     */
    private final BehaviorSubject<CustomerAppSettings> settings = BehaviorSubject.create(new CustomerAppSettings());
    /**
     * Volatile because it is written in the response callback and may be read from other threads.
     */
    private volatile long timeDifference;

    public void initialize(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cached = preferences.getString(KEY_SETTINGS, null);
        // A cache that fails to parse is logged, and the current settings are kept.
        if (!TextUtils.isEmpty(cached)) {
            try {
                CustomerAppSettings cachedSettings = JsonUtils.getGson().fromJson(cached, CustomerAppSettings.class);
                if (cachedSettings != null) {
                    settings.onNext(cachedSettings);
                }
            } catch (JsonSyntaxException e) {
                AppLogger.logException(e);
            }
        }

        Application.getComponent()
                .getAppSettingsSource()
                .getCustomerAppSettings()
                .subscribe(response -> {
                    // Runs before the result check, so a response with no settings still updates
                    // the clock offset.
                    updateTimeDifference(response);
                    if (response.result != null) {
                        // apply stores the JSON in the background, so the write does not block the
                        // callback.
                        preferences.edit().putString(KEY_SETTINGS, JsonUtils.getGson().toJson(response.result)).apply();
                        settings.onNext(response.result);
                    }
                }, error -> {
                    // A missing connection is only warned about; the cached or default settings
                    // stay in use.
                    if (error instanceof NoConnectionError) {
                        AppLogger.warn(LOG_TAG, "customer app settings not loaded: no connection");
                    } else {
                        AppLogger.logException(error);
                    }
                });
    }

    public CustomerAppSettings getSettings() {
        return settings.getValue();
    }

    /**
     * How far, in ms, the device clock is from the server clock, or 0 when they agree.
     */
    public long getTimeDifference() {
        return timeDifference;
    }

    public boolean isPointsHidden() {
        return getSettings().hidePointsLabel;
    }

    public boolean isAggregator() {
        return getSettings().aggregator;
    }

    public boolean isThirdPartyLoyalty() {
        return getSettings().thirdPartyLoyalty;
    }

    public boolean isPromoDisabled() {
        return getSettings().promoDisabled;
    }

    /**
     * Emits the current loyalty card flag and then each change of it.
     */
    public Observable<Boolean> observeCardEnabled() {
        // distinctUntilChanged drops repeats, so a settings update that leaves cardEnabled as it
        // was emits nothing.
        return settings.map(value -> value.cardEnabled).distinctUntilChanged();
    }

    private void updateTimeDifference(ApiResponse<CustomerAppSettings> response) {
        if (response.serverInfo == null || response.serverInfo.utcTime == null) {
            return;
        }
        // abs drops the direction: a device 90 s ahead or 90 s behind both give 90000, while 30 s
        // off is within tolerance and gives 0.
        long difference = Math.abs(System.currentTimeMillis() - response.serverInfo.utcTime.getTime());
        timeDifference = difference > CLOCK_TOLERANCE_MS ? difference : 0;
    }
}
