/*
 * Process-wide Android Application that builds the dependency component, exposes it statically,
 * and tracks the passcode lock state held in PasscodeLock's static fields. onCreate sets up
 * logging, Firebase, the component, the saved lock state and the APIs, then refreshes the session
 * and logs out if the refresh is reported invalid. Each start or stop of an activity updates a
 * foreground count published through a BehaviorSubject. Each started non-auth activity triggers
 * checkSession, which may show the passcode screen. getInstance and getComponent depend on
 * onCreate having set instance.
 */
package com.mirotra.customer.core.common.application;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import app.common.utils.ApiLocator;
import app.common.util.AppLogger;
import app.common.util.LifecycleMonitor;
import app.common.util.PasscodeLock;
import app.common.util.PermissionChecker;
import app.config.AppConfig;
import app.storelist.injection.StoreListInjector;
import app.storelist.injection.StoreListMembersInjector;
import app.ui.base.BaseActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.mirotra.customer.core.auth.AuthManager;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.error.RefreshTokenMissingError;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.application.di.DaggerAppComponent;
import com.mirotra.customer.core.common.application.factories.config.endpoints.EndpointConfig;
import com.mirotra.customer.core.common.misc.DelayedHandler;
import com.mirotra.customer.core.common.network.errors.NoConnectionError;
import com.mirotra.customer.core.common.views.PhotoViewer;

