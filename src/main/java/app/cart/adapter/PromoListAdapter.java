/*
 * Shows a list of promos as rows with a name and a description, and reports a tapped promo to a
 * filter listener. The adapter keeps the caller's list by reference and reads it at bind time, so
 * the owner must call a notify method after changing it. Every row uses the same layout and holder
 * type.
 */
package app.cart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;

import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

import promo.filter.PromoFilterListener;

public class PromoListAdapter extends RecyclerView.Adapter<PromoListAdapter.PromoBaseViewHolder> {

    private final List<PromoItem> promos;
    private final PromoFilterListener listener;

    public PromoListAdapter(List<PromoItem> promos, PromoFilterListener listener) {
        this.promos = promos;
        this.listener = listener;
    }

    @Override
    public PromoBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_li_promo_short, parent, false);
        // viewType is not consulted because the adapter has only one layout.
        return new PromoViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(PromoBaseViewHolder holder, int position) {
        holder.bind(promos.get(position));
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    static class PromoViewHolder extends PromoBaseViewHolder {

        private final PromoFilterListener listener;

        TextView titleView;
        TextView detailsView;

        PromoViewHolder(View itemView, PromoFilterListener listener) {
            super(itemView);
            this.listener = listener;
        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.store_promoName);
            detailsView = (TextView) findView(R.id.store_promoDetails);
        }

        @Override
        void bind(PromoItem item) {
            // The listener is set again on every bind, so a recycled row reports the promo it now
            // shows rather than the one it first showed.
            itemView.setOnClickListener((v) -> listener.onFilterChanged(item));
            titleView.setText(item.name);
            detailsView.setText(item.description);
        }
    }

    /**
     * Gives onBindViewHolder a bind method to call without knowing the concrete holder.
     */
    abstract static class PromoBaseViewHolder extends BaseViewHolder {
        PromoBaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(PromoItem promo);
    }
}
