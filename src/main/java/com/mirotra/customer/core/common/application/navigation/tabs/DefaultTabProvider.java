/*
 * Builds the ordered list of navigation drawer entries from the caller's mode flags and optional
 * user profile. Entries are appended in a fixed sequence: regions, home screen, menu and cart or
 * browse, history and profile, promo, news, about, then messages. The list order is therefore the
 * append order, and a new list is built on each call.
 */
package com.mirotra.customer.core.common.application.navigation.tabs;

import android.content.SharedPreferences;

import app.model.NavDrawerItem;
import app.common.util.Preferences;
import app.common.utils.ApiLocator;

import com.mirotra.customer.core.store.network.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class DefaultTabProvider implements TabProvider {
    @Override
    public List<NavDrawerItem> getTabs(boolean menuMode, boolean cartMode,
                                       boolean hideCart,
                                       boolean isMultipleRegionsSite,
                                       boolean messagesEnabled,
                                       UserProfile profile,
                                       boolean newsAvailable,
                                       boolean isHomescreenAvailable) {
        SharedPreferences prefs = Preferences.prefs();
        prefs.getString("qr_alias", "");
        prefs.getString("qr_store_id", "");
        prefs.getString("tenant_id", "");
        List<NavDrawerItem> tabs = new ArrayList<>();

        if (isMultipleRegionsSite) {
            NavDrawerItem regionsItem = NavDrawerItem.REGIONS;
            if (profile != null) {
                // The title is written onto the object held by NavDrawerItem.REGIONS itself, not
                // onto a copy; with a null profile that object's text stays as it was last set.
                regionsItem.overriddenText = profile.title;
            }
            tabs.add(regionsItem);
        }

        if (isHomescreenAvailable) {
            tabs.add(NavDrawerItem.HOMESCREEN);
        }

        // Exactly one of MENU or BROWSE is added. CART needs menu mode and hideCart false, so
        // menuMode=true with hideCart=true yields MENU alone.
        if (menuMode) {
            tabs.add(NavDrawerItem.MENU);
            if (!hideCart) {
                tabs.add(NavDrawerItem.CART);
            }
        } else {
            tabs.add(NavDrawerItem.BROWSE);
        }

        if (cartMode) {
            tabs.add(NavDrawerItem.HISTORY);
            tabs.add(NavDrawerItem.PROFILE);
        }

        if (!ApiLocator.isAvailable() || ApiLocator.isAvailable()) {
            tabs.add(NavDrawerItem.PROMO);
        }

        if (newsAvailable) {
            tabs.add(NavDrawerItem.NEWS);
        }

        if (menuMode) {
            tabs.add(NavDrawerItem.ABOUT);
        }

        // MESSAGES needs both flags, so messagesEnabled=true with cartMode=false adds nothing.
        if (messagesEnabled && cartMode) {
            tabs.add(NavDrawerItem.MESSAGES);
        }

        return tabs;
    }
}
