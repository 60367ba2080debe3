/*
 * Holds process-wide static networking state: a lazily built OkHttp client that trusts a fixed set
 * of certificates loaded from raw resources, a Retrofit instance built on that client, and the
 * service interfaces created from it. getHttpClient builds the client on first use under a lock.
 * initApis must run before any Api getter returns non-null, and isAvailable reports whether it
 * has. The class also carries thread helpers that post to the application's main or background
 * handler, dp-to-pixel conversion, a context wrapper that retries string formatting after a
 * conversion mismatch, parsers for store and text QR links, and fixed feature flags.
 */
package app.common.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.common.util.AppLogger;
import app.config.AppConfig;
import app.menu.model.QrPayload;

import com.google.android.gms.common.GoogleApiAvailability;
import com.mirotra.customer.core.auth.network.AccountApi;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.location.network.GoogleServicesApi;
import com.mirotra.customer.core.common.misc.TrustManagerWrapper;
import com.mirotra.customer.core.common.network.CustomerAppSettingsApi;
import com.mirotra.customer.core.common.network.interceptors.AuthRefreshInterceptor;
import com.mirotra.customer.core.common.network.interceptors.AuthorizationInterceptor;
import com.mirotra.customer.core.common.network.interceptors.CookieInterceptor;
import com.mirotra.customer.core.common.network.interceptors.DefaultHeadersInterceptor;
import com.mirotra.customer.core.common.network.interceptors.LoggingInterceptor;
import com.mirotra.customer.core.common.network.interceptors.RequestTimingInterceptor;
import com.mirotra.customer.core.common.network.interceptors.SessionInterceptor;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.network.headers.RequestHeaders;
import com.mirotra.customer.core.homescreen.network.HomeScreenApi;
import com.mirotra.customer.core.messages.network.MessagesApi;
import com.mirotra.customer.core.news.network.NewsApi;
import com.mirotra.customer.core.order.network.OrderApi;
import com.mirotra.customer.core.payment.network.BccKzServicesApi;
import com.mirotra.customer.core.common.application.di.config.endpoint.DefaultEndpointConfig;
import com.mirotra.customer.core.payment.network.CardstreamServicesApi;
import com.mirotra.customer.core.profile.network.ProfileApi;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.store.network.StoresApi;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiLocator {
	private static final String TAG = "Utils";
	private static StoresApi storesApi;
	private static PromoApi promoApi;
	private static NewsApi newsApi;
	private static MessagesApi messagesApi;
	private static HomeScreenApi homeScreenApi;
	private static ProfileApi profileApi;
	private static OrderApi orderApi;
	private static AccountApi accountApi;
	private static GoogleServicesApi googleServicesApi;
	private static CardstreamServicesApi cardstreamServicesApi;
	private static BccKzServicesApi bccKzServicesApi;
	private static CustomerAppSettingsApi customerAppSettingsApi;

	/**
	 * Shared by every Retrofit service built in initApis; it stays null if the first
	 * initHttpClient fails, and cancelAuthorizedRequests reads its dispatcher.
	 */
	private static OkHttpClient httpClient;


	private static Retrofit retrofit;

	/**
	 * Guards only the lazy build in getHttpClient; initHttpClient itself takes no lock.
	 */
	private static Lock clientLock = new ReentrantLock();

	/**
	 * Runs the task inline when already on the main looper, so it finishes before this method
	 * returns; otherwise it is queued on the main handler and runs later.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			Application.mainHandler.post(runnable);
		}
	}

	/**
	 * Always posts, even when called from the main thread; the delay is in milliseconds, as
	 * Handler.postDelayed takes it.
	 */
	public static void runDelayed(Runnable runnable, Long time) {
		Application.mainHandler.postDelayed(runnable, time);
	}

	/**
	 * Builds the client into httpClient. On any exception it only logs, leaving httpClient
	 * unchanged, which is null on first use.
	 */
	public static void initHttpClient() {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty in-memory store, so it holds only the entries
			// added below.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("digi_ca", loadCertificate(R.raw.digi_cert_global_root_ca));
			keyStore.setCertificateEntry("digi_g2", loadCertificate(R.raw.digi_cert_global_root_g2));
			keyStore.setCertificateEntry("digi_g3", loadCertificate(R.raw.digi_cert_global_root_g3));
			keyStore.setCertificateEntry("ob_ca", loadCertificate(R.raw.ob_ca));
			keyStore.setCertificateEntry("ob_validation_ca", loadCertificate(R.raw.ob_validation_ca));
			keyStore.setCertificateEntry("ob_host", loadCertificate(R.raw.ob_host));
			keyStore.setCertificateEntry("staging_ypos", loadCertificate(R.raw.staging_ypos));

			TrustManagerWrapper x509TrustManager = new TrustManagerWrapper(keyStore);

			// Two specs are offered in order: the modern TLS defaults, then the compatible cipher
			// set restricted to TLS 1.2. OkHttp falls back to the next spec when a handshake with
			// the first one fails.
			ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();
			ConnectionSpec.Builder b = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
			b.tlsVersions(TlsVersion.TLS_1_2);
			ConnectionSpec p1 = b.build();

			List<ConnectionSpec> l = new ArrayList<>();
			l.add(spec);
			l.add(p1);

			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			// The same wrapper object supplies both the socket factory and the trust manager.
			clientBuilder.sslSocketFactory(x509TrustManager, x509TrustManager.getTrustManager());
			clientBuilder.connectionSpecs(l);
			// Only the read timeout is raised, to 25 s; connect and write timeouts keep OkHttp's
			// defaults.
			clientBuilder.readTimeout(25, TimeUnit.SECONDS);
			// The authenticator is what OkHttp consults when a response demands authentication
			// (HTTP 401).
			clientBuilder.authenticator(new RequestHeaders());
			// Application interceptors run once per call in the order added, before the network
			// interceptors, which run for each network request, including redirects.
			clientBuilder.addInterceptor(new DefaultHeadersInterceptor());
			clientBuilder.addInterceptor(new SessionInterceptor());
			clientBuilder.addInterceptor(new AuthRefreshInterceptor());
			clientBuilder.addInterceptor(DefaultEndpointConfig.googleServicesRedirect());
			clientBuilder.addNetworkInterceptor(new AuthorizationInterceptor());
			if (AppConfig.ENABLE_LOGGING_ALIAS) {
				clientBuilder.addNetworkInterceptor(new CookieInterceptor());
			}

			// With the debug menu on, LoggingInterceptor is added as an application interceptor
			// and no timing interceptor is added; otherwise RequestTimingInterceptor runs at the
			// network level.
			if (AppConfig.ENABLE_DEBUG_MENU) {
				clientBuilder.addInterceptor(new LoggingInterceptor());
			} else {
				clientBuilder.addNetworkInterceptor(new RequestTimingInterceptor());
			}

			httpClient = clientBuilder.build();
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(" ERROR SSL SETUP " + e);
		}
	}

	/**
	 * Cancels every queued and running call whose request carries a non-empty Authorization header
	 * and leaves unauthenticated calls alone. It is synchronized on the class, so two
	 * cancellations do not interleave, and it needs httpClient to be built first.
	 */
	public synchronized static void cancelAuthorizedRequests() {
		for (Call call : httpClient.dispatcher().queuedCalls()) {
			if (!TextUtils.isEmpty(call.request().header("Authorization")) && !call.isCanceled()) {
				call.cancel();
			}
		}
		for (Call call : httpClient.dispatcher().runningCalls()) {
			if (!TextUtils.isEmpty(call.request().header("Authorization")) && !call.isCanceled()) {
				call.cancel();
			}
		}
		AppLogger.debug("requests canceled");
	}

	/**
	 * Only result code 0, the success code, counts as available; codes for missing, outdated or
	 * disabled services all return false.
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int resultCode = availability.isGooglePlayServicesAvailable(context);
		return resultCode == 0;
	}

	/**
	 * Returns 0 for a null context; otherwise it returns dp times the display density, so 16 dp at
	 * density 2.0 gives 32.0 px.
	 */
	public static float dipToPx(final Context context, int dipX) {
		if (context == null) {
			return 0;
		} else {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipX, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Gives the same result as dipToPx by multiplying by the density directly; with density 1.5,
	 * 10 dp gives 15.0 px.
	 */
	public static float dipToPxByDensity(final Context context, int dipX) {
		if (context == null) {
			return 0;
		} else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			return dipX * metrics.density;
		}
	}

	/**
	 * These getters return null until initApis has run.
	 */
	public static AccountApi getAccountApi() {
		return accountApi;
	}

	public static BccKzServicesApi getBccKzServicesApi() {
		return bccKzServicesApi;
	}

	public static CardstreamServicesApi getCardstreamServicesApi() {
		return cardstreamServicesApi;
	}

	/**
	 * Parses one X.509 certificate from a raw resource through the application's resources. The
	 * stream is closed even when parsing fails, and any error is logged and turned into a null
	 * return.
	 */
	private static X509Certificate loadCertificate(int resid) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			InputStream caInput = new BufferedInputStream(Application.getInstance().getResources().openRawResource(resid));
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}
			return (X509Certificate) ca;
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error("getCertificate e: " + e);
			return null;
		}
	}

	/**
	 * Wraps the context so that a getString(id, args) failing with a format conversion mismatch is
	 * retried with that conversion turned into %s. For example, "%d items" with the String
	 * argument "3" throws for 'd', becomes "%s items" and yields "3 items".
	 */
	public static Context wrapWithFormatFix(Context context) {
		return new ContextWrapper(context) {
			// Built once, on the first getResources call, from that moment's assets, metrics and
			// configuration, and returned on every later call.
			private Resources cachedResources;

			@Override
			public Resources getResources() {
				Resources res = super.getResources();
				if (cachedResources == null) {
					cachedResources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
						@Override
						public String getString(int id, Object... args) throws NotFoundException {
							try {
								return super.getString(id, args);
							} catch (IllegalFormatConversionException e) {
								AppLogger.logException(e);
								// Only "%" directly followed by the conversion character is
								// replaced, so positional forms such as "%1$d" stay as they are.
								// The exception is logged before the retry.
								final String newFmt = super.getString(id).replaceAll("%" + e.getConversion(), "%s");
								// Formats with the locale from these resources' configuration.
								return String.format(getConfiguration().locale, newFmt, args);
							}
						}
					};
				}
				return cachedResources;
			}
		};
	}

	public static CustomerAppSettingsApi getCustomerAppSettingsApi() {
		return customerAppSettingsApi;
	}

	public static GoogleServicesApi getGoogleServicesApi() {
		return googleServicesApi;
	}

	public static HomeScreenApi getHomeScreenApi() {
		return homeScreenApi;
	}

	public static MessagesApi getMessagesApi() {
		return messagesApi;
	}

	public static NewsApi getNewsApi() {
		return newsApi;
	}

	/**
	 * Lazily builds the shared client. The second null check inside the lock makes threads that
	 * waited on it reuse the client the first thread built instead of building another.
	 */
	public static OkHttpClient getHttpClient() {
		if (httpClient == null) {
			clientLock.lock();
			if (httpClient != null) {
				clientLock.unlock();
				return httpClient;
			} else {
				initHttpClient();
			}
			clientLock.unlock();
		}
		return httpClient;
	}

	/**
	 * This is an instance method, unlike the rest of the class; it reads the application's current
	 * display density.
	 */
	public float getDensity() {
		return Application.getInstance().getResources().getDisplayMetrics().density;
	}

	public static OrderApi getOrderApi() {
		return orderApi;
	}

	public static ProfileApi getProfileApi() {
		return profileApi;
	}

	public static PromoApi getPromoApi() {
		return promoApi;
	}

	public static StoresApi getStoresApi() {
		return storesApi;
	}

	/**
	 * Needs the application component for the endpoint. The base URL gets a trailing "/" because
	 * Retrofit requires base URLs to end with one. Building Retrofit forces the HTTP client to
	 * exist, and every service here shares that client and the Gson from JsonUtils.
	 */
	public static void initApis(AppComponent appComponent) {
		retrofit = new Retrofit.Builder()
				.client(getHttpClient())
				.baseUrl(appComponent.getEndpointConfig().getApiUrl() + "/")
				.addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
				.build();
		storesApi = retrofit.create(StoresApi.class);
		promoApi = retrofit.create(PromoApi.class);
		newsApi = retrofit.create(NewsApi.class);
		messagesApi = retrofit.create(MessagesApi.class);
		profileApi = retrofit.create(ProfileApi.class);
		orderApi = retrofit.create(OrderApi.class);
		accountApi = retrofit.create(AccountApi.class);
		googleServicesApi = retrofit.create(GoogleServicesApi.class);
		cardstreamServicesApi = retrofit.create(CardstreamServicesApi.class);
		bccKzServicesApi = retrofit.create(BccKzServicesApi.class);
		homeScreenApi = retrofit.create(HomeScreenApi.class);
		messagesApi = retrofit.create(MessagesApi.class);
		customerAppSettingsApi = retrofit.create(CustomerAppSettingsApi.class);
	}

	/**
	 * Checks whether the encoded certificate equals one of the bundled entries;
	 * getCertificateAlias finds an alias only for an equal certificate, not for one merely signed
	 * by a bundled root. Null input, parse failures and keystore errors all yield false. This set
	 * has six entries and leaves out the staging_ypos entry that initHttpClient adds.
	 */
	public static boolean isCertificateTrusted(byte[] encodedCertificate) {
		boolean trusted = false;
		if (encodedCertificate != null) {
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				keyStore.setCertificateEntry("digi_ca", loadCertificate(R.raw.digi_cert_global_root_ca));
				keyStore.setCertificateEntry("digi_g2", loadCertificate(R.raw.digi_cert_global_root_g2));
				keyStore.setCertificateEntry("digi_g3", loadCertificate(R.raw.digi_cert_global_root_g3));
				keyStore.setCertificateEntry("ob_ca", loadCertificate(R.raw.ob_ca));
				keyStore.setCertificateEntry("ob_validation_ca", loadCertificate(R.raw.ob_validation_ca));
				keyStore.setCertificateEntry("ob_host", loadCertificate(R.raw.ob_host));

				final CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(encodedCertificate));
				trusted = keyStore.getCertificateAlias(certificate) != null;
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return trusted;
	}

	public static QrPayload parseStoreLink(String link) {
		if (TextUtils.isEmpty(link)) {
			return null;
		}
		if (link != null && link.length() < 87) {
			return null;
		}
		int qrEntityIdStartIndex = link.indexOf("ypos://s/");
		if (qrEntityIdStartIndex == -1) {
			return null;
		}
		int qrSignatureStartIndex = link.indexOf("/vd/r/");
		if (qrSignatureStartIndex == -1) {
			return null;
		}

		// Ensures 36 characters follow each marker, so the substrings below cannot run past the
		// end.
		if (link.length() < qrEntityIdStartIndex + "ypos://s/".length() + 36
				|| link.length() < qrSignatureStartIndex + "/vd/r/".length() + 36) {
			return null;
		}
		String qrEntityId = link.substring(qrEntityIdStartIndex + "ypos://s/".length(), qrEntityIdStartIndex + "ypos://s/".length() + 36);
		String qrSignature = link.substring(qrSignatureStartIndex + "/vd/r/".length(), qrSignatureStartIndex + "/vd/r/".length() + 36);

		QrPayload result = new QrPayload(qrEntityId, qrSignature);

		return result;
	}

	public static String parseTextLink(String link) {
		if (TextUtils.isEmpty(link)) {
			return null;
		}
		int qrEntityIdStartIndex = link.indexOf("ypos://t/");
		if (qrEntityIdStartIndex == -1) {
			return null;
		}

		String customText = link.substring(qrEntityIdStartIndex + "ypos://t/".length());

		return customText;
	}

	/**
	 * Runs inline when already on the background handler's looper; otherwise it queues the task on
	 * that handler, mirroring runOnMainThread.
	 */
	public static void runOnBackgroundThread(Runnable runnable) {
		if (Looper.myLooper() == Application.backgroundHandler.getLooper()) {
			runnable.run();
		} else {
			Application.backgroundHandler.post(runnable);
		}
	}

	/**
	 * Hard-coded to false.
	 */
	public static boolean isMockMode() {
		return false;
	}

	/**
	 * True once initApis has built the API instances.
	 */
	public static boolean isAvailable() {
		return retrofit != null;
	}

	/**
	 * The build flags below are fixed for this app: stores of several tenants are browsed, the
	 * region follows the chosen store, and loyalty points, store logos and the phone country
	 * picker are shown.
	 */
	public static boolean isLimitedMode() {
		return false;
	}

	public static boolean isMultiTenant() {
		return true;
	}

	public static boolean isRegionFixed() {
		return false;
	}

	public static boolean isStoreLogoEnabled() {
		return true;
	}

	public static boolean isCountryPickerEnabled() {
		return true;
	}
}
