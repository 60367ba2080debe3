/*
 * Drives a RecyclerView of store filter rows built from one StoreFilter. Each build puts a reset
 * row first, then the rows the ItemsProvider returns, and pushes changes to the view through
 * DiffUtil. A row's FilterRowType picks both its layout and its holder class. Holders read the
 * shared StoreFilter and the slider writes its distance into it. Check and switch rows call back
 * into the adapter to rebuild after a tap, and the reset row clears the filter and then runs the
 * caller's reset action.
 */
package app.ui.filter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.DistanceFormatter;
import app.filter.view.FilterItem;
import app.store.model.StoreFilter;
import app.ui.adapter.BaseViewHolder;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.RowViewHolder> {
    public interface ItemsProvider {
        List<FilterItem> getItems(StoreFilter storeFilter);

        boolean isItemChecked(StoreFilter storeFilter, FilterItem item);
    }

    /**
     * The current rows. Only a fresh list ever replaces this one, so while a diff is computed it
     * still holds the old rows.
     */
    private List<FilterItem> items;

    /**
     * Shared by every bound holder: the slider writes distance straight into it, and resetFilters
     * clears it.
     */
    private final StoreFilter filterModel;
    private final Action0 resetAction;
    private final ItemsProvider itemsProvider;

    public FilterAdapter(StoreFilter filterModel, Action0 resetAction, ItemsProvider itemsProvider) {
        this.filterModel = filterModel;
        this.resetAction = resetAction;
        this.itemsProvider = itemsProvider;

        // Starts empty so the first load diffs against zero rows. With three provider items, all
        // four new rows are reported as insertions.
        items = new ArrayList<>();
        load(filterModel);
    }

    private void applyFilterValue(FilterItem item) {
        // the provider's result decides whether the change is dispatched as a diff
        boolean wasChecked = itemsProvider.isItemChecked(filterModel, item);
        buildItems(filterModel, wasChecked);
    }

    /**
     * Clears the model before the caller's action runs, so that action sees the reset state. The
     * rows themselves are not rebuilt here.
     */
    private void resetFilters() {
        filterModel.reset();
        resetAction.call();
    }

    /**
     * Always diffs, so every load or refresh notifies the view with row-level changes.
     */
    private void load(StoreFilter filter) {
        buildItems(filter, true);
    }

    /**
     * Because the reset row comes first, each provider row sits one position lower than in the
     * provider's list: provider index 0 appears at adapter position 1.
     */
    private void buildItems(StoreFilter filter, boolean diff) {
        List<FilterItem> newItems = new ArrayList<>();
        newItems.add(new FilterItem(this::resetFilters, R.string.reset_filters));
        newItems.addAll(itemsProvider.getItems(filter));

        // When diff is false, the list is swapped without any notification to the RecyclerView.
        if (diff) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return items.size();
                }

                @Override
                public int getNewListSize() {
                    return newItems.size();
                }

                // Row identity comes from sameAs. The equals check below then decides whether a
                // matching row needs a rebind.
                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    FilterItem oldItem = items.get(oldItemPosition);
                    return oldItem.sameAs(newItems.get(newItemPosition));
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    FilterItem oldItem = items.get(oldItemPosition);
                    return oldItem.equals(newItems.get(newItemPosition));
                }
            });
            // items still holds the old list here because the callback reads it during
            // calculateDiff. Assigning newItems before that would compare the new list with itself
            // and report no change.
            diffResult.dispatchUpdatesTo(this);
        }

        items = newItems;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int rowLayoutType) {
        // rowLayoutType is the id that getItemViewType took from the row's FilterRowType, so this
        // maps it back to a layout and a holder. Inflating against parent without attaching gives
        // the right layout params and leaves attaching to RecyclerView.
        FilterRowType t = FilterRowType.getById(rowLayoutType);
        View v = LayoutInflater.from(parent.getContext()).inflate(t.layoutRes, parent, false);
        return t.getViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.bind(item, filterModel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FilterItem item = items.get(position);
        // Ids follow FilterRowType declaration order, so each row type gets its own pool of
        // recycled holders.
        return item.type.id;
    }

    /**
     * Rebuilds the rows from the current filter state with a diff, so changes made to the filter
     * elsewhere show up as row-level updates.
     */
    public void refresh() {
        load(filterModel);
    }

    /**
     * Each constant pairs a layout resource with the holder that fills it, and onCreateViewHolder
     * relies on this pairing.
     */
    public enum FilterRowType {
        HEADER(R.layout.browse_li_header) {
            @Override
            RowViewHolder getViewHolder(FilterAdapter adapter, View v) {
                return new HeaderViewHolder(v);
            }
        },
        ROW(R.layout.browse_li_filter_value) {
            @Override
            RowViewHolder getViewHolder(FilterAdapter adapter, View v) {
                return new CheckViewHolder(v, adapter);
            }
        },
        SLIDER(R.layout.browse_li_slider_value) {
            @Override
            RowViewHolder getViewHolder(FilterAdapter adapter, View v) {
                return new SliderViewHolder(v, adapter);
            }
        },
        BUTTON(R.layout.browse_li_filter_button) {
            @Override
            RowViewHolder getViewHolder(FilterAdapter adapter, View v) {
                return new ButtonViewHolder(v, adapter);
            }
        },
        SWITCH(R.layout.browse_li_filter_switch) {
            @Override
            RowViewHolder getViewHolder(FilterAdapter adapter, View v) {
                return new SwitchViewHolder(v, adapter);
            }
        };

        private final int layoutRes;
        public final int id;

        /**
         * Linear scan over the five constants that returns null when no constant carries searchId.
         */
        public static FilterRowType getById(int searchId) {
            for (FilterRowType item : values()) {
                if (searchId == item.id) return item;
            }
            return null;
        }

        FilterRowType(final int layoutRes) {
            this.layoutRes = layoutRes;
            // Ids follow declaration order: HEADER 0, ROW 1, SLIDER 2, BUTTON 3, SWITCH 4. An enum
            // constructor may not read the enum's own non-constant static fields, so the counter
            // lives in a nested class.
            id = IdCounter.nextId++;
        }

        abstract RowViewHolder getViewHolder(FilterAdapter adapter, View v);

        private static class IdCounter {
            public static int nextId;
        }
    }

    abstract static class RowViewHolder extends BaseViewHolder {
        RowViewHolder(View v) {
            super(v);
        }

        /**
         * Called on every rebind, so each implementation sets all of its views and listeners
         * afresh for the given item.
         */
        public abstract void bind(FilterItem item, StoreFilter filterModel);
    }

    private static class HeaderViewHolder extends RowViewHolder {
        TextView titleView;

        HeaderViewHolder(View v) {
            super(v);
        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.rowName);
        }

        @Override
        public void bind(FilterItem item, StoreFilter filterModel) {
            titleView.setText(item.position);
        }
    }

    private static class CheckViewHolder extends RowViewHolder {
        TextView nameView;
        View checkedView;
        private final FilterAdapter adapter;

        CheckViewHolder(View v, FilterAdapter filterAdapter) {
            super(v);
            adapter = filterAdapter;
        }

        @Override
        protected void onInitView() {
            nameView = (TextView) findView(R.id.rowName);
            checkedView = findView(R.id.rowChecked);
        }

        @Override
        public void bind(FilterItem item, StoreFilter filterModel) {
            // Shows filterValue when it has text and falls back to position otherwise. The switch
            // and button rows use the same fallback.
            if (TextUtils.isEmpty(item.filterValue)) {
                nameView.setText(item.position);
            } else {
                nameView.setText(item.filterValue);
            }

            // Visibility is set in both branches because a recycled holder may still show the
            // previous row's check mark.
            if (item.selected) {
                checkedView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.GONE);
            }

            // The listener is rebound each time so it captures this item, not the one a recycled
            // holder last showed.
            itemView.setOnClickListener(v -> adapter.applyFilterValue(item));
        }
    }

    private static class SliderViewHolder extends RowViewHolder {
        TextView nameView;
        TextView valueView;
        SeekBar slider;

        /**
         * The adapter argument is not kept; this row talks only to the filter model.
         */
        SliderViewHolder(View v, FilterAdapter filterAdapter) {
            super(v);
        }

        @Override
        protected void onInitView() {
            nameView = (TextView) findView(R.id.rowName);
            valueView = (TextView) findView(R.id.rowValue);
            slider = (SeekBar) findView(R.id.rowSlider);
            // Progress runs from 0 to 260, so the 250 threshold below leaves the top ten steps as
            // the no-limit zone.
            slider.setMax(260);
        }

        @Override
        public void bind(FilterItem item, StoreFilter filterModel) {
            // Resource id of the unit-specific format string, chosen once per bind and captured by
            // the listener below.
            int unit = DistanceFormatter.usesMetric() ? R.string.distance_limit_km : R.string.distance_limit_mi;

            nameView.setText(item.position);

            // A max-distance filter pins the slider to its end rather than to a stored distance.
            if (filterModel.isMaxDistance()) {
                slider.setProgress(slider.getMax());
                valueView.setText(R.string.distance_no_limit);
            } else {
                // For example, a distance of 40 sets progress 40 and formats 40 with the km or mi
                // string.
                int distance = filterModel.getDistance();
                slider.setProgress(distance);
                valueView.setText(
                        slider.getContext().getResources().getString(unit, distance));
            }

            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // from 250 up the slider snaps to its end and means no distance limit
                    if (progress >= 250) {
                        // For example, dragging to 252 snaps to 260. The callback runs once more
                        // with 260, where setting the same value again changes nothing.
                        seekBar.setProgress(seekBar.getMax());
                        valueView.setText(R.string.distance_no_limit);
                    } else {
                        valueView.setText(
                                seekBar.getContext().getResources().getString(unit, progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    // Only the final position is stored, so dragging does not write the model on
                    // every step, and after a snap this stores 260. The setProgress calls in bind
                    // never reach here, since this fires only for touch.
                    filterModel.setDistance(seekBar.getProgress());
                }
            });
        }
    }

    private static class SwitchViewHolder extends RowViewHolder {
        TextView nameView;
        Switch switchView;
        private final FilterAdapter adapter;

        SwitchViewHolder(View v, FilterAdapter filterAdapter) {
            super(v);
            adapter = filterAdapter;
        }

        @Override
        protected void onInitView() {
            nameView = (TextView) findView(R.id.rowName);
            switchView = (Switch) findView(R.id.rowSwitch);
        }

        @Override
        public void bind(final FilterItem item, StoreFilter filterModel) {
            if (TextUtils.isEmpty(item.filterValue)) {
                nameView.setText(item.position);
            } else {
                nameView.setText(item.filterValue);
            }
            // Cleared first so that setChecked below, on a recycled holder, does not fire the
            // previous item's listener and trigger a rebuild.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(item.selected);
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // applyFilterValue runs while item.selected still holds the old state; the new
                // state is recorded on the item only afterwards.
                adapter.applyFilterValue(item);
                item.selected = isChecked;
            });
            // Tapping anywhere on the row toggles the switch, which goes through the change
            // listener above.
            itemView.setOnClickListener(v -> switchView.setChecked(!switchView.isChecked()));
        }
    }

    private static class ButtonViewHolder extends RowViewHolder {
        Button button;
        private final FilterAdapter adapter;

        ButtonViewHolder(View v, FilterAdapter filterAdapter) {
            super(v);
            adapter = filterAdapter;
        }

        @Override
        protected void onInitView() {
            button = (Button) findView(R.id.rowButton);
        }

        @Override
        public void bind(final FilterItem item, StoreFilter filterModel) {
            if (TextUtils.isEmpty(item.filterValue)) {
                button.setText(item.position);
            } else {
                button.setText(item.filterValue);
            }

            button.setOnClickListener(v -> {
                // A row without a callback renders as a button that does nothing when tapped.
                if (item.callback != null) item.callback.call();
            });
        }
    }
}
