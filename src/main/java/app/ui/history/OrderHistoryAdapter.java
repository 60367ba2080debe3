/*
 * Shows order history in a RecyclerView as one flat list of date headers, order rows and an
 * optional trailing loader row. Each batch of orders is sorted newest first and walked once,
 * inserting a header whenever an order's date label differs from the previous one. The constructor
 * and replaceItems start from an empty label, while appendItems continues from the last order row,
 * so a page that carries on the same date adds no second header. setLoaderVisible and setError
 * drive the loader row, which shows either a spinner or a retry button wired to the retry
 * callback, and ItemType maps each row kind to its layout and view holder.
 */
package app.ui.history;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.util.ThemeAttributes;
import app.ui.adapter.BaseViewHolder;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action0;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
	private final Context context;
	/**
	 * Not final, because replaceItems swaps in a new list.
	 */
	private List<ListItem> items;

	private final OrderClickListener listener;
	private final Action0 retryCallback;

	/**
	 * Read by LoaderViewHolder when binding, so a change only shows once the loader row is
	 * rebound, as setError does.
	 */
	private boolean hasError;

	public OrderHistoryAdapter(Context context, List<OrderDto> items, OrderClickListener listener, Action0 retry) {
		this.context = context;
		this.listener = listener;
		this.retryCallback = retry;
		this.items = new ArrayList<>();

		// Sorts the caller's list in place, newest first by creation date. Labels Today, Today,
		// Yesterday give the rows: header Today, order, order, header Yesterday, order.
		Collections.sort(items, (o1, o2) -> o2.getDateCreated().compareTo(o1.getDateCreated()));

		String dateLabel = "";
		for (final OrderDto dto : items) {
			if (!dto.getDateLabel().equals(dateLabel)) {
				dateLabel = dto.getDateLabel();
				this.items.add(new ListItem(dateLabel));
			}
			this.items.add(new ListItem(dto));
		}
	}

	/**
	 * Rebinds only the last row, and only when it is the loader, so its spinner or error view
	 * follows hasError.
	 */
	private void notifyLoaderChanged() {
		if (items.get(items.size()-1).type == ItemType.LOADER) {
			notifyItemChanged(items.size()-1);
		}
	}

	public void appendItems(List<OrderDto> items) {
		Collections.sort(items, (o1, o2) -> o2.getDateCreated().compareTo(o1.getDateCreated()));

		List<ListItem> listItems = new ArrayList<>();
		// Continues from the last row's order label. A header or loader as the last row gives "",
		// so the first appended order then opens a new header. If the last order is labeled Today
		// and the page holds Today, Yesterday, the rows added are: order, header Yesterday, order.
		String dateLabel = this.items.isEmpty() ? "" : this.items.get(getItemCount() - 1).order == null ? "" : this.items.get(getItemCount() - 1).order.getDateLabel();
		for (final OrderDto dto : items) {
			if (!dto.getDateLabel().equals(dateLabel)) {
				dateLabel = dto.getDateLabel();
				listItems.add(new ListItem(dateLabel));
			}
			listItems.add(new ListItem(dto));
		}
		// The position is captured before adding, so the insert notification covers exactly the
		// new rows.
		final int pos = getItemCount();
		this.items.addAll(listItems);
		notifyItemRangeInserted(pos, listItems.size());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(final int position) {
		return items.get(position).type.id;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.bind(items.get(position), position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		final ItemType type = ItemType.getById(viewType);
		return type.getViewHolder(LayoutInflater.from(context).inflate(type.layoutId, parent, false), this);
	}

	public void replaceItems(List<OrderDto> items) {
		Collections.sort(items, (o1, o2) -> o2.getDateCreated().compareTo(o1.getDateCreated()));

		List<ListItem> listItems = new ArrayList<>();
		// the new list replaces everything, so it always starts with its own header
		String dateLabel = "";
		for (final OrderDto dto : items) {
			if (!dto.getDateLabel().equals(dateLabel)) {
				dateLabel = dto.getDateLabel();
				listItems.add(new ListItem(dateLabel));
			}
			listItems.add(new ListItem(dto));
		}
		// Every old row, the loader included, is reported removed, and then the whole new list is
		// reported inserted.
		final int cnt = getItemCount();
		this.items = listItems;
		notifyItemRangeRemoved(0, cnt);
		notifyItemRangeInserted(0, this.items.size());
	}

	/**
	 * Only a real change triggers the loader rebind.
	 */
	public void setError(boolean hasError) {
		if (this.hasError != hasError) {
			this.hasError = hasError;
			notifyLoaderChanged();
		}
	}

	/**
	 * Ignored on an empty list, so a loader never appears alone. At most one loader is kept, and
	 * it is always the last row.
	 */
	public void setLoaderVisible(boolean isVisible) {
		if (items.size() <= 0) {
			return;
		}

		if (isVisible && items.get(items.size() - 1).type != ItemType.LOADER) {
			items.add(new ListItem());
			notifyItemInserted(items.size() - 1);
		} else if (!isVisible) {
			final int position = items.size() - 1;
			final ListItem last = items.get(position);
			if (last.type == ItemType.LOADER) {
				items.remove(last);
				notifyItemRemoved(position);
			}
		}
	}

	/**
	 * Row kinds. Each constant's id is used as its view type, and its layoutId is inflated in
	 * onCreateViewHolder.
	 */
	enum ItemType {
		HEADER(R.layout.history_li_section) {
			@Override
			public ViewHolder getViewHolder(View item, OrderHistoryAdapter adapter) {
				return new HeaderViewHolder(item);
			}
		},
		/**
		 * The order row layout is read from the application component when the enum class
		 * initializes, so the component must exist by the first use of ItemType.
		 */
		ORDER(Application.getComponent().getOrderRowLayout().getLayoutRes()) {
			@Override
			public ViewHolder getViewHolder(View item, OrderHistoryAdapter adapter) {
				return new OrderViewHolder(item, adapter);
			}
		},
		LOADER(R.layout.loading_li) {
			@Override
			public ViewHolder getViewHolder(View item, OrderHistoryAdapter adapter) {
				return new LoaderViewHolder(item, adapter);
			}
		};

		public final int layoutId;
		/**
		 * Assigned in declaration order: HEADER 0, ORDER 1, LOADER 2.
		 */
		public int id;

		/**
		 * Linear search that returns null for an id no constant holds.
		 */
		public static ItemType getById(int id) {
			for (ItemType type : ItemType.values()) {
				if (id == type.id) {
					return type;
				}
			}
			return null;
		}

		ItemType(int layoutId) {
			this.layoutId = layoutId;
			this.id = IdCounter.next++;
		}

		/**
		 * The counter lives in a holder because an enum constructor may not read the enum's own
		 * non-constant static fields. The nested field starts at 0 before the first constant is
		 * built.
		 */
		private static class IdCounter {
			public static int next;
		}

		public abstract ViewHolder getViewHolder(View item, OrderHistoryAdapter adapter);
	}

	/**
	 * One row: an order row sets only order, a header sets only header, and the no-argument form
	 * makes a loader with neither.
	 */
	private static class ListItem {
		final ItemType type;
		String header;
		OrderDto order;

		ListItem(OrderDto item) {
			this.order = item;
			type = ItemType.ORDER;
		}

		ListItem(String header) {
			this.header = header;
			type = ItemType.HEADER;
		}

		ListItem() {
			type = ItemType.LOADER;
		}
	}

	/**
	 * Receives the order id, the store id and the order number of the tapped row.
	 */
	public interface OrderClickListener {
		void onOrderClick(String orderId, String storeId, Long orderNumber);
	}

	private static class HeaderViewHolder extends ViewHolder {
		public TextView headerText;
		public View spacer;

		HeaderViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void onInitView() {
			headerText = findView(R.id.historySectionHeader);
			spacer = findView(R.id.historySectionSpacer);
		}

		@Override
		public void bind(ListItem item, int position) {
			headerText.setText(item.header);
			// The spacer is hidden only for a header at position 0, so the list does not start
			// with a gap.
			spacer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}
	}

	private static class LoaderViewHolder extends ViewHolder {
		private final OrderHistoryAdapter adapter;
		private View loadingView;
		private View errorView;

		LoaderViewHolder(View itemView, OrderHistoryAdapter adapter) {
			super(itemView);
			this.adapter = adapter;
		}

		@Override
		protected void onInitView() {
			loadingView = findView(R.id.loading_ui);
			errorView = findView(R.id.loading_error);
			// The retry button calls the adapter's retry callback; what gets reloaded is up to the
			// caller.
			setClickListenerById(R.id.pagination_tryAgain, v -> adapter.retryCallback.call());
		}

		@Override
		public void bind(ListItem item, int position) {
			if (adapter.hasError) {
				// INVISIBLE rather than GONE keeps the row's height the same in both states.
				loadingView.setVisibility(View.INVISIBLE);
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	private static class OrderViewHolder extends ViewHolder {
		private final OrderHistoryAdapter adapter;
		TextView orderNumber;
		TextView status;
		TextView address;
		TextView storeName;
		ImageView icon;
		TextView iconPlaceholder;

		OrderViewHolder(View itemView, OrderHistoryAdapter adapter) {
			super(itemView);
			this.adapter = adapter;
		}

		@Override
		protected void onInitView() {
			orderNumber = findView(R.id.history_orderNumber);
			status = findView(R.id.orderStatus);
			address = findView(R.id.history_address);
			storeName = findView(R.id.history_storeName);
			icon = findView(R.id.history_icon);
			iconPlaceholder = findView(R.id.history_iconPlaceholder);
		}

		@Override
		public void bind(ListItem item, int position) {

			OrderDto order = item.order;
			final Store store = order.store;
			// An order without a store is shown as a blank row.
			if (store != null) {
				storeName.setText(store.name);
				// The number line reads: order-number prefix, number, price formatted for the
				// store, then the payment status. Any status other than PAID is colored with
				// text_closed.
				CharSequence numberAndPrice = adapter.context.getString(R.string.slash_order_number) + order.number + " / " + FormatUtils.formatPriceForStore(order.amount, order.store) + " / ";

				SpannableString payment = new SpannableString(adapter.context.getString(order.paymentStatus.nameRes));
				if (order.paymentStatus != OrderDto.PaymentStatus.PAID) {
					payment.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(adapter.context.getResources(), R.color.text_closed, null)), 0, payment.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}

				numberAndPrice = TextUtils.concat(numberAndPrice, payment);
				orderNumber.setText(numberAndPrice);

				address.setText(FormatUtils.formatStoreAddress(order.store.address));

				CharSequence statusText = "";
				if (order.orderStatus != null) {
					statusText = TextUtils.concat(statusText, adapter.context.getString(order.orderStatus.getNameRes()));
					status.setCompoundDrawablesWithIntrinsicBounds(order.orderStatus.getIconResColored(), 0, 0, 0);
				}

				// The status line holds the status name, then a spent badge on the primary dark
				// color and an earned badge on the accent color, each only when its count is above
				// zero, then the points label once if either badge shows. For example, 5 spent and
				// 0 earned gives: name, two spaces, spent badge, space, label.
				boolean hasPoints = false;
				if (order.pointsSpent != null && order.pointsSpent > 0) {
					hasPoints = true;
					final CharSequence labelText = adapter.context.getString(R.string.points_spent_history, order.pointsSpent);

					SpannableString spentSpan = new SpannableString(labelText);
					spentSpan.setSpan(new BackgroundColorSpan(ThemeAttributes.getThemeColor(adapter.context, androidx.appcompat.R.attr.colorPrimaryDark)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					statusText = TextUtils.concat(statusText, "  ", spentSpan);
				}
				if (order.pointsEarned != null && order.pointsEarned > 0) {
					hasPoints = true;
					final CharSequence labelText = adapter.context.getString(R.string.points_earned_history, order.pointsEarned);

					SpannableString earnedSpan = new SpannableString(labelText);
					earnedSpan.setSpan(new BackgroundColorSpan(ThemeAttributes.getThemeColor(adapter.context, androidx.appcompat.R.attr.colorAccent)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					statusText = TextUtils.concat(statusText, " ", earnedSpan);
				}
				if (hasPoints) {
					statusText = TextUtils.concat(statusText, " ", adapter.context.getString(R.string.points_history_label));
				}

				status.setText(statusText);

				// The listener is set again on every bind, so a recycled row never keeps another
				// order's target.
				itemView.setOnClickListener(view -> adapter.listener.onOrderClick(order.orderId, order.store.storeId, order.number));

				// Both views are checked for null, so a row layout may leave them out; the
				// placeholder shows the store name's first character.
				if (iconPlaceholder != null) {
					iconPlaceholder.setText(order.store.name.substring(0, 1));
				}

				if (icon != null) {
					if (order.store.tenant.image == null || order.store.tenant.image.imageId == null) {
						// The pending load is cancelled and the image cleared so that a recycled row
						// does not keep another store's icon.
						ImageLoader.getPicasso().cancelRequest(icon);
						icon.setImageDrawable(null);
					} else {
						// Loads the image cropped at size 70 with transparent placeholder and
						// error drawables, handing the placeholder view to PlaceholderTarget.
						final RequestCreator creator = ImageLoader.loadCropped(order.store.tenant.image.imageId, 70, true);
						creator.placeholder(R.color.transparent);
						creator.error(R.color.transparent);
						creator.into(icon, new PlaceholderTarget(iconPlaceholder));
					}
				}
			} else {
				// Every field, the drawable and the click listener are cleared, so a recycled row
				// shows nothing from a previous order.
				storeName.setText(null);
				orderNumber.setText(null);
				address.setText(null);
				status.setText(null);
				status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				itemView.setOnClickListener(null);
				if (iconPlaceholder != null) {
					iconPlaceholder.setText(null);
				}
				if (icon != null) {
					ImageLoader.getPicasso().cancelRequest(icon);
					icon.setImageDrawable(null);
				}
			}
		}
	}

	/**
	 * Base for the header, loader and order holders; bind receives the row and its adapter
	 * position, which HeaderViewHolder uses for the spacer.
	 */
	abstract static class ViewHolder extends BaseViewHolder {

		ViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(ListItem item, int position);
	}
}
