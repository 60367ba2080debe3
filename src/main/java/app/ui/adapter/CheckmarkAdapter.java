/*
 * Shows a list of UserProfile titles in which at most one row carries a checkmark icon. setItems
 * replaces the list and picks the checked row by key. A tap calls selectPosition, which refreshes
 * the old and new rows and reports the new position to the listener. The checked row is held as an
 * index in selectedPosition, null when none, so it follows positions rather than keys until
 * setItems runs again.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.store.network.model.UserProfile;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class CheckmarkAdapter extends RecyclerView.Adapter<CheckmarkAdapter.ViewHolder> {

    private Integer selectedPosition;

    private List<UserProfile> items;
    private OnItemSelectedListener listener;

    public CheckmarkAdapter(OnItemSelectedListener listener) {
        this.listener = listener;
        // Stable ids come from getItemId, which hashes each profile key.
        setHasStableIds(true);
    }

    private void selectPosition(int position) {
        // The old row is refreshed first so its icon is hidden on rebind. The listener fires even
        // when the tapped row was already checked.
        if (selectedPosition != null) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onItemSelected(selectedPosition);
        }
    }

    public UserProfile getItem(int position) {
        // Positions past the end give null instead of throwing.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserProfile userProfile = getItem(position);
        if (userProfile != null) {
            holder.title.setText(userProfile.title);
            // selectedPosition is unboxed for ==, so this compares values rather than Integer
            // identity.
            holder.icon.setVisibility(selectedPosition != null && selectedPosition == position ? View.VISIBLE : View.GONE);
            // The position is read at tap time, not captured at bind, so it stays correct if rows
            // shift before the click.
            holder.itemView.setOnClickListener(v -> selectPosition(holder.getAdapterPosition()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.common_li_title_checkmark, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        UserProfile userProfile = getItem(position);
        // -1 is returned when there is no profile at the position.
        return userProfile != null ? userProfile.key.hashCode() : -1;
    }

    static class ViewHolder extends BaseViewHolder {

        TextView title;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitView() {
            // These lookups fill title and icon, which onBindViewHolder uses.
            title = (TextView) findView(R.id.common_li_title);
            icon = (ImageView) findView(R.id.common_li_icon);
        }
    }

    public void setItems(List<UserProfile> items, String selectedKey) {
        this.items = items;

        // Selection is cleared first, so a null or unmatched key leaves no row checked. With keys
        // a, b, c and selectedKey b, selectedPosition becomes 1, and if keys repeat the first
        // match wins. The listener is not called here.
        selectedPosition = null;
        if (selectedKey != null && items != null && !items.isEmpty()) {
            // find selected item
            for (int j = 0; j< items.size(); j++) {
                if (selectedKey.equals(items.get(j).key)) {
                    selectedPosition = j;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }


}
