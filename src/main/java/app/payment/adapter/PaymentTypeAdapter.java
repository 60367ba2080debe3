/*
 * Shows payment instruments in a RecyclerView, drawing online instruments in a promoted layout and
 * the rest in the plain one. The constructor wraps each instrument in a PaymentItem tagged with a
 * view type. getItemViewType reports that type's id, onCreateViewHolder maps the id back to the
 * enum to pick the layout and holder, and bind fills the row. Holders read the click and
 * long-click listeners from the adapter at tap time, so listeners set after binding still take
 * effect.
 */
package app.payment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.DrawableHelper;
import app.payment.model.PaymentInstrument;
import app.ui.adapter.BaseViewHolder;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.PaymentItemViewHolder> {

    private List<PaymentItem> items;
    /**
     * Package-visible because the nested holders read it when a row is tapped; while it is null,
     * taps do nothing.
     */
    Action1<PaymentInstrument> clickListener;
    private Action1<PaymentInstrument> longClickListener;
    private final Context context;

    /**
     * The item list is built once here into a new list, so later changes to the given list do not
     * show up.
     */
    public PaymentTypeAdapter(List<PaymentInstrument> payments, Context context) {
        items = buildItems(payments);
        this.context = context;
    }

    private List<PaymentItem> buildItems(List<PaymentInstrument> payments) {
        List<PaymentItem> result = new ArrayList<>();
        for (PaymentInstrument payment : payments) {
            // Online instruments go to the promoted layout and every other instrument to the plain
            // one.
            if (payment.isOnline()) {
                result.add(new PaymentItem(payment, PaymentViewType.PROMOTED_PAYMENT_TYPE));
            } else {
                result.add(new PaymentItem(payment, PaymentViewType.PAYMENT_TYPE));
            }

        }
        return result;
    }

    @Override
    public void onBindViewHolder(PaymentItemViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public PaymentItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeId) {
        // Maps the id from getItemViewType back to its enum constant, which supplies both the
        // layout to inflate and the holder class that binds it.
        PaymentViewType type = PaymentViewType.getById(typeId);

        View parentView = LayoutInflater.from(viewGroup.getContext())
                .inflate(type.layoutRes, viewGroup, false);

        return type.getViewHolder(parentView, this);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.id;
    }

    public void setClickListener(Action1<PaymentInstrument> listener) {
        clickListener = listener;
    }

    public void setLongClickListener(Action1<PaymentInstrument> longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Each constant pairs a row layout with its holder. The id handed to RecyclerView is assigned
     * in declaration order, so PAYMENT_TYPE gets 0 and PROMOTED_PAYMENT_TYPE gets 1.
     */
    enum PaymentViewType {
        PAYMENT_TYPE(R.layout.order_li_type_chooser) {
            @Override
            public PaymentItemViewHolder getViewHolder(View itemView , PaymentTypeAdapter adapter) {
                return new PaymentViewHolder(itemView , adapter);
            }
        },

        PROMOTED_PAYMENT_TYPE(R.layout.order_li_payment_promoted) {
            @Override
            public PaymentItemViewHolder getViewHolder(View itemView , PaymentTypeAdapter adapter) {
                return new PromotedPaymentViewHolder(itemView , adapter);
            }
        };

        public abstract PaymentItemViewHolder getViewHolder(View itemView , PaymentTypeAdapter adapter);


        /**
         * Linear search over the constants; returns null when no constant has the given id.
         */
        public static PaymentViewType getById(int id) {
            PaymentViewType[] types = values();

            for (PaymentViewType type : types) {
                if (id == type.id) {
                    return type;
                }
            }
            return null;
        }

        public final int layoutRes;
        public final int id;

        PaymentViewType(int layoutRes) {
            this.layoutRes = layoutRes;
            // The counter lives in a nested class because an enum constructor may not read the
            // enum's own non-constant static fields, which are set only after the constants. The
            // nested class is initialised on first use, before the first constant finishes
            // building.
            id = IdGenerator.nextId++;
        }

        private static class IdGenerator {
            public static int nextId;
        }
    }


    /**
     * Pairs an instrument with the row kind that buildItems chose for it.
     */
    private static class PaymentItem {
        public final PaymentInstrument payment;
        public final PaymentViewType type;

        public PaymentItem(PaymentInstrument payment, PaymentViewType type) {
            this.payment = payment;
            this.type = type;
        }
    }

    static class PaymentViewHolder extends PaymentItemViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView details;
        private View selectableRow;
        private final PaymentTypeAdapter adapter;

        PaymentViewHolder(View itemView , PaymentTypeAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.icon);
            title = (TextView) findView(R.id.title);
            details = (TextView) findView(R.id.details);
            selectableRow = findView(R.id.selectableRow);
        }

        @Override
        public void bind(PaymentItem item) {

            title.setText(item.payment.getDisplayName(itemView.getContext()));
            details.setText(item.payment.getPayLabel(itemView.getContext()));

            int icRes = item.payment.getIconRes();
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(icRes, R.color.icon_color_primary));

            // Unlike the promoted row, the plain row always gets the rounded background, built
            // through the adapter's context.
            icon.setBackground(DrawableHelper.tintDrawableFromAttr( adapter.context , R.drawable.rounded_icon, 0));

            // Listeners are reassigned on every bind, so a recycled row always reports the
            // instrument it shows now.
            selectableRow.setOnClickListener(v -> {
                if (adapter.clickListener != null) {
                    adapter.clickListener.call(item.payment);
                }
            });

            // The long press is consumed only when a long-click listener is set; returning false
            // otherwise lets the view fall back to its normal handling.
            selectableRow.setOnLongClickListener(v -> {
                if(adapter.longClickListener != null) {
                    adapter.longClickListener.call(item.payment);
                    return true;
                }
                return false;
            });
        }
    }

    static class PromotedPaymentViewHolder extends PaymentItemViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView details;
        private View selectableRow;
        private final PaymentTypeAdapter adapter;

        PromotedPaymentViewHolder(View itemView ,  PaymentTypeAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.icon);
            title = (TextView) findView(R.id.title);
            details = (TextView) findView(R.id.details);
            selectableRow = findView(R.id.selectableRow);
        }

        @Override
        public void bind(PaymentItem item) {

            title.setText(item.payment.getDisplayName(itemView.getContext()));
            details.setText(item.payment.getPayLabel(itemView.getContext()));

            int icRes = item.payment.getIconRes();

            icon.setImageDrawable(DrawableHelper.tintDrawableResource(icRes, R.color.icon_color_primary));

            // With an alias, the untinted icon resource replaces the tinted drawable set just
            // above and no rounded background is added. Without an alias, the tinted icon stays
            // and an accent-tinted rounded background is added.
            if(!TextUtils.isEmpty(item.payment.alias)) {
                icon.setImageResource(icRes);
            } else {
                icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            }

            selectableRow.setOnClickListener(v -> {
                if (adapter.clickListener != null) {
                    adapter.clickListener.call(item.payment);
                }
            });

            selectableRow.setOnLongClickListener(v -> {
                if(adapter.longClickListener != null) {
                    adapter.longClickListener.call(item.payment);
                    return true;
                }
                return false;
            });
        }
    }


    /**
     * Common base that lets onBindViewHolder bind either row kind through a single bind call.
     */
    abstract static class PaymentItemViewHolder extends BaseViewHolder {
        public PaymentItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(PaymentItem item);
    }
}
