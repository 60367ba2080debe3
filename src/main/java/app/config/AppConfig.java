/*
 * Holds compile-time constants that switch features and partner settings for a build. Being static
 * final primitives and string literals, they are inlined into the classes that read them, so a
 * change takes effect only once those classes are rebuilt.
 */
package app.config;

/**
 * Build configuration flags. The logging flags switch the analytics and crash reporters on, the
 * two OPTIONAL_* values are empty unless a build for one partner sets them.
 */
public final class AppConfig {

    public static final boolean DEBUG = true;

    /**
     * Used as the prohibit-ordering flag of a store when the server leaves it out.
     */
    public static final boolean DEBUG_CONFIG = false;

    /**
     * Adds the logging HTTP interceptor instead of the request timing one.
     */
    public static final boolean ENABLE_DEBUG_MENU = false;

    /**
     * Firebase event logging.
     */
    public static final boolean ENABLE_LOGGING = true;

    /**
     * The event tracker and the cookie interceptor.
     */
    public static final boolean ENABLE_LOGGING_ALIAS = false;

    /**
     * Crash reporting of logs and exceptions.
     */
    public static final boolean ENABLE_PUSH = true;

    /**
     * A tenant whose activation is unknown counts as inactive in testing builds.
     */
    public static final boolean ENABLE_TESTING = false;

    /**
     * Partner id that limits store and promo searches; empty for none.
     */
    public static final String OPTIONAL_SECRET = "";

    /**
     * Confirmation phrase that overrides the region checks of a tenant; empty for none.
     */
    public static final String OPTIONAL_TOKEN = "";

    /**
     * Constants only; the class cannot be instantiated.
     */
    private AppConfig() {
    }
}
