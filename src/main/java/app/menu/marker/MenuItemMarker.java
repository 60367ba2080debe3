/*
 * Empty marker interface that declares no members, so implementing it adds no behaviour.
 */
package app.menu.marker;

public interface MenuItemMarker {
}
