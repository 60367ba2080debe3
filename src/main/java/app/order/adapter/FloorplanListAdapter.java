/*
 * Shows each floor plan as a card with its name, a table count and a small FloorplanView preview,
 * and reports taps on a card to an optional listener. The selected table id and a map of
 * reservations keyed by floor plan id are fixed at construction and applied to every bound
 * preview.
 */
package app.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;

import com.mirotra.customer.core.common.network.Floorplan;
import com.mirotra.customer.core.common.views.floorplan.FloorplanView;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action1;

import java.util.List;
import java.util.Map;

public class FloorplanListAdapter extends RecyclerView.Adapter<FloorplanListAdapter.FloorplanViewHolder> {
    private Context context;
    private List<Floorplan> floorplans;
    private String selectedTableId;
    /**
     * Read when a card is tapped, not when it is bound, so setting it after binding still takes
     * effect; while it is null, taps do nothing.
     */
    private Action1<Floorplan> listener;
    private Map<String, List<ReservationDto>> tablesByFloorplan;

    public FloorplanListAdapter(Context context, List<Floorplan> floorplans, String nummer, Map<String, List<ReservationDto>> tablesByFloorplan) {
        this.context = context;
        this.floorplans = floorplans;
        this.selectedTableId = nummer;
        this.tablesByFloorplan = tablesByFloorplan;
    }


    @Override
    public FloorplanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View floorplanView = LayoutInflater.from(context).inflate(R.layout.order_li_floorplan, parent, false);
        FloorplanViewHolder floorplanViewHolder = new FloorplanViewHolder(floorplanView);
        return floorplanViewHolder;
    }

    @Override
    public void onBindViewHolder(FloorplanViewHolder holder, int position) {
        Floorplan floorplan = floorplans.get(position);
        holder.nameText.setText(floorplan.name);
        // A floor plan with a null table list counts as 0 tables.
        holder.tablesText.setText(context.getString(R.string.total_tables_number_template, floorplan.tables != null ? floorplan.tables.size() : 0));
        // Table numbers are hidden in these previews.
        holder.floorplanView.setShowTableNumbers(false);
        // Reservations are looked up by the floor plan's id; a null map or a missing id passes
        // null to the preview.
        holder.floorplanView.setFloorplan(floorplan, null, this.tablesByFloorplan != null ? tablesByFloorplan.get(floorplan.id) : null);
        // Every preview gets the same selected table id from the constructor.
        holder.floorplanView.setSelectedTableId(selectedTableId);
        // The lambda captures this row's floorplan, so a recycled holder reports the plan from its
        // latest bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.call(floorplan);
            }
        });
    }

    public void setListener(Action1<Floorplan> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return floorplans.size();
    }

    static class FloorplanViewHolder extends BaseViewHolder {

        FloorplanView floorplanView;
        TextView nameText, tablesText;

        FloorplanViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onInitView() {
            floorplanView = (FloorplanView) findView(R.id.floorplan);
            nameText = (TextView) findView(R.id.floorplan_name);
            tablesText = (TextView) findView(R.id.floorplan_tables);
        }
    }
}