import com.mirotra.customer.core.common.application.di.AppModule;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Application extends android.app.Application
{
    // handlers bound to the main thread and to a background "Logic" thread
    public final static DelayedHandler mainHandler = new DelayedHandler( Looper.getMainLooper() );
    /**
     * Assigned in the static initializer below when the class loads, using the looper of a started
     * thread named Logic; nothing here quits that thread.
     */
    public static DelayedHandler backgroundHandler;

    /**
     * Null until onCreate assigns it, so getInstance, getComponent and getPicasso are only usable
     * afterwards.
     */
    private static Application instance;
    private static final String TAG = "MyApplication";

    static
    {
        HandlerThread thread = new HandlerThread( "Logic" );
        thread.start();
        backgroundHandler = new DelayedHandler(thread.getLooper());
    }

    /**
     * Started minus stopped activities; changed only by onActivityStarted and onActivityStopped.
     */
    private int activityCount;
    private Subscription subscription;
    private BehaviorSubject<Integer> foregroundCount;
    /**
     * Weak, so holding the last started activity does not keep it reachable after it is gone.
     */
    private WeakReference<BaseActivity> foregroundActivity;
    private PermissionChecker api;
    private static Picasso picasso;

    /**
     * The delayed login check is not kept or cancelled, so it still runs 300 ms later even if the
     * activity has stopped meanwhile.
     */
    private void checkSession(final BaseActivity baseActivity)
    {
        // Checks the login state again 300 ms after the activity starts, on the thread the
        // scheduler from mainThread() provides.
        Observable
                .just("" )
                .delay( 300, TimeUnit.MILLISECONDS, Schedulers.computation() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( string -> requireLoginIfNeeded(baseActivity), AppLogger::logException );

        // Also resets the LifecycleMonitor timer. When valid, the app is marked locked, any open
        // photo viewer is closed, and then the passcode screen is shown; otherwise the passcode
        // view is cleared only if isTimedOut is false.
        boolean sessionValid = Application.checkSessionValid(true);

        if (sessionValid)
        {
            PasscodeLock.appLocked = true;
            PasscodeLock.sessionUnlocked = true;

            if (PhotoViewer.getInstance().isVisible())
                PhotoViewer.getInstance().closePhoto(false, true);

            baseActivity.showPasscode();
        }
        else if ( !Application.isTimedOut() )
            baseActivity.clearPasscodeView();
    }

    private void initFirebase()
    {
        // Initialises the default Firebase app only when none exists yet; the FirebaseInstanceId
        // result is then fetched and discarded.
        if (FirebaseApp.getApps(this).isEmpty())
            FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance();
    }

    private void requireLoginIfNeeded( BaseActivity baseActivity )
    {
        // Logs out only when the activity blocks back navigation and no account is logged in.
        if (baseActivity.isBackBlocked() && !PosAccount.isLogged())
            PosAccount.logoutWithCallback(baseActivity);
    }

    private AppComponent component;

    public static AppComponent getComponent()
    {
        return getInstance().component;
    }

    public static Application getInstance()
    {
        return instance;
    }

    /**
     * Built lazily on the first call and installed as Picasso's singleton; each failed load is
     * logged with the Picasso instance, the URI and the exception.
     */
    public static Picasso getPicasso()
    {
        if (picasso == null)
        {
            Picasso.Builder builder = new Picasso.Builder(instance);
            builder.listener(( picasso, uri, e) ->
                    AppLogger.error(Application.class.getSimpleName() + " Picasso download failed: " +
                            String.valueOf(picasso) + " " + String.valueOf(uri) + " " + String.valueOf(e)));

            Picasso.setSingletonInstance( picasso = builder.build());
        }

        return picasso;
    }

    private void restoreSession()
    {
        // Reloads the persisted lock state; if a passcode is set and the app was saved as locked,
        // lastPauseTime is set to now.
        PasscodeLock.loadLockState();

        // when a passcode is set and the app was locked, count the lock time from now
        if (PasscodeLock.passcodeHash.length() != 0 && PasscodeLock.appLocked)
            PasscodeLock.lastPauseTime = System.currentTimeMillis();
    }

    /**
     * checkMask is passed to LifecycleMonitor and, when true, also resets its timer. Example:
     * passcode set, session valid, appLocked false, autoLockInMs 60000 and lastPauseTime 100000 ms
     * ago gives true, since 100000 ≥ 60000; with autoLockInMs or lastPauseTime at 0 it is false
     * unless appLocked.
     */
    public static boolean checkSessionValid(boolean checkMask)
    {
        boolean valid = LifecycleMonitor.getInstance().checkSession(checkMask);

        if (checkMask)
            LifecycleMonitor.getInstance().resetTimer();

        // true only if a passcode is set, the session check passed, and either the app is flagged as locked
        // or the auto-lock delay has passed since the last pause; without a passcode nothing is locked

        return PasscodeLock.passcodeHash.length() > 0 && valid && (PasscodeLock.appLocked ||
                PasscodeLock.autoLockInMs != 0 && PasscodeLock.lastPauseTime != 0 && !PasscodeLock.appLocked && (PasscodeLock.lastPauseTime + PasscodeLock.autoLockInMs) <= System.currentTimeMillis());
    }

    /**
     * Same lock test as checkSessionValid, without consulting LifecycleMonitor or resetting its
     * timer.
     */
    public static boolean isTimedOut()
    {
        return PasscodeLock.passcodeHash.length() > 0 && (PasscodeLock.appLocked ||
                PasscodeLock.autoLockInMs != 0 && PasscodeLock.lastPauseTime != 0 && !PasscodeLock.appLocked && (PasscodeLock.lastPauseTime + PasscodeLock.autoLockInMs) <= System.currentTimeMillis());
    }

    /**
     * Records the stop time that the auto-lock test measures from, then publishes the decremented
     * count.
     */
    public void onActivityStopped(BaseActivity baseActivity)
    {
        PasscodeLock.lastPauseTime = System.currentTimeMillis();
        activityCount--;

        getForegroundCountObservable().onNext(activityCount);
    }

    public void onActivityStarted(BaseActivity baseActivity)
    {
        // save current foreground activity in our app
        foregroundActivity = new WeakReference<>(baseActivity);

        activityCount++;
        getForegroundCountObservable().onNext(activityCount);

        // AuthActivity instances skip checkSession, so neither the passcode check nor the delayed
        // login check runs for them.
        if (!(baseActivity instanceof AuthActivity))
            checkSession(baseActivity);
    }

    public BaseActivity getForegroundActivity()
    {
        return foregroundActivity != null ? foregroundActivity.get() : null;
    }

    // can be used to check if we have visible, foreground Activity of our app
    public BehaviorSubject<Integer> getForegroundCountObservable()
    {
        // The subject is created once with the current count. The derived chain waits for a 500 ms
        // quiet period, maps the count to visible when it is above zero, and reacts only to
        // changes. For example, a stop and start within 500 ms (1 to 0 to 1) reports nothing new.
        // On each change any held subscription is unsubscribed and cleared.
        if (foregroundCount == null)
            (foregroundCount = BehaviorSubject.create( activityCount ))
                    .subscribeOn( Schedulers.computation() )
                    .debounce( 500, TimeUnit.MILLISECONDS )
                    .map( i -> i > 0)
                    .distinctUntilChanged()
                    .observeOn( Schedulers.io() )
                    .subscribe( appIsVisible ->
                    {
                        AppLogger.info(Application.class, "getForegroundActivitiesCountObs appIsVisible: " + String.valueOf(appIsVisible));
                        if (subscription != null)
                        {
                            subscription.unsubscribe();
                            subscription = null;
                        }

                        if (appIsVisible)
                        {
                        }

                    }, AppLogger::logException );

        return foregroundCount;
    }

    public String getGoogleApiKey()
    {
        // Reads the Google Maps key from the manifest metadata; null if it is absent.
        return getMetaDataString("com.google.android.geo.API_KEY");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Both logging initializers run before anything else in onCreate, each only when its
        // AppConfig flag is set.
        if (AppConfig.ENABLE_LOGGING_ALIAS)
            app.common.debug.alias.LoggingAliasInitializer.initialize(this);

        if (AppConfig.ENABLE_LOGGING)
            app.common.debug.logging.LoggingInitializer.initialize(this);

        LifecycleMonitor lifecycleMonitor = new LifecycleMonitor(this);
        initFirebase ();

        // Assigned before the component is built and before the remaining steps; getInstance and
        // getComponent read it.
        instance = this;
        component = this.createComponent();

        restoreSession();
        lifecycleMonitor.addListener(new ForegroundCallbacks());

        AppLogger.info("MiroTra onCreate");

        ApiLocator.initApis(component);

        // check refresh-token on start
        PosAccount.refreshSession()
                .subscribeOn (Schedulers.computation())
                .subscribe (valid ->
                {
                    // A refresh reported as invalid logs the user out.
                    if (!valid)
                        PosAccount.logout();
                }, e ->
                {
                    // A missing refresh token or no connection leaves the session untouched
                    // without logging; any other failure is logged but does not log out.
                    if (e instanceof RefreshTokenMissingError || e instanceof NoConnectionError)
                        return;

                    AppLogger.logException(e);
                });

        component.getAppState().initialize(this);
    }

    protected AppComponent createComponent()
    {
        return DaggerAppComponent
                .builder()
                .setModule( new AppModule() )
                .build();
    }

    public boolean hasForegroundActivity()
    {
        // True while the latest published count is not zero; creates the subject on first use.
        return getForegroundCountObservable().getValue() != 0;
    }

    private static class ForegroundCallbacks implements LifecycleMonitor.Listener
    {
        @Override
        public void onForeground()
        {
        }

        @Override
        public void onBackground()
        {
            // Lock state is saved on every move to the background, for restoreSession to reload on
            // the next start.
            PasscodeLock.saveLockState();
        }
    }

    public AppComponent getCurrentComponent()
    {
        return component;
    }

    public EndpointConfig getNetworkConfig()
    {
        return component.getEndpointConfig();
    }

    public AuthManager getAccountService()
    {
        return component.getAuthService();
    }

    /**
     * Returns the named manifest metadata string, or null when the metadata bundle or key is
     * missing or the package is not found; NameNotFoundException is printed, not rethrown.
     */
    public String getMetaDataString(String string)
    {
        String apiKey = null;

        try
        {
            ApplicationInfo ai = this
                    .getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            Bundle aBundle = ai.metaData;

            if (aBundle != null)
                apiKey = aBundle.getString(string);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return apiKey;
    }

    public PermissionChecker getApi()
    {
        // Created on the first call and reused after that.
        if (  api == null  )
            api = new PermissionChecker(this);

        return api;
    }

    public SharedPreferences getDefaultPreferences()
    {
        // Opens the private preferences file named default.
        return this.getSharedPreferences("default", MODE_PRIVATE);
    }

    public StoreListMembersInjector getImageCache()
    {
        // Calls StoreListInjector.create on every call; nothing is cached here.
        return StoreListInjector.create();
    }
}
