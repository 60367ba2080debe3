/*
 * Scans a QR code when the image is tapped and parses it as a store link; a code with a device id
 * and token triggers a door-state lookup for that device, and on success opens DoorStatusDialog.
 * Codes that cannot be parsed or lack either field, and failed lookups, each show their own error
 * dialog. Cancel goes to the main screen, on the home screen or browse tab as the settings say,
 * when the user is logged in, and to authentication otherwise. Users who are not logged in are
 * also sent to authentication as soon as the view is created.
 */
package app.onboarding.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.utils.ApiLocator;
import app.common.util.DialogFactory;
import app.common.util.ActivityLauncher;
import app.common.util.AppSettings;
import app.menu.model.QrPayload;
import app.model.NavDrawerItem;
import app.store.status.DoorStatusDialog;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.auth.AuthManager;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.barcode.BarcodeScanner;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RefrigeratorQrFragment extends BaseFragment {

    private BarcodeScanner scanner;

    private static final String TAG = "ChoosingRefrigeratorFragment";

    public static RefrigeratorQrFragment newInstance() {

        final RefrigeratorQrFragment f = new RefrigeratorQrFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.scanner_page);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The scanner only exists after the first tap; it is reset when the fragment resumes, such
        // as on return from scanning.
        if (scanner != null) {
            scanner.resetScanner();
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean handlesBackPress() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageQr = view.findViewById(R.id.image_qr);
        TextView textViewTitle = view.findViewById(R.id.text_tap_qr);
        ImageView cancelButton = view.findViewById(R.id.cancel_btn);

        textViewTitle.setText(R.string.tap_refrigerator_code);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            imageQr.setTooltipText(getString(R.string.tap_refrigerator_code));
        }

        // Runs for each scanned code and emits TRUE in every branch, whether the code was accepted
        // or rejected.
        Func1<String, Single<Boolean>> callback = code -> Single.fromCallable(() -> {

            QrPayload payload = ApiLocator.parseStoreLink(code);
            // Both a device id and a token are required, since the door dialog needs both.
            if (payload == null || payload.deviceId == null || payload.token == null) {

                DialogFactory.createErrorDialog(requireActivity(), getString(R.string.wrong_qr));
                return Boolean.TRUE;
            }

            // The door dialog opens only once the device lookup succeeds; a failed lookup shows
            // its own error instead. The lookup ends with the view.
            transform(Application.getComponent().getStoreApi().getRefrigeratorDoorState(payload.deviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(__ -> DoorStatusDialog.showDoorDialog(getActivity(), payload.deviceId, payload.token),
                            throwable -> {
                                DialogFactory.createErrorDialog(
                                        requireActivity(), getString(R.string.wrong_qr_vending_device));
                            }));

            return Boolean.TRUE;
        });

        imageQr.setOnClickListener(v -> {
            // A new scanner is built on each tap and kept in the field so onResume can reset it.
            scanner = new BarcodeScanner(this, true, 1, callback);
            scanner.launchScanner();
        });

        cancelButton.setOnClickListener(v -> {

            if (AuthManager.isLoggedIn()) {

                // Logged-in users land on the home screen or the browse tab depending on
                // AppSettings.
                if (AppSettings.getShowHomeScreen()) {

                    ActivityLauncher.openMainWithProfile(requireActivity(), NavDrawerItem.HOMESCREEN);
                } else {

                    ActivityLauncher.openMainWithProfile(requireActivity(), NavDrawerItem.BROWSE);
                }
            } else {

                ActivityLauncher.openAuth(requireActivity());
            }
        });

        // Not-logged-in users are sent to authentication right away, and again if they cancel.
        if (!AuthManager.isLoggedIn()) {

            ActivityLauncher.openAuth(getActivity());
        }
    }
}
