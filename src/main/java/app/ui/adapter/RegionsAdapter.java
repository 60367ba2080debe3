package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.store.network.model.Region;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;
import java.util.Objects;

/**
 * Single-choice list of regions: the selected region's row shows its checkmark icon.
 */
public class RegionsAdapter extends RecyclerView.Adapter<RegionsAdapter.ViewHolder> {

    private Integer selectedPosition;

    private List<Region> regions;
    private OnItemSelectedListener listener;

    public RegionsAdapter(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void selectPosition(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (selectedPosition != null) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onItemSelected(selectedPosition);
        }
    }

    public Region getRegion(int position) {
        if (regions != null && position >= 0 && regions.size() > position) {
            return regions.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Region region = getRegion(position);
        if (region != null) {
            holder.title.setText(region.name);
            holder.icon.setVisibility(selectedPosition != null && selectedPosition == position ? View.VISIBLE : View.GONE);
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
        return regions != null ? regions.size() : 0;
    }

    static class ViewHolder extends BaseViewHolder {

        TextView title;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitView() {
            title = (TextView) findView(R.id.common_li_title);
            icon = (ImageView) findView(R.id.common_li_icon);
        }
    }

    /**
     * The selection is found by region id; a null id or no match leaves nothing selected. The
     * listener is not called here.
     */
    public void setRegions(List<Region> regions, String selectedRegionId) {
        this.regions = regions;

        selectedPosition = null;
        if (selectedRegionId != null && regions != null) {
            for (int i = 0; i < regions.size(); i++) {
                if (Objects.equals(selectedRegionId, regions.get(i).id)) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
}
