/*
 * Returns the Android location system service from the application instance, looked up anew on
 * each call.
 */
package app.storelist.module;

import android.location.LocationManager;

import com.mirotra.customer.core.common.application.Application;

public class LocationProviderModule {
    LocationManager provideLocationManager() {
        return (LocationManager) Application.getInstance().getSystemService("location");
    }
}
