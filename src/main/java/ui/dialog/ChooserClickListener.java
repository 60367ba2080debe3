/*
 * Dialog click handler that uses which as an index into actions and runs the chosen item's action,
 * passing it the dialog. It then dismisses the dialog; an item with no action just closes it.
 */
package ui.dialog;

import android.content.DialogInterface;

import com.mirotra.customer.core.common.misc.OrderListItem;

import rx.functions.Action1;

import java.util.List;

public class ChooserClickListener implements DialogInterface.OnClickListener {

    List<OrderListItem> actions;


    public ChooserClickListener(List<OrderListItem> actions) {
        this.actions = actions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Action1<DialogInterface> toDo = actions.get(which).getAction();
        if (toDo != null) {
            toDo.call(dialog);
        }
        dialog.dismiss();
    }
}
