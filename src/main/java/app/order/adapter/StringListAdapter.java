/*
 * Shows a list of strings as icon-and-title rows with the subtitle hidden, and reports long
 * presses by position to an optional listener. setItems replaces the list and refreshes every row.
 */
package app.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;
import app.ui.adapter.OnItemLongClickListener;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder>
{
	private List<String> items;
	private OnItemLongClickListener listener;

	public StringListAdapter( OnItemLongClickListener l )
	{
		this.listener = l;

		// Ids come from getItemId, which hashes each string, so equal strings share an id.
		this.setHasStableIds(true);
	}

	private boolean onItemLongClick( int pos )
	{
		if( listener != null )
			{
				listener.onItemLongClick(pos);

			}
		// Always returns true, so the long press counts as consumed with or without a listener.
		return true;
	}

	public String getItem( int position )
	{
		// Returns null for a null list or for a position past its end.
		return (items != null && items.size() > position) ? items.get(position) : null;
	}

	//----------- RecyclerView.Adapter methods (start) --------------

	@Override
	public void onBindViewHolder( StringViewHolder holder, int position )
	{
		String ai = getItem(position);
		if( ai != null )
			{
				holder.titleView.setText( ai );
				// Reads the holder's adapter position at press time, so the reported position
				// follows later moves of the row.
				holder.itemView.setOnLongClickListener(v -> onItemLongClick( holder.getAdapterPosition() ) );

			}
	}

	@Override
	public StringViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View view = LayoutInflater.from( parent.getContext() ).inflate(R.layout.common_li_icon_title_subtitle, parent, false);
		return new StringViewHolder( view );
	}

	@Override
	public int getItemCount()
	{
		return ( items != null ) ? items.size() : 0;
	}

	@Override
	public long getItemId( int position )
	{
		String item = getItem(position);
		// A missing item gets -1.
		return item != null ? (long) item.hashCode() : -1L;
	}

	//----------- RecyclerView.Adapter methods (end)  --------------

	public void setItems( List<String> list )
	{
		items = list;
		notifyDataSetChanged();
	}

	static class StringViewHolder extends BaseViewHolder
	{
		TextView titleView;
		ImageView iconView;

		StringViewHolder( View view )
		{
			super(view);
		}

		@Override
		protected void onInitView()
		{
			titleView = (TextView) findView(android.R.id.title);
			( (TextView) findView( android.R.id.text1 )).setVisibility(View.GONE);
			iconView = (ImageView) findView(android.R.id.icon);
			iconView.setImageResource( R.drawable.ic_promocode );
		}
	}
}
