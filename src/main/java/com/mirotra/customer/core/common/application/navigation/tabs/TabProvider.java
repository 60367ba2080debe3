/*
 * Contract for producing the drawer's tab list from mode flags and an optional user profile;
 * DefaultTabProvider is the shown implementation.
 */
package com.mirotra.customer.core.common.application.navigation.tabs;

import app.model.NavDrawerItem;

import com.mirotra.customer.core.store.network.model.UserProfile;

import java.util.List;

public interface TabProvider {
    List<NavDrawerItem> getTabs(boolean menuMode, boolean cartMode, boolean hideCart, boolean isMultipleRegionsSite, boolean messagesEnabled, UserProfile profile, boolean newsAvailable, boolean isHomescreenAvailable);
}
