/*
 * Contract for types that own an ObserverRegistry and hand it out.
 */
package app.common.util;

public interface HasObserverRegistry {

    ObserverRegistry getObserverRegistry();
}
