/*
 * Wraps the profile API. Edit calls go straight to the API, while reads share one fetch that is in
 * flight and remember its result. loadProfile starts at most one getProfile request at a time,
 * tracked by profileSubscription, and hands its profile or error to every waiting caller through
 * profileSubject. getProfile adds the cache on top and delivers on the Android main thread. Each
 * API method except requestContactCode sets cachedProfile to null as soon as it is called, so the
 * next cacheFirst read goes back to the network. loadProfile and the fetch callbacks lock the
 * instance while they touch profileSubscription, requestCounter and the subject.
 */
package profile.model;

import app.common.util.AppLogger;
import app.analytics.Analytics;
import app.model.Labeled;
import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.errors.ContactForCodeSendingNotFound;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.mirotra.customer.core.profile.network.model.Profile;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

import rx.schedulers.Schedulers;

public class ProfileModel {

    private static final String TAG = "ProfileModel";

    /**
     * Numbers each fetch loadProfile starts. A finished fetch may null profileSubscription only
     * while its id is still the latest, so a late callback from an older fetch cannot drop a newer
     * fetch's handle.
     */
    private int requestCounter = 0;
    /**
     * Shared by all callers waiting on the current fetch. It is replaced after an error because a
     * PublishSubject that has errored only repeats that error to later subscribers.
     */
    private PublishSubject<Profile> profileSubject = PublishSubject.create();
    /**
     * Handle of the running fetch. When it is null or unsubscribed, no fetch is running and the
     * next loadProfile starts one.
     */
    private Subscription profileSubscription;

    /**
     * Profile stored by the last successful getProfile load; null means nothing is cached.
     */
    private Profile cachedProfile;


    public Observable<Address> saveProfile(Address profile) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().addAddress(profile);
    }

    public Observable<ApiResponse> submitProfileCode(Contact contact) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().addContact(contact);
    }

    public void clearCachedProfile() {
        cachedProfile = null;
    }

    /**
     * Each call returns a Single tied to the current subject. Several calls during one fetch all
     * get that fetch's profile, and a call after it has emitted starts a new request.
     */
    public synchronized Single<Profile> loadProfile() {
        // Attached to profileSubject before the fetch starts, so a profile delivered at once is kept,
        // also before the caller subscribes (the buffer takes it while replay requests nothing yet).
        Single<Profile> result = profileSubject.onBackpressureBuffer().take(1).replay(1).autoConnect(0).toSingle();
        // Joins a running fetch instead of starting another. For example, two calls made while a
        // request is out both receive its one response.
        if (profileSubscription == null || profileSubscription.isUnsubscribed()) {
            final int requestId = ++requestCounter;
            // Runs before emission, on termination and on unsubscribe. The id check makes these
            // repeats, and calls from a superseded fetch, leave a newer fetch's handle alone.
            Action0 unsubscribe = () -> {
                synchronized (ProfileModel.this) {
                    if (requestId == requestCounter) {
                        profileSubscription = null;
                    }
                }
            };
            // map casts the response result to Profile. A result of another type makes the cast
            // fail, and that failure reaches the error path below.
            profileSubscription = Application.getComponent().getProfileApi().getProfile()
                    .map(response -> (Profile) response.result)
                    .doOnSuccess(profile -> {
                        // Tags analytics with the customer before any waiting caller receives the
                        // profile.
                        Analytics.setUserId(profile.customerId);
                        Analytics.setUserName(profile.getFullName());
                    })
                    .doOnUnsubscribe(unsubscribe)
                    .doAfterTerminate(unsubscribe)
                    .subscribe(profile -> {
                            // The fetch is cleared under the same lock as the emission, so a caller
                            // that comes after the emission starts a new fetch instead of waiting
                            // on this finished one.
                            synchronized (ProfileModel.this) {
                                unsubscribe.call();
                                profileSubject.onNext(profile);
                            }
                        },
                        error -> { // thread-safe call
                            synchronized (ProfileModel.this) {
                                // Fails every caller waiting on this subject, since each pending
                                // Single attached to it before the swap below.
                                profileSubject.onError(error);
                                // Use new subject for new subscribers
                                profileSubject = PublishSubject.create();
                            }
                        });
        }
        // This uses the profileSubject read before any swap made above, under the same lock.
        return result;
    }

    /**
     * With cacheFirst, cachedProfile is read when the Single is subscribed, not at this call, so a
     * clear made in between still forces a load. Without it the call always goes through
     * loadProfile. Both paths store the loaded profile.
     */
    public Single<Profile> getProfile(boolean cacheFirst) {
        AppLogger.debug(TAG, "getProfile: cacheFirst " + cacheFirst);

        if (cacheFirst) {
            return Single.fromCallable(() -> this.cachedProfile)
                    .flatMap(profile -> {
                        if (profile == null) // load from network
                            return loadProfile().doOnSuccess(p -> this.cachedProfile = p);
                        else
                            return Single.just(profile); // or return from cache
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return loadProfile()
                    .doOnSuccess(p -> this.cachedProfile = p)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * True until a getProfile load succeeds, and true again after any call that clears the cache.
     */
    public boolean isEmpty() {
        return cachedProfile == null;
    }

    public void invalidateProfile() {
        cachedProfile = null;
    }

    public Observable<ApiResponse> changeProfileSetting(Labeled setting) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().deleteAddress(setting);
    }

    public Observable<ApiResponse> confirmContact(Contact contact) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().changeContactForLogin(contact);
    }

    public Observable<ApiResponse> requestContactCode(Contact contact) {
        // A null contact fails the stream with ContactForCodeSendingNotFound instead of calling
        // the API. Unlike the other calls here, this one keeps the cache and sets its own io and
        // main-thread schedulers.
        if (contact == null) return Observable.error(new ContactForCodeSendingNotFound());
        return Application.getComponent().getProfileApi().sendConfirmationCode(contact).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ApiResponse> removeContact(Contact contact) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().deleteContact(contact);
    }

    public Observable<Address> updateProfile(Address profile) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().updateAddress(profile);
    }

    public Observable<ApiResponse> confirmContactCode(Contact contact, String oldContact) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().updateContact(contact, oldContact);
    }

    public Single<Profile> createProfile(Profile profile) {
        cachedProfile = null;
        return Application.getComponent().getProfileApi().updateProfile(profile);
    }
}
