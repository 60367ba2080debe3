/*
 * Adapts a list of OrderListItem entries for a ListView-style widget. It inflates one layout per
 * item view type and fills in an optional tinted icon, a title and an optional subtitle. Observers
 * are kept in a DataSetObservable. The adapter holds the list it was given, not a copy, so the
 * owner must call notifyDataChanged or notifyDataInvalidated after changing that list.
 */
package app.order.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.common.util.DrawableHelper;

import com.mirotra.customer.core.common.misc.OrderListItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class CardListAdapter implements ListAdapter
{
	private final FragmentActivity context;
	private final List<OrderListItem> cards;
	/**
	 * Holds the observers that the list widget registers; the two notify methods broadcast to
	 * them.
	 */
	private final DataSetObservable dataObservable = new DataSetObservable();

	public CardListAdapter( FragmentActivity ctx, List<OrderListItem> cards )
	{
		this.context = ctx;
		this.cards = cards;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	public void notifyDataChanged( )
	{
		dataObservable.notifyChanged();
	}

	public void notifyDataInvalidated( )
	{
		dataObservable.notifyInvalidated();
	}

	/**
	 * Maps an item to the ordinal of its view type enum, which stays below getViewTypeCount
	 * because both come from the same enum.
	 */
	private static int getItemViewType( final OrderListItem order )
	{
		return order.getViewType().ordinal();
	}

	@Override
	public void registerDataSetObserver( DataSetObserver observer )
	{
		dataObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver( DataSetObserver observer )
	{
		dataObservable.unregisterObserver(observer);
	}

	@Override
	public int getCount()
	{
		return cards.size();
	}

	@Override
	public Object getItem( int pos )
	{
		return cards.get(pos);
	}

	@Override
	public long getItemId( int pos )
	{
		// Ids come from the item's hashCode, so equal items get the same id.
		return cards.get(pos).hashCode();
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		final OrderListItem orderListItem = cards.get(position);

		View view = convertView;
		// A layout is inflated only for a fresh row; a recycled convertView is reused as is,
		// relying on the widget to pass back only views of the same item view type.
		if(convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				int viewTypeLayout = orderListItem.getViewType().layoutRes;
				view = inflater.inflate(viewTypeLayout, parent, false);
			}

		// Checkable items get the primary window background and all others get the secondary one.
		int textColorRes = orderListItem.checkable ? R.color.window_background : R.color.window_background_secondary;
		view.setBackgroundResource(textColorRes);

		// The value from getQuantity is used as a drawable resource id: a positive value is tinted
		// and shown, and zero or less hides the icon.
		int typeImageDrawable = orderListItem.getQuantity();
		ImageView imageView = (ImageView) view.findViewById(R.id.row_image);
		if( typeImageDrawable > 0 )
		{
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(DrawableHelper.tintDrawableResource(typeImageDrawable, R.color.icon_color_primary));
		}
		else
		{
			imageView.setVisibility(View.GONE);
		}

		TextView textView = (TextView) view.findViewById(R.id.rowCardName_text);
		textView.setText(orderListItem.getTitle());

		textView = (TextView) view.findViewById(R.id.rowCardNumber_text);
		String subTitle = orderListItem.getSubtitle();
		// An empty or null subtitle sets its text view to GONE, which removes it from the layout
		// instead of leaving a blank line.
		if( TextUtils.isEmpty(subTitle) )
		{
			textView.setVisibility(View.GONE);
		}
		else
		{
			textView.setText(subTitle);
			textView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public int getItemViewType( int position )
	{
		return getItemViewType(cards.get(position));
	}

	@Override
	public int getViewTypeCount()
	{
		return OrderListItem.OrderItemViewType.values().length;
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled( int pos )
	{
		return true;
	}
}
