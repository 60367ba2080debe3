/*
 * Replaces GoogleApiAvailability.isGooglePlayServicesAvailable under Robolectric so that it
 * answers SUCCESS for any context, in test classes that list this shadow in their config.
 */
package launcher;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: this device has Google Play services (Robolectric installs none), so the app's
 * availability check passes and the fused location stand-in answers. Use with @Config(shadows = ...).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
