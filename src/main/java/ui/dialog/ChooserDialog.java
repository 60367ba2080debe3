/*
 * Dialog fragment that shows a list of OrderListItem options, optionally with a hint line. The
 * factories serialize the items to JSON with Gson into the arguments. onCreateDialog reads them
 * back and fills a CardListAdapter. Item clicks are routed to the confirm listener that the host's
 * provideProfile() returns.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.adapter.CardListAdapter;
import app.order.component.ComponentProvider;
import app.ui.base2.BaseDialogFragment;

import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.common.misc.OrderListItem;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.lang.reflect.Type;
import java.util.List;

public class ChooserDialog extends BaseDialogFragment {

    public static final String TAG = "ChooserDialog";

    /**
     * Argument key for the JSON list of items.
     */
    public static final String ACTIONS_KEY = "actions";

    /**
     * Argument key for the hint string resource; when the key is absent it is read back as -1.
     */
    public static final String HINT_RES_KEY = "hint_res";

    ListView optionsList;

    List<OrderListItem> actions;

    private View hintView;

    private TextView hintSublabel;

    private int hintRes;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public static ChooserDialog newInstance(List<OrderListItem> actions) {
        final Bundle args = new Bundle();
        // Items travel as a JSON string, so only what the shared Gson instance writes and reads
        // back survives the trip into the dialog.
        args.putString(ACTIONS_KEY, JsonUtils.getGson().toJson(actions));
        ChooserDialog dialog = new ChooserDialog ();
        dialog.setArguments(args);
        return dialog;
    }

    public static ChooserDialog newInstanceWithHint(List<OrderListItem> actions, int hintRes) {
        final Bundle args = new Bundle();
        args.putString(ACTIONS_KEY, JsonUtils.getGson().toJson(actions));
        args.putInt(HINT_RES_KEY, hintRes);
        ChooserDialog dialog = new ChooserDialog ();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            String eventJson = arguments.getString(ACTIONS_KEY);
            if (!TextUtils.isEmpty(eventJson)) {
                // The TypeToken keeps the generic element type, so Gson rebuilds OrderListItem
                // objects instead of generic maps.
                Type listType = new TypeToken<List<OrderListItem>>(){}.getType();
                actions = JsonUtils.getGson().fromJson(eventJson,listType);
            }
            // -1 marks "no hint". newInstance never stores this key, so its dialogs always take
            // the GONE branch.
            hintRes = arguments.getInt(HINT_RES_KEY,-1);

        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View layout = getActivity().getLayoutInflater().inflate(R.layout.order_d_chooser, null);

        optionsList = layout.findViewById(R.id.optionsList);
        hintView = layout.findViewById(R.id.hint_v);
        hintSublabel = layout.findViewById(R.id.hint_sublabel);
        CardListAdapter adapter = new CardListAdapter(getActivity(),actions);
        optionsList.setAdapter(adapter);
        if (hintRes != -1) {
            hintView.setVisibility(View.VISIBLE);
            hintSublabel.setText(hintRes);
        } else {
            hintView.setVisibility(View.GONE);
        }
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        optionsList.setOnItemClickListener((parent, view, position, id) -> {
            // The listener is fetched on each click, not when the dialog is created. The click is
            // forwarded with the item position as the which argument. A null listener makes the
            // click do nothing and leaves the dialog open.
            DialogInterface.OnClickListener onClickListener = ((ComponentProvider) getActivity()).provideProfile().getConfirmListener();
            if (onClickListener != null) {
                onClickListener.onClick(dialog, position);
            }
        });
        return dialog;
    }
}
