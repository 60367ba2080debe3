/*
 * Shows a list of addresses in a RecyclerView, with one text row per address formatted by
 * FormatUtils.formatAddress. The adapter keeps the list it was given and optional click and
 * long-click callbacks. Each AddressViewHolder holds a reference back to the adapter and reads
 * those callbacks only when a tap happens, so listeners set after binding still take effect.
 * Default addresses get a different location icon from the others.
 */
package app.ui.address;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.model.Address;
import app.ui.adapter.BaseViewHolder;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action1;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private final Context context;
    /**
     * Holds the caller's list by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<Address> addresses;
    private Action1<Address> clickListener;
    private Action1<Address> longClickListener;

    public AddressAdapter(Context context, List<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        Address address = addresses.get(position);
        holder.bind(address);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_li_address, parent, false);
        return new AddressViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void setOnItemClickListener(Action1<Address> onItemClickListener) {
        clickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(Action1<Address> onItemLongClickListener) {
        longClickListener = onItemLongClickListener;
    }

    static class AddressViewHolder extends BaseViewHolder {

        private final AddressAdapter adapter;
        TextView addressText;

        AddressViewHolder(View itemView, AddressAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            addressText = findView(R.id.address);
        }

        void bind(Address address) {
            addressText.setText(FormatUtils.formatAddress(address));

            // A default address uses ic_location_y as it is; any other address gets ic_location
            // tinted with the primary icon color.
            Drawable drawable = address.isDefault ? adapter.context.getResources().getDrawable(R.drawable.ic_location_y)
                    : DrawableHelper.tintDrawableResource(R.drawable.ic_location, R.color.icon_color_primary);
            addressText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // The listeners are set again on each bind, so they capture the address now shown in
            // this row. A null click listener makes the tap do nothing.
            itemView.setOnClickListener(view -> {
                if (adapter.clickListener != null) {
                    adapter.clickListener.call(address);
                }
            });
            // Consumes the long press only when a listener handled it; returning false lets the
            // view fall back to its default handling.
            itemView.setOnLongClickListener(view -> {
                if (adapter.longClickListener != null) {
                    adapter.longClickListener.call(address);
                    return true;
                }
                return false;
            });
        }
    }
}
