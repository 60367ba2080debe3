/*
 * Lists tip choices built from a TipsDto and keeps at most one of them selected, shown with a
 * checkmark. Each option's money amount is worked out from the order total at bind time. Tapping a
 * row calls selectTip, which clears the previous option's flag, sets the new one and asks
 * RecyclerView to redraw both rows. getSelectedTip gives the current choice to the caller.
 */
package app.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.model.Currency2;
import app.payment.model.OrderPaymentState;
import app.ui.adapter.BaseViewHolder;

import com.mirotra.customer.core.order.network.dto.TipRequest;
import com.mirotra.customer.core.payment.network.dto.TipsDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipsViewHolder> {

    private Context context;
    private List<OrderPaymentState> tips;
    private final BigDecimal totalAmount;
    private final Currency2 formatter;
    private OrderPaymentState selectedTip;

    public TipsAdapter(TipsDto tipsDto, BigDecimal totalAmount, Currency2 formatter, Context context) {
        this.totalAmount = totalAmount;
        this.formatter = formatter;

        tips = new ArrayList<>();
        // A null DTO gives an empty list; then no tip is selected and getSelectedTip returns null.
        if (tipsDto != null) {
            for (TipRequest tipsValue : tipsDto.tipsValues) {
                tips.add(new OrderPaymentState(tipsValue));

            }
        }

        // The first option starts selected, so a non-empty list always has a choice.
        if (!tips.isEmpty()) {
            selectTip(tips.get(0));
        }

        this.context = context;
    }

    /**
     * The isRecurring flag serves as the selection marker. The old row is cleared first, so at
     * most one option is flagged. Selecting the tip that is already selected clears and then sets
     * the same flag, so it stays selected.
     */
    private void selectTip(OrderPaymentState tip) {

        if (selectedTip != null) {
            selectedTip.isRecurring = false;
            notifyItemChanged(tips.indexOf(selectedTip));
        }

        selectedTip = tip;
        tip.isRecurring = true;
        notifyItemChanged(tips.indexOf(tip));
    }

    public OrderPaymentState getSelectedTip() {
        return selectedTip;
    }

    @Override
    public void onBindViewHolder(TipsViewHolder holder, int position) {
        holder.bind(tips.get(position), formatter, totalAmount);
    }

    @Override
    public TipsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_li_tips, parent, false);

        return new TipsViewHolder(v, this);
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    static class TipsViewHolder extends BaseViewHolder {
        private TextView percentView;
        private TextView amountView;
        private ImageView selectorView;
        private final TipsAdapter adapter;

        public TipsViewHolder(View itemView, TipsAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            percentView = (TextView) findView(R.id.payment_tipsPercentValue);
            amountView = (TextView) findView(R.id.payment_tipsAmount);
            selectorView = (ImageView) findView(R.id.payment_tipsSelector);
        }

        public void bind(OrderPaymentState state, Currency2 formatter, BigDecimal totalAmount) {
            // Rebinding replaces the listener, so a recycled row selects the option it currently
            // shows.
            itemView.setOnClickListener(v -> adapter.selectTip(state));
            percentView.setText(FormatUtils.formatPercentInt(state.amount));

            // The percent is cut to an int before it is applied, so an amount of 12.5 is applied
            // as 12, while the label above is formatted from state.amount itself.
            BigDecimal amount = FormatUtils.applyPercent(totalAmount, BigDecimal.valueOf(state.amount.intValue()));
            amountView.setText(FormatUtils.formatPriceWithCurrency(amount, formatter, true));

            // A selected row gets an accent-tinted rounded background with a checkmark. Other rows
            // get a transparent background and the disabled checkmark.
            if (state.isRecurring) {
                selectorView.setBackground(DrawableHelper.tintDrawableFromAttr( adapter.context , R.drawable.rounded_icon, R.attr.colorAccent));
                selectorView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_checkmark, R.color.icon_color_secondary));

            } else {
                selectorView.setBackgroundColor(adapter.context.getResources().getColor(R.color.transparent));
                selectorView.setImageResource(R.drawable.ic_checkmark_disabled);
            }
        }
    }
}
