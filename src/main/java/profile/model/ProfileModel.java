package profile.model;

import app.common.util.AppLogger;
import app.common.constants.Analytics;
import app.model.Labeled;
import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.errors.ContactForCodeSendingNotFound;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.mirotra.customer.core.profile.network.model.Profile;

import i.e_2;
import i.i_2;
import i.l;
import i.s.b_2;

import rx.schedulers.Schedulers;

/**
 * Keeps the last loaded profile in memory. Every call that changes profile data clears it first,
 * so the next cache-first read goes to the network.
 */
public class ProfileModel {

    private static final String TAG = "ProfileModel";

    /**
     * Tags each fetch so that a late callback from an older fetch cannot clear the subscription of
     * a newer one.
     */
    private int requestCounter = 0;
    private b_2<Profile> profileSubject = b_2.g0();
    private l profileSubscription;

    private Profile cachedProfile;


    public e_2<Address> saveProfile(Address profile) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().saveAddress(profile);
    }

    public e_2<ApiResponse> submitProfileCode(Contact contact) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().submitContact(contact);
    }

    public void clearCachedProfile() {
        cachedProfile = null;
    }

    /**
     * Only one fetch runs at a time, and concurrent callers share the same subject. The callbacks
     * below lock the same monitor, so profileSubscription and profileSubject always change
     * together.
     */
    public synchronized i_2<Profile> loadProfile() {
        if (profileSubscription == null) {
            final int requestId = ++requestCounter;
            // The same reset is attached to two hooks below. Running it twice only nulls the field
            // again, so the repeat does no harm.
            i.n.a_2 unsubscribe = () -> {
                synchronized (ProfileModel.this) {
                    // Example: fetch 1 ends after fetch 2 has started and requestCounter is 2. Its
                    // callback sees 1 != 2 and leaves the newer subscription alone.
                    if (requestId == requestCounter) {
                        profileSubscription = null;
                    }
                }
            };
            profileSubscription = Application.getComponent().profileRepository().fetchProfile()
                    .o(response -> (Profile) response.result)
                    .i(profile -> {
                        Analytics.setUserId(profile.customerId);
                        Analytics.setUserName(profile.getFullName());
                    })
                    .j(unsubscribe)
                    .f(unsubscribe)
                    .w(profile -> profileSubject.f(profile),
                        error -> { // thread-safe call
                            // The subject is swapped under the lock, so a later loadProfile never
                            // hands out the subject that already failed.
                            synchronized (ProfileModel.this) {
                                profileSubject.e(error);
                                // Use new subject for new subscribers
                                profileSubject = b_2.g0();
                            }
                        });
        }
        // This reads profileSubject after any swap made above, under the same lock.
        return profileSubject.W(1).b0();
    }

    public i_2<Profile> getProfile(boolean cacheFirst) {
        AppLogger.debug(TAG, "getProfile: cacheFirst " + cacheFirst);

        if (cacheFirst) {
            // The cache is read when the result is subscribed, not when getProfile is called.
            return i_2.m(() -> this.cachedProfile)
                    .l(profile -> {
                        if (profile == null) // load from network
                            return loadProfile().i(p -> this.cachedProfile = p);
                        else
                            return i_2.n(profile); // or return from cache
                    })
                    .q(i.m.b.a_2.c());
        } else {
            // This skips the cache but still refreshes it with the loaded profile.
            return loadProfile()
                    .i(p -> this.cachedProfile = p)
                    .q(i.m.b.a_2.c());
        }
    }

    public void invalidateProfile() {
        cachedProfile = null;
    }

    public e_2<ApiResponse> changeProfileSetting(Labeled setting) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().changeSetting(setting);
    }

    public e_2<ApiResponse> confirmContact(Contact contact) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().confirmContact(contact);
    }

    public e_2<ApiResponse> requestContactCode(Contact contact) {
        // A null contact becomes an error result, and the repository is never called.
        if (contact == null) return e_2.r(new ContactForCodeSendingNotFound());
        return Application.getComponent().profileRepository().requestContactCode(contact).U(Schedulers.io()).H(i.m.b.a_2.c());
    }

    public e_2<ApiResponse> removeContact(Contact contact) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().removeContact(contact);
    }

    public e_2<Address> updateProfile(Address profile) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().updateAddress(profile);
    }

    public e_2<ApiResponse> confirmContactCode(Contact contact, String code) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().confirmContactCode(contact, code);
    }

    public i_2<Profile> createProfile(Profile profile) {
        cachedProfile = null;
        return Application.getComponent().profileRepository().createProfile(profile);
    }
}
