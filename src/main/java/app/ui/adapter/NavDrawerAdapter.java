/*
 * Feeds the navigation drawer a list of rows: a header, one row per tab from the injected
 * TabProvider, then a login or logout row. Which of the last two appears depends on
 * PosAccount.isLogged(). The ItemType enum maps each view type id to a layout and a holder
 * factory. Holders send clicks back to the DrawerActivity held by the adapter.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import app.model.NavDrawerItem;
import app.common.util.ActivityLauncher;
import app.common.util.AppSettings;
import app.ui.base.DrawerActivity;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.navigation.tabs.TabProvider;
import com.mirotra.customer.core.store.network.model.UserProfile;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavItemViewHolder> {

    @Inject
    TabProvider interactor;

    private DrawerActivity context;
    private List<NavItem> items;

    public NavDrawerAdapter(DrawerActivity context, boolean hasStoreList, boolean hasBonusShop, boolean customerOrdersEnabled) {
        super();
        // Injection must come first because the interactor is used two lines later.
        Application.getComponent().injectNavDrawerAdapter(this);
        this.context = context;
        boolean isLoggedIn = PosAccount.isLogged();
        boolean hasProfile = !Application.getComponent().getProfileModel().isEmpty();
        List<NavDrawerItem> navDrawerItems = interactor.getTabs(hasStoreList, isLoggedIn, true, false, hasProfile, null, hasBonusShop, customerOrdersEnabled);
        items = buildItems(navDrawerItems, isLoggedIn);
    }

    /**
     * Position 0 is the header, 1 to n the tabs, and n+1 the account row; five tabs give seven
     * rows.
     */
    private List<NavItem> buildItems(List<NavDrawerItem> navDrawerItems, boolean isLoggedIn) {
        List<NavItem> result = new ArrayList<>();
        result.add(new NavItem());
        for (NavDrawerItem item : navDrawerItems) {
            result.add(new NavItem(item));
        }
        result.add(new NavItem(isLoggedIn));
        return result;
    }

    @Override
    public void onBindViewHolder(NavItemViewHolder holder, int position) {
        NavItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public NavItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getById returns null for an unknown id, but the ids only come from getItemViewType, so
        // they always match a constant.
        ItemType itemType = ItemType.getById(viewType);
        LayoutInflater inflater = LayoutInflater.from(context);
        return itemType.getViewHolder(inflater.inflate(itemType.layoutId, parent, false), this);
    }

    /**
     * Reads login state, profile and AppSettings flags afresh, rebuilds the whole list and rebinds
     * every visible row.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateItems(boolean hasStoreList, boolean hasBonusShop, boolean customerOrdersEnabled, UserProfile profile) {
        boolean isLoggedIn = PosAccount.isLogged();
        boolean hasProfile = !Application.getComponent().getProfileModel().isEmpty();
        boolean hasPromo = AppSettings.getShowNews();
        boolean hasHomeScreen = AppSettings.getShowHomeScreen();
        List<NavDrawerItem> navDrawerItems = interactor.getTabs(hasStoreList, isLoggedIn, !hasBonusShop, customerOrdersEnabled, hasProfile, profile, hasPromo, hasHomeScreen);
        items = buildItems(navDrawerItems, isLoggedIn);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ItemType id, which onCreateViewHolder maps back to a layout.
        return items.get(position).type.id;
    }

    /**
     * Each constant pairs a layout with a factory for its holder, so adding a row kind means
     * adding one constant.
     */
    private enum ItemType {
        HEADER(R.layout.navdrawer_header) {
            @Override
            public NavItemViewHolder getViewHolder(View layout, NavDrawerAdapter adapter) {
                return new HeaderViewHolder(layout, adapter);
            }
        },
        ITEM(R.layout.navdrawer_li) {
            @Override
            public NavItemViewHolder getViewHolder(View layout, NavDrawerAdapter adapter) {
                return new ItemViewHolder(layout, adapter);
            }
        },
        LOGOUT(R.layout.navdrawer_li_logout) {
            @Override
            public NavItemViewHolder getViewHolder(View layout, NavDrawerAdapter adapter) {
                return new LogoutViewHolder(layout, adapter);
            }
        },
        LOGIN(R.layout.navdrawer_li_login) {
            @Override
            public NavItemViewHolder getViewHolder(View layout, NavDrawerAdapter adapter) {
                return new LoginViewHolder(layout, adapter);
            }
        };

        // Hands out sequential view type ids to the enum constants
        private static class IdCounter {
            /**
             * Lives in a nested class because enum constructors may not read the enum's own
             * mutable statics. By declaration order HEADER gets 0, ITEM 1, LOGOUT 2 and LOGIN 3.
             */
            public static int nextId = 0;
        }

        /**
         * Linear scan over the four constants; returns null if no id matches.
         */
        static ItemType getById(int id) {
            for (ItemType type : ItemType.values()) {
                if (id == type.id) {
                    return type;
                }
            }
            return null;
        }

        public int id;
        private final int layoutId;

        ItemType(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            this.id = IdCounter.nextId++;
        }

        abstract NavItemViewHolder getViewHolder(View layout, NavDrawerAdapter adapter);
    }

    /**
     * The data field is set only for ITEM rows; header and account rows leave it null.
     */
    private class NavItem {
        ItemType type;
        NavDrawerItem data;

        NavItem() {
            type = ItemType.HEADER;
        }

        NavItem(NavDrawerItem data) {
            type = ItemType.ITEM;
            this.data = data;
        }

        /**
         * Picks LOGOUT for a logged-in user and LOGIN otherwise.
         */
        NavItem(boolean isLoggedIn) {
            type = isLoggedIn ? ItemType.LOGOUT : ItemType.LOGIN;
        }
    }

    /**
     * Keeps the adapter so click handlers can reach its DrawerActivity.
     */
    public abstract static class NavItemViewHolder extends BaseViewHolder {
        protected final NavDrawerAdapter adapter;

        public NavItemViewHolder(View view, NavDrawerAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        abstract void bind(NavItem data);
    }

    public static class HeaderViewHolder extends NavItemViewHolder {

        public HeaderViewHolder(View itemView, NavDrawerAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void onInitView() {
        }

        @Override
        void bind(NavItem data) {
        }
    }

    public static class ItemViewHolder extends NavItemViewHolder {
        TextView labelView;
        ImageView iconView;
        View separatorView;

        public ItemViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void onInitView() {
            labelView = findView(R.id.item_label);
            iconView = findView(R.id.icon);
            separatorView = findView(R.id.item_separator);
        }

        @Override
        void bind(NavItem data) {
            // Safe only for ITEM rows, the one kind whose data is non-null.
            labelView.setText(data.data.getLabelText(labelView.getContext()));
            iconView.setImageResource(data.data.drawableId);
            itemView.setOnClickListener(view -> adapter.context.openItem(data.data, true));
            // Both visibility states are set because holders are recycled; the separator shows
            // only on the REGIONS row.
            separatorView.setVisibility(data.data == NavDrawerItem.REGIONS ? View.VISIBLE : View.GONE);
        }
    }

    private static class LogoutViewHolder extends NavItemViewHolder {

        LogoutViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        @Override
        void bind(NavItem data) {
            // Replaces the listener on each bind; a click on this row shows the startup dialog.
            itemView.setOnClickListener(view ->
                    adapter.context.showStartupDialog());
        }

        @Override
        protected void onInitView() {
        }
    }

    private static class LoginViewHolder extends NavItemViewHolder {

        LoginViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        /**
         * The label never changes, so it is set once when the holder is created and bind only
         * attaches the click handler.
         */
        @Override
        protected void onInitView() {
            TextView label = findView(R.id.item_label);
            label.setText(R.string.sign_in_button);
        }

        @Override
        void bind(NavItem data) {
            itemView.setOnClickListener(view -> ActivityLauncher.openAuth(adapter.context));
        }
    }
}
