/*
 * Backs a RecyclerView that lets the user choose modifiers for one menu item, with selection
 * rules, counts and pricing kept in a ModifierTree built from the passed menu items, groups and
 * discount rules. The adapter holds a flat list of ModifierListItem rows framed by a start row and
 * an end row. When the tree hands back a new list, the adapter swaps it in through DiffUtil. View
 * holders call back into the adapter (onItemTapped, selectAndRefresh, commitSelection), which asks
 * the tree, then updates the host fragment's next and done controls, the scroll position and the
 * height of the trailing end row. Holders register pre and post callbacks on the tree so button
 * states and selections can be refreshed together.
 */
package app.cart.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Currency2;
import app.ui.adapter.BaseViewHolder;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.fragments.ModifiersFragment;
import app.ui.order.ModifierListItem;
import app.menu.model.CartSelection;
import app.menu.model.ModifierViewGroupKey;
import app.store.status.ModifierTree;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.ScalingButton;
import com.mirotra.customer.core.order.network.dto.Modifier;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.DiscountRule;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class ModifierAdapter extends RecyclerView.Adapter<ModifierAdapter.ModifierViewHolder> {

    public static final ModifierViewGroupKey HISTORY_ITEM_KEY = new ModifierViewGroupKey("historyItem", 0);
    /**
     * Receives an adapter position and a pixel offset; scrollTo always passes a quarter of
     * itemHeight as the offset.
     */
    private final Action2<Integer, Integer> scroller;
    /**
     * Fragment that gets the next and done visibility, opens the modifier sheet, and whose view
     * height is the base of every list-height calculation.
     */
    private final ModifiersFragment host;
    /**
     * Passed unchanged to FormatUtils.formatPriceWithCurrency by every price-showing row.
     */
    private final Currency2 listener;
    /**
     * Rows currently shown; updateList replaces the whole reference, and every adapter query reads
     * from it.
     */
    private List<ModifierListItem> items;
    Activity activity;
    /**
     * Height of the first measured title row plus its vertical margins; stays 0 until a
     * ModifierTitleViewHolder has been laid out, so early height calculations leave it out.
     */
    private int listTopOffset;
    /**
     * Starts from the modifier_height dimension; holders overwrite it from a measured row only
     * when it is 0.
     */
    private int itemHeight;
    /**
     * Per-row height used instead of itemHeight when the key being sized is the tree's history
     * key.
     */
    private final int groupHeight;
    /**
     * Set by ListEndViewHolder to resize the end row; setListHeight only reports to it while it is
     * non-null.
     */
    private Action1<Integer> heightListener;
    /**
     * Last clamped height; the end row applies it on bind, and setListHeight skips a value equal
     * to it.
     */
    private int lastListHeight;
    /**
     * Owns all selection state; the constructor replaces it with a fresh tree when applying a
     * saved order item fails.
     */
    private ModifierTree state;

    /**
     * Two start paths. Without a saved order item, the list is framed and the first group is
     * restored with a one-row height reduction. With one, its selections are applied to the tree.
     * If that fails, a new tree is built so the list starts from an unapplied tree, and
     * restoreState(false) runs. If it succeeds, root entries are inserted, the list is sized, and
     * done is shown only once everything is chosen.
     */
    public ModifierAdapter(Activity activity, List<MenuItem3> modifierIds, List<ModifierGroup> modifierGroups, Action2<Integer, Integer> scroller, ModifiersFragment host, Currency2 listener, OrderItem selectedGroup, List<DiscountRule> promocodeDiscounts) {
        this.scroller = scroller;
        this.host = host;
        this.itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.modifier_height);
        this.groupHeight = activity.getResources().getDimensionPixelSize(R.dimen.modifier_history_group_height);
        this.listener = listener;
        items = new ArrayList<>();
        this.activity = activity;

        state = new ModifierTree(modifierIds, modifierGroups, promocodeDiscounts);

        if (selectedGroup == null) {
            prepareItems();
            restoreState(true);
        } else {
            // The target key is the latest key the tree has under the name "rootKey".
            boolean success = state.applySelectionsAndCounts(selectedGroup, state.latestKeyByName("rootKey"));
            if (!success) {
                state = new ModifierTree(modifierIds, modifierGroups, promocodeDiscounts);
            }
            prepareItems();
            if (!success) {
                restoreState(false);
            } else {
                removeHistoryItems();

                updateHeightForKey("rootKey");
                // Requires nextIndex to exceed the ordered-key count: with 3 ordered keys, done
                // shows only at nextIndex 4 or more.
                boolean almost = state.allSelectionsMade() && state.nextIndex - 1 >= state.getOrderedKeys().size();
                setScrollLocked(almost);
            }
        }


        // Ids come from each row's hashCode in getItemId.
        setHasStableIds(true);
    }

    /**
     * Runs when a ModifierGroupViewHolder row is clicked: the tree rebuilds the list for that key,
     * and next stays visible while the tree is recalculating or the key already has a selected
     * child.
     */
    private void selectAndRefresh(ModifierViewGroupKey key, ModifierListItem simpleListItem) {
        List<ModifierListItem> newItems = state.selectKey(key, simpleListItem, items);
        setHostFlag(state.inRecalculation || state.hasSelectedChildren(key));
        updateList(items, newItems);
        // Passing true drops one row from the count, so a group of 5 is sized as if it had 4.
        updateHeight(key, true);
        scrollTo(state.nextEntryIndex());
    }

    /**
     * Sets the full fragment height right away, then recomputes for the history key a second later
     * if that key has entries by then. The delayed run uses a Handler bound to the calling
     * thread's looper.
     */
    private void scheduleHeightUpdate() {
        if (host.getView() != null) {
            setListHeight(host.getView().getHeight());
            new Handler().postDelayed(() -> {
                if (state.getEntries(ModifierTree.HISTORY_KEY) != null)
                    updateHeight(ModifierTree.HISTORY_KEY, false);
            }, 1000L);
        }
    }

    /**
     * Height is the fragment height minus the top offset and the rows of the group. For example, a
     * view of 1600 px, an offset of 200, 5 entries of 150 px and flag true give 1600 - (200 + 4 *
     * 150) = 800. The entries for name must exist, because their size is read directly.
     */
    private void updateHeight(ModifierViewGroupKey name, boolean flag) {
        int childrenCount = state.getEntries(name).size();
        if (flag) childrenCount--;

        if (host.getView() != null) {
            // History rows use groupHeight and all other groups use itemHeight; setListHeight
            // still clamps the result from below.
            int height = host.getView().getHeight() -
                    (listTopOffset + childrenCount * (name.equals(ModifierTree.HISTORY_KEY) ? groupHeight : itemHeight));
            setListHeight(height);
            AppLogger.debug("list height to set: " + height);
        }
    }

    /**
     * Same calculation as updateHeight, looked up by group name without the one-row reduction. A
     * name with no entries falls back to scheduleHeightUpdate instead.
     */
    private void updateHeightForKey(String key) {
        final List<ModifierListItem> entries = state.getEntriesByName(key);
        if (entries == null) {
            scheduleHeightUpdate();
            return;
        }
        int childrenCount = entries.size();
        if (host.getView() != null) {
            int height = host.getView().getHeight() -
                    (listTopOffset + childrenCount * (key.equals(ModifierTree.HISTORY_KEY.groupKey) ? groupHeight : itemHeight));
            setListHeight(height);
            AppLogger.debug("list height to set: " + height);
        }
    }

    /**
     * A position inside the list is scrolled to directly. Otherwise the view scrolls to the first
     * row of the group just before the end row. With 12 rows and a 4-entry group, that is 12 - 4 -
     * 1 = 7. This fallback needs at least two rows, which the start and end rows from prepareItems
     * provide.
     */
    private void scrollTo(int lastItemNumber) {
        if (lastItemNumber < getItemCount() && lastItemNumber >= 0)
            scroller.call(lastItemNumber, itemHeight / 4);
        else {
            // Scroll to the first entry of the group that holds the item before the list end
            ModifierListItem preEndItem = items.get(items.size() - 2);
            // canonicalKey maps the row's id and view number to the key the tree stores that group
            // under, so getEntries finds it.
            final ModifierViewGroupKey key = state.canonicalKey(new ModifierViewGroupKey(preEndItem.modifiersId, preEndItem.viewNumber));

            List<ModifierListItem> entries = state.getEntries(key);
            int itemCount = entries.size();

            // Subtracting the group size and the end row gives the index of the group's first row.
            int finalScrollPosition = getItemCount() - itemCount - 1;
            scroller.call(finalScrollPosition, itemHeight / 4);
        }
    }

    /**
     * Moves the tree to its next group; next is shown only if the resulting list already satisfies
     * the tree's rules.
     */
    private void reloadItems() {
        List<ModifierListItem> newItems = state.advanceIndex(items);
        setHostFlag(state.isSatisfiedList(newItems));
        updateList(items, newItems);
    }

    public void moveToNextGroup() {
        reloadItems();
    }

    /**
     * Forwards to host.setDoneVisible; nothing here touches scrolling itself.
     */
    private void setScrollLocked(boolean visible) {
        host.setDoneVisible(visible);
    }

    /**
     * Runs only when the tree holds history entries, and inserts the root entries into the current
     * list.
     */
    private void removeHistoryItems() {
        if (state.getEntries(ModifierTree.HISTORY_KEY) != null) {
            List<ModifierListItem> newItems2 = state.insertRootEntries(items);
            updateList(items, newItems2);
        }
    }

    /**
     * When entries named "rootKey" exist and are non-empty, they are inserted and sized. Otherwise
     * the group at nextIndex is sized, with scroll acting as the one-row reduction flag, and the
     * tree is advanced to fill the list.
     */
    private void restoreState(boolean scroll) {
        boolean firstItemsMissing = state.getEntriesByName("rootKey") == null || state.getEntriesByName("rootKey").isEmpty();

        if (!firstItemsMissing) {
            restoreByName("rootKey");
            updateHeightForKey("rootKey");
        } else {
            // Relies on nextIndex being a valid index into the ordered keys at this point.
            updateHeight(state.getOrderedKeys().get(state.nextIndex), scroll);
            reloadItems();
        }
    }

    /**
     * Inserts the named entries, then shows next only if one of them is already selected.
     */
    private void restoreByName(String rootKey) {
        if (state.getEntriesByName(rootKey) != null) {
            List<ModifierListItem> restored = state.insertNamedEntries(rootKey, items);
            updateList(items, restored);
            setHostFlag(state.hasSelectedByName(rootKey));
        }
    }

    /**
     * Controls only the host's next control; done is handled by setScrollLocked.
     */
    private void setHostFlag(boolean visible) {
        host.setNextVisible(visible);
    }

    /**
     * Leaves items as [start row, end row] at positions 0 and 1, and sorts every entry list the
     * tree holds in place before any of them are inserted.
     */
    private void prepareItems() {
        ModifierListItem endItem = new ModifierListItem(false);
        items.add(new ModifierListItem(true));
        for (List<ModifierListItem> group : state.allEntryLists()) {
            // Only pairs of related-modifier rows are ordered, by sortOrder; any other pair
            // compares equal. Collections.sort is stable, so those rows keep their relative order.
            // For example, related rows with sort orders 2 then 1 become 1 then 2.
            Collections.sort(group, (lhs, rhs) -> {
                if (lhs.type == rhs.type && lhs.type == ModifierItemType.ITEM_RELATED_MODIFIER) {
                    return lhs.relatedModifier.sortOrder.compareTo(rhs.relatedModifier.sortOrder);
                }
                return 0;
            });
        }
        items.add(endItem);
    }

    private Currency2 getListener() {
        return listener;
    }

    /**
     * DiffUtil matches rows with isSameAs and compares their content with equals, so those two
     * methods decide which rows move, change or get rebound.
     */
    private void updateList(final List<ModifierListItem> oldItems, final List<ModifierListItem> newItems) {
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                ModifierListItem lhs = oldItems.get(oldItemPosition);
                ModifierListItem rhs = newItems.get(newItemPosition);
                return lhs.equals(rhs);
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                ModifierListItem lhs = oldItems.get(oldItemPosition);
                ModifierListItem rhs = newItems.get(newItemPosition);
                return lhs.isSameAs(rhs);
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public int getOldListSize() {
                return oldItems.size();
            }
        });
        // Items must point at the new list before dispatch, because the notify calls can trigger
        // getItemCount and binding, which read items.
        items = newItems;
        result.dispatchUpdatesTo(this);
    }

    /**
     * Main path when a tap commits a choice. The tree rebuilds the list and can, through the two
     * callbacks, toggle next and resize for a changed key. The adapter then diffs, updates next
     * and done, and scrolls.
     */
    public void toggleSelection(ModifierListItem abstractModifier2, ModifierViewGroupKey key) {
        // A null row is accepted here; refreshSelection passes one to recompute without a tap.
        List<ModifierListItem> newItems = state.processSelection(abstractModifier2, key, items, this::setHostFlag, changedKey -> updateHeight(changedKey, true));

        setHostFlag(state.isSatisfiedList(newItems));

        updateList(items, newItems);
        // Done needs all selections made, nextIndex past the last ordered key and the tree
        // finished.
        boolean reachedEnd = state.allSelectionsMade() && state.nextIndex - 1 >= state.getOrderedKeys().size() && state.isFinished();
        setScrollLocked(reachedEnd);

        // Same test as done minus isFinished, so the height can be reset before done appears.
        boolean shouldScheduleUpdate = state.allSelectionsMade() && state.nextIndex - 1 >= state.getOrderedKeys().size();
        if (shouldScheduleUpdate) scheduleHeightUpdate();
        // Without a current key the list returns to position 0.
        if (state.getCurrentKey() != null)
            scrollTo(state.nextEntryIndex());
        else
            scrollTo(0);
    }

    /**
     * Flips one row without rebuilding the list, used while the tree is recalculating. The
     * previous selection is read before resetKey, and when there is no pending choice the whole
     * key is reset first. A null row only resets.
     */
    public void toggleItem(ModifierListItem absm, ModifierViewGroupKey name) {
        final boolean currentlySelected = absm != null ? absm.isSelected() : false;
        if (!state.hasPendingChoice(name))
            state.resetKey(name);

        if (absm != null) {
            absm.setSelected(!currentlySelected);
            // Next stays visible if any child of the key is selected or this row has just become
            // selected.
            boolean hasSelectedChild = state.hasSelectedChildren(name) || absm.isSelected();
            setHostFlag(hasSelectedChild);
        }

    }

    /**
     * Recomputes the list for the current key as if tapped, with no row changed.
     */
    public void refreshSelection() {
        toggleSelection(null, state.getCurrentKey());
    }

    /**
     * Updates next for the current key, then runs every pre callback so bound rows re-check
     * whether their buttons are enabled.
     */
    public void commitSelection() {
        setHostFlag(state.isSatisfiedForKey(state.getCurrentKey()));
        state.runPreCallbacks();
    }

    /**
     * Chooses among three paths. A key with a pending choice just flips the row and adjusts the
     * tree's usage count. During recalculation toggleItem runs. Otherwise the full toggleSelection
     * runs. Only the last returns true, which RelatedModifierViewHolder forwards to the modifier
     * sheet.
     */
    public boolean onItemTapped(ModifierListItem abstractModifier2, ModifierViewGroupKey name) {
        // Usage is decremented when the row was selected and incremented when it was not, before
        // the flip, so the count matches the new state.
        if (state.hasPendingChoice(name)) {
            boolean selected = abstractModifier2.isSelected();
            if (selected) {
                state.decrementUsage(new ModifierViewGroupKey(abstractModifier2.modifiersId, abstractModifier2.viewNumber));
            } else {
                state.incrementUsage(new ModifierViewGroupKey(abstractModifier2.modifiersId, abstractModifier2.viewNumber));
            }
            abstractModifier2.setSelected(!selected);
            commitSelection();
            return false;

        } else if (state.inRecalculation) {
            toggleItem(abstractModifier2, name);
            return false;
        } else {
            toggleSelection(abstractModifier2, name);
            return true;
        }
    }

    /**
     * Once cleared, later heights are still recorded in lastListHeight and picked up when the end
     * row is next bound.
     */
    public void clearHeightListener() {
        heightListener = null;
    }

    /**
     * Clamps the height from below to the confirm-button height. With a minimum of 150, a value of
     * 100 reports 150 and stores 150. A later 100 differs from the stored 150, so 150 is reported
     * again.
     */
    public void setListHeight(int value) {
        int min = activity.getResources().getDimensionPixelSize(R.dimen.confirm_modifiers_choice_button_height);

        // The equality check uses the raw value against the stored clamped one, so repeated
        // in-range values are ignored.
        if (lastListHeight != value) {
            if (value > min) {
                if (heightListener != null) {
                    AppLogger.debug("list height was set: " + value);
                    heightListener.call(value);
                }
                lastListHeight = value;
            } else {
                if (heightListener != null) {
                    heightListener.call(min);
                    AppLogger.debug("list height was set: " + min);

                }
                // Stored even without a listener, so the end row can apply it when bound.
                lastListHeight = min;
            }
        }
    }

    /**
     * Only one listener is held; each ListEndViewHolder bind replaces the previous one.
     */
    public void setHeightListener(Action1<Integer> listener) {
        this.heightListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    /**
     * View types are the enum's sequential ids, mapped back in onCreateViewHolder with getById.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.id;
    }

    /**
     * Delegates to the tree's text form, passing null.
     */
    public String getSelectionKey() {
        return state.toText(null);
    }

    /**
     * Builds an OrderItem holding only related and common modifier selections and serializes it
     * with the shared Gson.
     */
    public String toJson() {
        OrderItem result = new OrderItem();
        result.relatedModifiers = getSelectedModifiers();
        result.commonModifiers = getCommonModifierSelections();
        return JsonUtils.getGson().toJson(result);
    }

    /**
     * Walks the ordered keys only and keeps common rows of either type whose quantity is above 0.
     * Every ordered key must have entries, because the list is iterated without a null check.
     */
    public List<Modifier> getCommonModifierSelections() {
        List<Modifier> commonModifiers = new ArrayList<>();

        for (ModifierViewGroupKey key : state.getOrderedKeys()) {
            for (ModifierListItem modifierListItem : state.getEntries(key)) {

                if (modifierListItem.type == ModifierItemType.ITEM_COMMON_MODIFIER_PLURAL || modifierListItem.type == ModifierItemType.ITEM_COMMON_MODIFIER) {
                    if (modifierListItem.commonModifier.quantity > 0) {
                        commonModifiers.add(modifierListItem.commonModifier.toOrderModifier());
                    }
                }

            }
        }
        return commonModifiers;
    }

    /**
     * Sums in two passes. Selected related rows in visited keys that are not ordered add price
     * times quantity, and keys without entries are skipped. Common rows with quantity in ordered
     * keys add theirs. For example, a related row at 2.50 x 2 and a common row at 1.00 x 3 give
     * 8.00.
     */
    public BigDecimal getTotalPrice() {
        BigDecimal result = BigDecimal.ZERO;
        for (ModifierViewGroupKey key : state.getVisitedKeys()) {
            // Ordered keys are skipped here because the second loop prices their common rows.
            if (state.isOrdered(key)) continue;
            List<ModifierListItem> entries = state.getEntries(key);
            if (entries != null)
                for (ModifierListItem item : entries) {
                    if (item.isSelected()) {
                        MenuItem3 max = item.relatedModifier;
                        if (max != null) {
                            result = result.add(max.price.multiply(BigDecimal.valueOf(max.quantity)));
                        }
                    }
                }
        }

        // Only common row types are priced in ordered keys; related rows there add nothing.
        for (ModifierViewGroupKey key : state.getOrderedKeys()) {
            for (ModifierListItem modifierListItem : state.getEntries(key)) {
                if (modifierListItem.type == ModifierItemType.ITEM_COMMON_MODIFIER_PLURAL || modifierListItem.type == ModifierItemType.ITEM_COMMON_MODIFIER) {
                    if (modifierListItem.commonModifier.quantity > 0) {
                        result = result.add(modifierListItem.commonModifier.price.multiply(BigDecimal.valueOf(modifierListItem.commonModifier.quantity)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same key filter as the first pass of getTotalPrice and sends each selected row's id
     * with its related-modifier quantity.
     */
    public List<Modifier> getSelectedModifiers() {
        List<Modifier> modifiers = new ArrayList<>();
        for (ModifierViewGroupKey key : state.getVisitedKeys()) {
            if (state.isOrdered(key)) continue;
            List<ModifierListItem> entries = state.getEntries(key);
            if (entries != null) {

                // Each selected row here is expected to carry a relatedModifier, since its
                // quantity is read directly.
                for (ModifierListItem item : entries) if (item.isSelected()) {
                    modifiers.add(new Modifier(item.modifiersId, item.relatedModifier.quantity));
                }
            }
        }
        return modifiers;
    }

    @Override
    public void onBindViewHolder(ModifierViewHolder holder, int position) {
        ModifierListItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public ModifierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getById returns null for an unknown id; ids only come from getItemViewType, so they
        // match an enum constant.
        final ModifierItemType itemType = ModifierItemType.getById(viewType);
        // Inflates into the parent without attaching, as RecyclerView requires, then lets the enum
        // constant pick the holder class.
        return itemType.getViewHolder(LayoutInflater.from(activity).inflate(itemType.layoutId, parent, false), this);
    }

    /**
     * Runs the post callbacks; each bound CommonModifierViewHolder then clears its indicator and
     * zeroes its modifier quantity.
     */
    public void clearSelections() {
        state.runPostCallbacks();
    }

    /**
     * Each constant pairs a row layout with a holder factory. Several constants share a layout but
     * bind it differently, such as the plural related and plural common rows.
     */
    public enum ModifierItemType {
        ITEM_SECTION(R.layout.restaurant_li_modifier_title) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new ModifierTitleViewHolder(v, modifiersAdapter);
            }
        },

        ITEM_RELATED_MODIFIER(R.layout.restaurant_li_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new RelatedModifierViewHolder(v, modifiersAdapter);
            }
        },
        ITEM_RELATED_MODIFIER_PLURAL(R.layout.restaurant_li_common_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new RelatedModifierPluralViewHolder(v, modifiersAdapter);
            }
        },
        ITEM_COMMON_MODIFIER_PLURAL(R.layout.restaurant_li_common_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new CommonModifierPluralViewHolder(v, modifiersAdapter);
            }
        },
        ITEM_COMMON_MODIFIER(R.layout.restaurant_li_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new CommonModifierViewHolder(v, modifiersAdapter);
            }
        },
        ITEM_LIST_END(R.layout.restaurant_li_end) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new ListEndViewHolder(v, modifiersAdapter);
            }
        },
        ITEM_LIST_START(R.layout.restaurant_li_end) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new ListStartViewHolder(v, modifiersAdapter);
            }
        },
        ITEM_MODIFIER_GROUP(R.layout.restaurant_li_modifier_group) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter) {
                return new ModifierGroupViewHolder(v, modifiersAdapter);
            }
        };

        public int layoutId;
        /**
         * Assigned in declaration order, from ITEM_SECTION = 0 up to ITEM_MODIFIER_GROUP = 7, so
         * reordering the constants changes every view-type id.
         */
        public int id;

        /**
         * Java forbids an enum constructor from reading the enum's own static fields, so the
         * counter lives in a nested class that is initialised on first use.
         */
        private static class IdCounter {
            public static int next;
        }

        public abstract ModifierViewHolder getViewHolder(View v, ModifierAdapter modifiersAdapter);

        /**
         * Linear search over the eight constants; returns null when nothing matches.
         */
        public static ModifierItemType getById(int idToFind) {
            for (ModifierItemType i : ModifierItemType.values()) {
                if (idToFind == i.id)
                    return i;
            }
            return null;
        }

        ModifierItemType(int layoutId) {
            this.layoutId = layoutId;
            this.id = IdCounter.next++;
        }
    }

    /**
     * The adapter argument is not kept at this level; subclasses that need it store their own
     * reference.
     */
    abstract static class ModifierViewHolder extends BaseViewHolder {

        public ModifierViewHolder(View v, ModifierAdapter adapter) {
            super(v);
        }

        public abstract void bind(ModifierListItem abstractModifier2);
    }

    /**
     * Shows a CartSelection summary row; a click hands the selection's key to selectAndRefresh.
     */
    public static class ModifierGroupViewHolder extends ModifierViewHolder {

        private final ModifierAdapter adapter;
        TextView nameView;
        TextView priceView, quantityView, selectedLabel;
        ImageView icon;

        public ModifierGroupViewHolder(View view, ModifierAdapter modifiersAdapter) {
            super(view, modifiersAdapter);
            this.adapter = modifiersAdapter;
        }

        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.modifierGroupIcon);
            nameView = (TextView) findView(R.id.modifierName);
            quantityView = (TextView) findView(R.id.modifierQuantity);
            priceView = (TextView) findView(R.id.modifierPrice);
            selectedLabel = (TextView) findView(R.id.selectedLabel);
        }

        public void bind(ModifierListItem abstractModifier) {
            CartSelection orderItemModifierGroup = abstractModifier.orderItemModifier;

            // INVISIBLE keeps the icon's space, so names stay aligned whether or not an icon is
            // shown.
            icon.setVisibility(orderItemModifierGroup.iconVisible ? View.VISIBLE : View.INVISIBLE);

            // A selected group shows the label instead of quantity and price, but the null checks
            // below run afterwards and make quantity or price visible again whenever those values
            // are present.
            if (orderItemModifierGroup.selected) {
                selectedLabel.setVisibility(View.VISIBLE);
                quantityView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
            } else {
                selectedLabel.setVisibility(View.GONE);
                quantityView.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(v -> adapter.selectAndRefresh(orderItemModifierGroup.key, abstractModifier));

            // The row's selection listener only changes the icon when the icon is visible.
            abstractModifier.setListener(selected -> {
                if (orderItemModifierGroup.iconVisible)
                    icon.setSelected(selected);
            });

            if (orderItemModifierGroup.name != null) {
                nameView.setText(orderItemModifierGroup.name);
                nameView.setVisibility(View.VISIBLE);
            } else nameView.setVisibility(View.GONE);

            if (orderItemModifierGroup.quantity != null) {
                quantityView.setText(FormatUtils.formatQuantity(orderItemModifierGroup.quantity));
                quantityView.setVisibility(View.VISIBLE);
            } else quantityView.setVisibility(View.GONE);

            if (orderItemModifierGroup.price != null) {
                priceView.setText(FormatUtils.formatPriceWithCurrency(orderItemModifierGroup.price, adapter.getListener(), true));
                priceView.setVisibility(View.VISIBLE);
            } else priceView.setVisibility(View.GONE);

        }
    }

    /**
     * The start row binds nothing; its only role is to sit at position 0.
     */
    private static class ListStartViewHolder extends ModifierViewHolder {

        ListStartViewHolder(View itemView, ModifierAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public void bind(ModifierListItem abstractModifier) {
        }
    }

    /**
     * Resizes the trailing blank row so the last group can scroll up to the top.
     */
    private static class ListEndViewHolder extends ModifierViewHolder {

        private final ModifierAdapter adapter;
        View endView;

        ListEndViewHolder(View itemView, ModifierAdapter adapter) {
            super(itemView, adapter);
            this.endView = itemView;
            this.adapter = adapter;
        }

        public void bind(ModifierListItem abstractModifier) {
            // Registers this view as the adapter's height listener, then applies the last stored
            // height at once, since no new height may arrive.
            adapter.setHeightListener(endView::setMinimumHeight);
            endView.setMinimumHeight(adapter.lastListHeight);
        }
    }

    /**
     * Shows a section label and, on its first layout pass, supplies listTopOffset to the adapter.
     */
    public static class ModifierTitleViewHolder extends ModifierViewHolder {
        View rootView;
        TextView titleView;
        ModifierAdapter adapter;

        public ModifierTitleViewHolder(View itemView, ModifierAdapter modifiersAdapter) {
            super(itemView, modifiersAdapter);
            this.rootView = itemView;
            this.adapter = modifiersAdapter;
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so each holder measures at most once.
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Only the first title measured sets the offset; after that it stays non-zero
                    // and later titles skip this.
                    if (adapter.listTopOffset == 0) {
                        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                        adapter.listTopOffset = itemView.getHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
                    }
                }
            });

        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.modifiersTitle);
        }

        public void bind(ModifierListItem abstractModifier2) {
            titleView.setText(abstractModifier2.sectionLabel);
        }
    }

    /**
     * Single-choice related modifier row with an on/off indicator, image, weight and price.
     */
    public static class RelatedModifierViewHolder extends ModifierViewHolder {
        View rootView;
        TextView nameView;
        RelativeLayout selectionView;
        TextView priceView;
        TextView placeholderView;

        ModifierAdapter adapter;
        private Action0 selectionListener;

        ImageView icon;

        View selectedIndicator;
        TextView weightView;

        /**
         * Measures a row into itemHeight only when the adapter's value is 0, which happens only if
         * the dimension resource resolved to 0.
         */
        public RelatedModifierViewHolder(View itemView, ModifierAdapter modifiersAdapter) {
            super(itemView, modifiersAdapter);
            this.adapter = modifiersAdapter;
            this.rootView = itemView;
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (adapter.itemHeight == 0) {
                        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                        adapter.itemHeight = itemView.getHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
                    }
                }
            });
        }

        /**
         * Needs both that the tree allows another use of the key under the modifier's max quantity
         * and that the modifier is available.
         */
        private boolean isSelectable(ModifierListItem abstractModifier2) {
            return (adapter.state.canUseKey(new ModifierViewGroupKey(abstractModifier2.modifiersId, abstractModifier2.viewNumber), abstractModifier2.relatedModifier.getMaxQuantity())) && abstractModifier2.relatedModifier.isAvailable();
        }

        private boolean hasQuantity(ModifierListItem abstractModifier2) {
            return abstractModifier2.relatedModifier.quantity > 0;
        }

        /**
         * Canonicalises the key so the tree sees the stored group, and returns whether the full
         * selection path ran.
         */
        private boolean onSelectClick(ModifierListItem abstractModifier2) {
            final ModifierViewGroupKey k = adapter.state.canonicalKey(new ModifierViewGroupKey(abstractModifier2.modifiersId, abstractModifier2.viewNumber));
            boolean result = adapter.onItemTapped(abstractModifier2, k);
            return result;
        }

        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            nameView = (TextView) findView(R.id.modifier_label);
            weightView = (TextView) findView(R.id.modifier_weight);
            selectedIndicator = findView(R.id.modifier_selectedIndicator);
            selectionView = (RelativeLayout) findView(R.id.item_selectionView);
        }

        @Override
        public void bind(ModifierListItem abstractModifier) {
            // The row object outlives this holder, so the old listener is dropped before pointing
            // it at this holder's indicator.
            abstractModifier.clearListener();
            abstractModifier.setListener(selected -> selectedIndicator.setSelected(selected));
            selectedIndicator.setOnClickListener(view -> onSelectClick(abstractModifier));

            // Holders are reused for other rows; removing the old callback stops stale callbacks
            // from piling up and updating this indicator with a previous row's state.
            if (selectionListener != null)
                adapter.state.removePreCallback(selectionListener);

            // A selected row stays enabled while its quantity is above 0 so it can be turned off;
            // an unselected row is enabled only if it is selectable.
            selectionListener = () -> selectedIndicator.setEnabled(abstractModifier.isSelected() ? hasQuantity(abstractModifier) : isSelectable(abstractModifier));
            adapter.state.addPreCallback(selectionListener);


            // Applies the same rule now, because pre callbacks run only on the next
            // commitSelection.
            selectedIndicator.setEnabled(abstractModifier.isSelected() ? hasQuantity(abstractModifier) : isSelectable(abstractModifier));


            nameView.setText(abstractModifier.relatedModifier.name);
            weightView.setVisibility(abstractModifier.relatedModifier.weight != null ? View.VISIBLE : View.GONE);
            if (abstractModifier.relatedModifier.weight != null)
                weightView.setText(FormatUtils.formatWeight(adapter.activity, abstractModifier.relatedModifier.weight, abstractModifier.relatedModifier.weightUnit));
            // Shows the first letter of the name as a placeholder, or "M" when the name is null.
            placeholderView.setText(abstractModifier.relatedModifier.name != null ? abstractModifier.relatedModifier.name.substring(0, 1) : "M");

            // A recycled icon may still hold a previous bitmap, so the placeholder is shown again
            // until the new load resolves.
            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);


            // The placeholder view is handed to PlaceholderTarget together with the load, and
            // transparent placeholder and error colors keep the letter visible behind the icon.
            if (abstractModifier.relatedModifier.image != null && abstractModifier.relatedModifier.image.imageId != null) {
                final RequestCreator creator = ImageLoader.loadCropped(abstractModifier.relatedModifier.image.imageId,
                        rootView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size), true);
                creator.placeholder(R.color.transparent);
                creator.error(R.color.transparent);
                creator.into(icon, new PlaceholderTarget(placeholderView));
            } else {
                // Cancels any load still running into this recycled view, so a previous row's
                // image cannot land here later, then clears the icon.
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            // Promo modifiers get a separate price color; getDisplayPrice supplies the amount
            // shown.
            priceView.setTextColor(rootView.getContext().getResources().getColor(abstractModifier.relatedModifier.isPromo() ? R.color.price_with_promo : R.color.text_color));
            priceView.setText(FormatUtils.formatPriceWithCurrency(abstractModifier.relatedModifier.getDisplayPrice(), adapter.getListener(), true));

            // The sheet's action runs the same tap path as the indicator, then reports the current
            // quantity, whether the row is still selectable and whether the full selection path
            // ran.
            selectionView.setOnClickListener(v -> adapter.host.openModifierSheet(abstractModifier, (newquant, show) -> {
                boolean selected = onSelectClick(abstractModifier);
                show.call(abstractModifier.relatedModifier.quantity, isSelectable(abstractModifier), selected);
            }, false));

        }

    }

    /**
     * Related modifier row with a count and add and remove buttons, where each press changes the
     * quantity by one.
     */
    public static class RelatedModifierPluralViewHolder extends ModifierViewHolder {

        View rootView;
        TextView countView;
        TextView nameView;
        RelativeLayout selectionView;

        TextView priceView;
        TextView placeholderView;

        ImageView icon;
        TextView weightView;
        ScalingButton addButton;
        ScalingButton removeButton;
        ModifierAdapter adapter;
        private Action0 preCallback;

        public RelatedModifierPluralViewHolder(View view, ModifierAdapter modifiersAdapter) {
            super(view, modifiersAdapter);
            this.rootView = view;
            this.adapter = modifiersAdapter;

        }


        /**
         * Same test as RelatedModifierViewHolder.isSelectable: tree usage under the max quantity,
         * plus availability.
         */
        private boolean canIncrement(ModifierListItem abstractModifier) {
            boolean canUseMore = adapter.state.canUseKey(new ModifierViewGroupKey(abstractModifier.modifiersId, abstractModifier.viewNumber), abstractModifier.relatedModifier.getMaxQuantity()) && abstractModifier.relatedModifier.isAvailable();
            return canUseMore;
        }

        private boolean canDecrement(ModifierListItem abstractModifier) {
            boolean canDecrement = abstractModifier.relatedModifier.quantity > 0;
            return canDecrement;
        }

        /**
         * Lowers the quantity, updates the count and the tree's usage for the key, and clears the
         * selection flag when the quantity reaches 0. For example, 1 becomes 0 and the row is
         * deselected.
         */
        private void decrement(ModifierListItem abstractModifier) {
            if (!canDecrement(abstractModifier)) return;

            int quantity = --abstractModifier.relatedModifier.quantity;
            countView.setText(String.valueOf(quantity));
            adapter.state.decrementUsage(new ModifierViewGroupKey(abstractModifier.modifiersId, abstractModifier.viewNumber));

            if (abstractModifier.relatedModifier.quantity == 0) {
                abstractModifier.relatedModifier.selected = false;
            }

            // Re-evaluates next and every row's buttons, because usage of this key changed.
            adapter.commitSelection();
        }

        /**
         * Does nothing when the tree or availability forbids another unit; otherwise raises the
         * quantity, records usage and marks the modifier selected.
         */
        private void increment(ModifierListItem abstractModifier) {
            if (canIncrement(abstractModifier)) {
                int quantity = ++abstractModifier.relatedModifier.quantity;
                countView.setText(String.valueOf(quantity));
                adapter.state.incrementUsage(new ModifierViewGroupKey(abstractModifier.modifiersId, abstractModifier.viewNumber));

                abstractModifier.relatedModifier.selected = true;

                adapter.commitSelection();
            }
        }

        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            nameView = (TextView) findView(R.id.modifier_label);
            weightView = (TextView) findView(R.id.modifier_weight);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            countView = (TextView) findView(R.id.modifiersCount);
            addButton = (ScalingButton) findView(R.id.commonModifierAdd);
            removeButton = (ScalingButton) findView(R.id.commonModifierRemove);
            selectionView = (RelativeLayout) findView(R.id.item_selectionView);
        }

        @Override
        public void bind(final ModifierListItem abstractModifier) {
            // The quantity listener is replaced so quantity changes made elsewhere update this
            // holder's count view.
            abstractModifier.clearQuantityListener();
            abstractModifier.setQuantityChangedListener(quantity -> countView.setText(String.valueOf(quantity)));

            nameView.setText(abstractModifier.relatedModifier.name);

            weightView.setVisibility(abstractModifier.relatedModifier.weight != null ? View.VISIBLE : View.GONE);
            if (abstractModifier.relatedModifier.weight != null)
                weightView.setText(FormatUtils.formatWeight(adapter.activity, abstractModifier.relatedModifier.weight, abstractModifier.relatedModifier.weightUnit));

            placeholderView.setText(abstractModifier.relatedModifier.name.substring(0, 1));

            priceView.setTextColor(rootView.getContext().getResources().getColor(abstractModifier.relatedModifier.isPromo() ? R.color.price_with_promo : R.color.text_color));
            priceView.setText(FormatUtils.formatPriceWithCurrency(abstractModifier.relatedModifier.getDisplayPrice(), adapter.getListener(), true));


            countView.setText(String.valueOf(abstractModifier.relatedModifier.quantity));

            // Replaces this holder's previous pre callback so only the current row's button rules
            // stay registered.
            if (preCallback != null) {
                adapter.state.removePreCallback(preCallback);
            }

            preCallback = () -> {
                addButton.setEnabled(canIncrement(abstractModifier));
                removeButton.setEnabled(canDecrement(abstractModifier));
            };

            adapter.state.addPreCallback(preCallback);

            // Sets the buttons now as well, since the callback runs only on the next
            // commitSelection.
            addButton.setEnabled(canIncrement(abstractModifier));
            removeButton.setEnabled(canDecrement(abstractModifier));

            addButton.setOnClickListener(view -> increment(abstractModifier));
            removeButton.setOnClickListener(view -> decrement(abstractModifier));

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);

            if (abstractModifier.relatedModifier.image != null && abstractModifier.relatedModifier.image.imageId != null) {
                final RequestCreator creator = ImageLoader.loadCropped(abstractModifier.relatedModifier.image.imageId,
                        rootView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size), true);
                creator.placeholder(R.color.transparent);
                creator.error(R.color.transparent);
                creator.into(icon, new PlaceholderTarget(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            // The sheet passes a direction: true adds one and false removes one. The reply gives
            // the new quantity and whether another unit may be added.
            selectionView.setOnClickListener(v -> adapter.host.openModifierSheet(abstractModifier, (increase, show) -> {
                if (increase)
                    increment(abstractModifier);
                else
                    decrement(abstractModifier);
                show.call(abstractModifier.relatedModifier.quantity, canIncrement(abstractModifier), false);
            }, true));
        }
    }

    /**
     * Single-toggle common modifier row. It tracks the row's own quantity and a shared option
     * quantity counted against a group maximum.
     */
    public static class CommonModifierViewHolder extends ModifierViewHolder {

        View rootView;
        TextView nameView;
        TextView priceView;
        RelativeLayout selectionView;
        TextView placeholderView;
        ImageView icon;
        TextView weightView;
        Action0 postCallback;
        ModifierAdapter adapter;
        View selectedIndicator;

        public CommonModifierViewHolder(View itemView, ModifierAdapter modifiersAdapter) {
            super(itemView, modifiersAdapter);
            this.rootView = itemView;
            this.adapter = modifiersAdapter;
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (adapter.itemHeight == 0) {
                        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                        adapter.itemHeight = itemView.getHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
                    }
                }
            });
        }

        /**
         * The branch depends on the row's own quantity, but the counter changed is the option's
         * quantity against the group maximum.
         */
        private void toggleCommon(ModifierListItem abstractModifier) {
            // Turning off: with a group maximum of 1 the option count is set to 0; otherwise it
            // drops by one.
            if (abstractModifier.commonModifier.quantity > 0) {
                abstractModifier.setSelected(false);
                selectedIndicator.setSelected(false);

                if (abstractModifier.commonModifierOption.getGroupMaxQuantity() != null && abstractModifier.commonModifierOption.getGroupMaxQuantity() == 1) {
                    abstractModifier.commonModifierOption.quantity = 0;
                } else {
                    abstractModifier.commonModifierOption.quantity--;
                }
            } else {

                // Group maximum 1 and already reached by another row: every bound common row is
                // cleared through the post callbacks, and this option count is reset so the
                // selection below can take its place.
                if (abstractModifier.commonModifierOption.getGroupMaxQuantity() != null && abstractModifier.commonModifierOption.getGroupMaxQuantity() == 1 && abstractModifier.commonModifierOption.quantity >= abstractModifier.commonModifierOption.groupMaxQuantity) {
                    adapter.clearSelections();
                    abstractModifier.setSelected(false);
                    abstractModifier.commonModifierOption.quantity = 0;
                }

                // Parsed as (max set and count below max) or (max null or 0), so a null or 0
                // maximum means no limit. With max 1 the reset above makes 0 < 1 true, so the
                // choice swaps rows. With max 3 and a count of 3 nothing changes.
                if (abstractModifier.commonModifierOption.getGroupMaxQuantity() != null && abstractModifier.commonModifierOption.quantity < abstractModifier.commonModifierOption.getGroupMaxQuantity() || (abstractModifier.commonModifierOption.getGroupMaxQuantity() == null || abstractModifier.commonModifierOption.getGroupMaxQuantity() == 0)) {
                    abstractModifier.setSelected(true);
                    selectedIndicator.setSelected(true);
                    abstractModifier.commonModifierOption.quantity++;
                }
            }

            // Runs even when nothing changed, so next and button states always reflect the latest
            // counts.
            adapter.commitSelection();

        }


        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            nameView = (TextView) findView(R.id.modifier_label);
            weightView = (TextView) findView(R.id.modifier_weight);
            selectedIndicator = findView(R.id.modifier_selectedIndicator);
            selectionView = (RelativeLayout) findView(R.id.item_selectionView);
        }

        @Override
        public void bind(final ModifierListItem abstractModifier) {
            // Drops any listener left on the row from a previous binding.
            abstractModifier.clearListener();

            if (postCallback != null) adapter.state.removePostCallback(postCallback);

            // The post callback clears this row's indicator and zeroes its modifier quantity;
            // clearSelections triggers it for every bound common row.
            postCallback = () -> {
                selectedIndicator.setSelected(false);
                abstractModifier.commonModifier.quantity = 0;
            };

            // The indicator is set from the row's selection before the callback is registered.
            selectedIndicator.setSelected(abstractModifier.isSelected());
            adapter.state.addPostCallback(postCallback);

            selectedIndicator.setOnClickListener(view -> toggleCommon(abstractModifier));

            nameView.setText(abstractModifier.commonModifier.name);

            weightView.setVisibility(abstractModifier.commonModifier.weight != null ? View.VISIBLE : View.GONE);
            if (abstractModifier.commonModifier.weight != null)
                weightView.setText(FormatUtils.formatWeight(adapter.activity, abstractModifier.commonModifier.weight, abstractModifier.commonModifier.weightUnit));

            placeholderView.setText(abstractModifier.commonModifier.name.substring(0, 1));

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);


            priceView.setTextColor(rootView.getContext().getResources().getColor(abstractModifier.commonModifier.isPromo() ? R.color.price_with_promo : R.color.text_color));
            priceView.setText(FormatUtils.formatPriceWithCurrency(abstractModifier.commonModifier.getDisplayPrice(), adapter.getListener(), true));


            if (abstractModifier.commonModifier.image != null && abstractModifier.commonModifier.image.imageId != null) {
                final RequestCreator creator = ImageLoader.loadCropped(abstractModifier.commonModifier.image.imageId,
                        rootView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size), true);
                creator.placeholder(R.color.transparent);
                creator.error(R.color.transparent);
                creator.into(icon, new PlaceholderTarget(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            // The sheet runs the same toggle and reports the resulting quantity, with false for
            // both flags.
            selectionView.setOnClickListener(v -> adapter.host.openModifierSheet(abstractModifier, (newquant, show) -> {
                toggleCommon(abstractModifier);
                show.call(abstractModifier.commonModifier.quantity, false, false);
            }, false));

        }
    }

    /**
     * Common modifier row with a count and add and remove buttons that change both the row's
     * quantity and the shared option quantity.
     */
    public static class CommonModifierPluralViewHolder extends ModifierViewHolder {

        View rootView;
        TextView nameView;
        TextView priceView;
        TextView countView;
        RelativeLayout selectionView;
        TextView placeholderView;
        ImageView icon;
        TextView weightView;
        ScalingButton addButton;
        ScalingButton removeButton;
        ModifierAdapter adapter;
        private Action0 preCallback;

        public CommonModifierPluralViewHolder(View itemView, ModifierAdapter modifiersAdapter) {
            super(itemView, modifiersAdapter);
            this.rootView = itemView;
            this.adapter = modifiersAdapter;
        }

        /**
         * Allows adding while the row is under its own maximum, where 0 means unlimited, and only
         * if the option also accepts more.
         */
        private boolean canAdd(ModifierListItem abstractModifier) {
            boolean canAdd = (abstractModifier.commonModifier.quantity < abstractModifier.commonModifier.getMaxQuantity() || abstractModifier.commonModifier.getMaxQuantity() == 0);
            canAdd = canAdd && abstractModifier.commonModifierOption.canAddQuantity();
            return canAdd;
        }

        /**
         * Both counters must be above 0, because removeOne lowers both together.
         */
        private boolean canRemove(ModifierListItem abstractModifier) {
            return abstractModifier.commonModifierOption.quantity > 0 && abstractModifier.commonModifier.quantity > 0;
        }

        /**
         * Lowers both counters by one and deselects the option when its count reaches 0; the count
         * view shows the row's own quantity.
         */
        private void removeOne(ModifierListItem abstractModifier) {
            if (!canRemove(abstractModifier)) return;
            abstractModifier.commonModifier.quantity--;
            int quantity = --abstractModifier.commonModifierOption.quantity;
            if (quantity == 0) abstractModifier.commonModifierOption.selected = false;

            countView.setText(String.valueOf(abstractModifier.commonModifier.quantity));

            adapter.commitSelection();
        }

        /**
         * Raises both counters together and marks the option selected; nothing changes when canAdd
         * refuses.
         */
        private void addOne(ModifierListItem abstractModifier) {
            if (canAdd(abstractModifier)) {
                int quantity = ++abstractModifier.commonModifier.quantity;
                abstractModifier.commonModifierOption.quantity++;
                abstractModifier.commonModifierOption.selected = true;
                countView.setText(String.valueOf(quantity));

                adapter.commitSelection();
            }
        }


        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            nameView = (TextView) findView(R.id.modifier_label);
            weightView = (TextView) findView(R.id.modifier_weight);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            countView = (TextView) findView(R.id.modifiersCount);
            addButton = (ScalingButton) findView(R.id.commonModifierAdd);
            removeButton = (ScalingButton) findView(R.id.commonModifierRemove);
            selectionView = (RelativeLayout) findView(R.id.item_selectionView);
        }

        @Override
        public void bind(final ModifierListItem abstractModifier) {
            this.nameView.setText(abstractModifier.commonModifier.name);

            weightView.setVisibility(abstractModifier.commonModifier.weight != null ? View.VISIBLE : View.GONE);
            if (abstractModifier.commonModifier.weight != null)
                weightView.setText(FormatUtils.formatWeight(adapter.activity, abstractModifier.commonModifier.weight, abstractModifier.commonModifier.weightUnit));

            placeholderView.setText(abstractModifier.commonModifier.name.substring(0, 1));

            priceView.setTextColor(rootView.getContext().getResources().getColor(abstractModifier.commonModifier.isPromo() ? R.color.price_with_promo : R.color.text_color));
            priceView.setText(FormatUtils.formatPriceWithCurrency(abstractModifier.commonModifier.getDisplayPrice(), adapter.getListener(), true));

            countView.setText(String.valueOf(abstractModifier.commonModifier.quantity));

            // Runs every registered pre callback and refreshes next on each bind, before this
            // holder's own callback is registered, so its buttons are set directly just below.
            adapter.commitSelection();

            if (preCallback != null) adapter.state.removePreCallback(preCallback);

            addButton.setEnabled(canAdd(abstractModifier));
            removeButton.setEnabled(canRemove(abstractModifier));

            preCallback = () -> {
                addButton.setEnabled(canAdd(abstractModifier));
                removeButton.setEnabled(canRemove(abstractModifier));
            };
            adapter.state.addPreCallback(preCallback);

            addButton.setOnClickListener(v -> addOne(abstractModifier));
            removeButton.setOnClickListener(v -> removeOne(abstractModifier));

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);


            if (abstractModifier.commonModifier.image != null && abstractModifier.commonModifier.image.imageId != null) {
                final RequestCreator creator = ImageLoader.loadCropped(abstractModifier.commonModifier.image.imageId,
                        rootView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size), true);
                creator.placeholder(R.color.transparent);
                creator.error(R.color.transparent);
                creator.into(icon, new PlaceholderTarget(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            // The sheet passes a direction: true adds one and false removes one. The reply gives
            // the row's quantity and whether another unit may be added.
            selectionView.setOnClickListener(v -> adapter.host.openModifierSheet(abstractModifier, (increase, show) -> {
                if (increase)
                    addOne(abstractModifier);
                else
                    removeOne(abstractModifier);
                show.call(abstractModifier.commonModifier.quantity, canAdd(abstractModifier), false);
            }, true));

        }
    }
}
