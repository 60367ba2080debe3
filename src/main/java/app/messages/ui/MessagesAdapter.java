/*
 * Renders paged messages with a single cell type. Each row shows a type label, an optional header,
 * the body and the send date, and tapping a row copies its visible body text to the clipboard with
 * a toast. Ordinary messages get clickable links that ask for confirmation before opening, while
 * promo-code messages show a formatted code in place of their text.
 */
package app.messages.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.DialogFactory;
import app.common.util.FormatUtils;
import app.common.util.ToastUtils;
import app.common.util.UrlLinkMovementMethod;
import app.ui.base.BaseActivity;
import app.ui.cells.Cell;
import app.ui.cells.PagingCellAdapter;

import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;

import com.mirotra.customer.core.messages.network.model.Message;
import com.mirotra.customer.core.messages.network.model.MessageType;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MessagesAdapter extends PagingCellAdapter<Message> {
	private final static String TAG = "MessagesAdapter";

	/**
	 * Items are matched by text alone, but their contents count as equal only for the same
	 * instance, so a fresh Message object with unchanged text is still rebound.
	 */
	public static final DiffUtil.ItemCallback<Message> DIFF_CALLBACK = new DiffUtil.ItemCallback<Message>() {
		@Override
		public boolean areItemsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
			return Objects.equals(oldItem.getText(), newItem.getText());
		}

		@SuppressLint("DiffUtilEquals")
		@Override
		public boolean areContentsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
			return oldItem == newItem;
		}
	};

	/**
	 * The activity supplies the clipboard service, the toasts and the URL opening for every
	 * holder.
	 */
	private final BaseActivity context;

	public MessagesAdapter(BaseActivity context) {
		super(DIFF_CALLBACK, null);
		this.context = context;
	}

	@Override
	protected List<Cell> createCells() {
		// Only one cell is registered, so every item goes through MessageDelegate.
		return Collections.singletonList(new MessageDelegate(this));
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	private class MessageDelegate extends Cell<Message, MessageViewHolder> {
		MessagesAdapter adapter;

		public MessageDelegate(MessagesAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public boolean matchesItem(int position, @NonNull Object item) {
			return item instanceof Message;
		}

		@Override
		public void bindViewHolder(@NonNull MessageViewHolder viewHolder, Message item) {
			viewHolder.bind(item);
		}

		@Override
		public int getLayoutId() {
			return R.layout.message_li;
		}

		@Override
		public MessageViewHolder createViewHolder(ViewGroup parent) {
			return new MessageViewHolder(inflateView(parent), adapter);
		}

		@Override
		public int getViewType() {
			// Reusing the layout id as the view type keeps it unique without a separate constant.
			return R.layout.message_li;
		}
	}

	private static class MessageViewHolder extends RecyclerView.ViewHolder {
		private final TextView headerView;
		private final TextView textView;
		private final TextView dateView;
		private final TextView typeView;
		private final MessagesAdapter adapter;

		public MessageViewHolder(View itemView, MessagesAdapter adapter) {
			super(itemView);

			headerView = itemView.findViewById(R.id.message_header);
			textView = itemView.findViewById(R.id.message_text);
			dateView = itemView.findViewById(R.id.message_date);
			typeView = itemView.findViewById(R.id.message_type);

			this.adapter = adapter;

			itemView.setOnClickListener(view -> {
				ClipboardManager clipboard = (ClipboardManager) this.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is what is displayed, so for a promo message it is the formatted
				// code text rather than message.text.
				ClipData clip = ClipData.newPlainText("", textView.getText().toString());
				clipboard.setPrimaryClip(clip);
				ToastUtils.showShortToastText(this.adapter.context, DimenUtils.format(R.string.msg_copy_to_clipboard, textView.getText().toString()));
			});
		}

		public void bind(Message message) {
			// A null message blanks all four texts so a recycled row shows nothing stale; the
			// header visibility is left as it was.
			if (message == null) {
				headerView.setText(null);
				textView.setText(null);
				dateView.setText(null);
				typeView.setText(null);

				return;
			}

			MessageType type = message.type;
			// An unknown type gets a generic label, no header, and plain text without links.
			if (type == null) {
				typeView.setText(R.string.message_type_unknown);
				headerView.setVisibility(View.GONE);
				textView.setText(message.text);
			} else {
				typeView.setText(message.type.nameRes);
				// Promo types are recognized by filterValue, and only when at least one promo code
				// exists; only the first code is shown. Example: a daysOfValidity of 7 selects the
				// with-days format, and null selects the shorter one.
				if (message.type.filterValue == MessageType.PROMOCODE.filterValue && !CollectionUtils.isEmptyList(message.promoCodes)) {
					String promoCode = message.promoCodes.get(0).promoCode;
					Integer days = message.promoCodes.get(0).daysOfValidity;

					headerView.setVisibility(View.VISIBLE);
					headerView.setText(R.string.promo_filter_title);
					textView.setText(days == null
							? DimenUtils.format(R.string.msg_promo_code_text_wo_days, promoCode)
							: DimenUtils.format(R.string.msg_promo_code_text_with_days, promoCode, days));
				} else {
					// The subject is shown only when it is non-empty and differs from the body, so
					// a subject equal to the text is not repeated.
					if (!CollectionUtils.isNullOrEmpty(message.subject) && !message.subject.equals(message.text)) {
						headerView.setVisibility(View.VISIBLE);
						headerView.setText(message.subject);
					} else {
						headerView.setVisibility(View.GONE);
					}

					textView.setText(message.text);
					Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
					// Tapping a linked URL first shows a confirm dialog, and the URL opens only on
					// confirmation.
					UrlLinkMovementMethod.UrlClickListener urlClickListener = url -> {
						DialogFactory.showConfirmDialog(itemView.getContext(),
								DimenUtils.format(R.string.confirm_go_to_url, url),
								() -> ActivityLauncher.openUrl(adapter.context, url), null);
						return true;
					};
					textView.setMovementMethod(new UrlLinkMovementMethod(urlClickListener));
				}
			}
			// The date is set for every non-null message, whichever branch ran.
			dateView.setText(FormatUtils.formatDateLocal(message.sent));
		}
	}
}
