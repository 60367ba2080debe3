/*
 * Asks the server to open a refrigerator and, once that request succeeds, shows a checking dialog
 * while it polls the door state. The first poll that reports an open door closes the dialog and
 * opens the store menu. If the fifth response still shows the door closed, the dialog closes and
 * an error dialog appears. A failed open request shows either a not-logged-in message or a generic
 * open error.
 */
package app.store.status;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.common.helpers.DimenUtils;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.DrawableHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.ViewUtils;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DoorStatusDialog {
    public static void showDoorDialog(FragmentActivity fa, String storeId, String deviceId) {
        // Both are shared with the polling callback: counter counts responses, and flag turns
        // false once the menu opens, so later responses neither reopen it nor show the error.
        AtomicInteger counter = new AtomicInteger(0);
        AtomicBoolean flag = new AtomicBoolean(true);

        Application.getComponent().getStoreApi().openRefrigerator(deviceId).subscribe(response -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fa, R.style.ThemeOverlay_MyMaterialAlertDialogStyle);
            Drawable drawable = DrawableHelper.getThemedDrawable(R.drawable.dialog_background, null);
            builder.setBackground(drawable);

            AlertDialog dialog = builder.setView(ViewUtils.inflateCheckStateView(fa)).show();

            // Runs the door request once, then repeats it up to five times one second apart on the
            // IO scheduler, handling each response on the main thread.
            Application.getComponent().getStoreApi().getRefrigeratorDoorState(deviceId).repeatWhen(observable -> observable
                    .delay(1L, TimeUnit.SECONDS)
                    .take(5))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        counter.getAndIncrement();
                        // A null response or result counts as a closed door.
                        if (res != null && res.result != null && res.result.opened && flag.get()) {
                            dialog.cancel();
                            flag.set(false);
                            ActivityLauncher.openStoreMenu(fa, storeId);
                        } else if (counter.get() == 5 && flag.get()) {
                            // fifth response without an open door
                            dialog.cancel();
                            DialogFactory.createErrorDialog(fa, DimenUtils.getString(R.string.door_close));
                        }
                    }, AppLogger::logException);

        }, error -> {
            // The error is cast to PosErrorContainer; a USER_NOT_LOGGED_IN code gets its own
            // message.
            if (((PosErrorContainer) error).hasError(ErrorCode.USER_NOT_LOGGED_IN)) {
                DialogFactory.createErrorDialog(fa, DimenUtils.getString(R.string.user_not_logged_in));
            } else {
                DialogFactory.createErrorDialog(fa, DimenUtils.getString(R.string.error_refrigerator_open));
            }
        });
    }
}
