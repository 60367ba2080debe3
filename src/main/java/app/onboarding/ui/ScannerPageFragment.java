/*
 * Scans QR codes with the camera and routes the user by their content. Tapping the image calls
 * startScanner, which builds a barcode detector and camera source once and shows the preview
 * surface. The camera starts when the surface is created and permission is held; otherwise
 * permission is requested, and a grant calls startScanner again. A detection is passed to the UI
 * thread, hides the surface and is parsed: a store link opens that store's menu, an alias link
 * searches stores for that alias, and any other code shows an error dialog. Depending on the path,
 * tenant_id and one of qr_store_id or qr_alias are written to Preferences, and the other is
 * removed.
 */
package app.onboarding.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.helpers.CollectionUtils;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.Preferences;
import app.data.store.StoreRepository;
import app.menu.model.FilterResultCallback;
import app.model.NavDrawerItem;
import app.ui.base2.BaseFragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.StoreBase;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.io.IOException;

public class ScannerPageFragment extends BaseFragment {

    private static final String TAG = "ScannerPageFragment";

    SurfaceView surfaceView;
    TextView statusText;
    /**
     * Null until the first startScanner call and again after onDestroyView; startScanner uses this
     * to decide whether to build a new one.
     */
    private CameraSource cameraSource;
    private final StoreRepository storeRepository = Application.getComponent().getStoreRepository();
    /**
     * Last decoded value; it is empty until a code is read.
     */
    String str_barcode = "";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public static ScannerPageFragment newInstance() {
        ScannerPageFragment fragment = new ScannerPageFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.scanner_page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handlesBackPress() {
        return true;
    }

    /**
     * Builds the detector and camera source on the first call; later calls, including the one
     * after the permission grant, show the preview again, which restarts the camera.
     */
    private void startScanner() {
        if (cameraSource != null) {
            surfaceView.setVisibility(View.VISIBLE);
            return;
        }
        // Built once per camera source; its processor is attached at the end of this method, after
        // the surface callback.
        final Detector barcodeDetector = new BarcodeDetector
                .Builder(requireActivity())
                .setBarcodeFormats(256)
                .build();
        // Requests a square preview with autofocus; the camera source feeds its frames into the
        // detector.
        cameraSource = new CameraSource.Builder(requireActivity(),

                barcodeDetector)
                .setRequestedPreviewSize(1080, 1080)
                .setAutoFocusEnabled(true)
                .build();
        // Visibility is set before the callback is added, but the surface is created on a later
        // layout pass, so surfaceCreated still runs for it.
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without camera permission, the preview is hidden again and permission is
                    // requested under code 201, the code that onRequestPermissionsResult checks.
                    if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        surfaceView.setVisibility(View.GONE);
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the camera whenever the preview surface goes away, unless the view
                // has released it already.
                if (cameraSource != null) cameraSource.stop();
            }
        });

        //Receive the detections of the barcode detector
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                //To handle close
                Toast.makeText(requireActivity(), "To prevent memory leaks barcode scanner has been stopped", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // This runs on the camera source's detection thread, so all view and navigation
                // work is posted to the UI thread through statusText.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    statusText.post(() -> {
                        // A code read on several frames is handled once: the first post hides
                        // the surface, which destroys it, releases the camera and stops further
                        // detections.
                        if (surfaceView.getVisibility() != View.VISIBLE) return;
                        surfaceView.setVisibility(View.GONE);
                        // Only the first barcode of the frame is used.
                        str_barcode = barcodes.valueAt(0).displayValue;

                        if (str_barcode.startsWith("ypos://s/")) {
                            final String storeId = str_barcode.replaceAll("ypos://s/",
                                    "");
                            // The store is fetched before navigation. tenant_id is saved only when
                            // the response carries a tenant with an id, while qr_store_id is saved
                            // and qr_alias removed whenever the request succeeds.
                            transform(Application.getComponent().getStoreApi().getStore(storeId).subscribe(
                                    s -> {
                                        if (s != null && s.result != null) {
                                            final StoreBase st = s.result.tenant;
                                            if (st != null && st.tenantId != null) {
                                                final String tenantId = st.tenantId;
                                                Preferences.putString("tenant_id", tenantId);
                                            }
                                        }
                                        Preferences.putString("qr_store_id", storeId);
                                        Preferences.remove("qr_alias");
                                        ActivityLauncher.openStoreMenu(requireActivity(), storeId);
                                    }, throwable -> DialogFactory.createErrorDialog(requireActivity(),
                                            getString(R.string.wrong_qr))));
                        } else if (str_barcode.startsWith("ypos://a/")) {
                            final String alias = str_barcode.replaceAll("ypos://a/",
                                    "");
                            resolveAlias(alias);
                        } else {
                            // Any other content, such as a plain web URL, gets the wrong-QR
                            // dialog.
                            DialogFactory.createErrorDialog(requireActivity(),
                                    getString(R.string.wrong_qr));
                        }
                    });
                }
            }

        });
    }

    /**
     * Finds stores for a tenant alias. The current store filter is rewritten by TenantAliasFilter,
     * searched through StoreRepository, and the result is wrapped in a FilterResultCallback with
     * the filter's location. No match shows the wrong-QR dialog, and the first store's tenant id
     * is saved when present. One store with an id opens its menu after the store is fetched;
     * several stores save the alias and return to the main screen.
     */
    private void resolveAlias(final String alias) {
        transform(Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new TenantAliasFilter(alias)).flatMap(
                f -> storeRepository.searchOrders(f, 0, 100, TAG).map(
                        l -> {
                            return new FilterResultCallback(l, f.getLocation(), false);
                        }))
                .subscribe(callbackObject -> {
                    if (callbackObject == null || CollectionUtils.isEmptyList(callbackObject.stores)) {
                        DialogFactory.createErrorDialog(requireActivity(),
                                getString(R.string.wrong_qr));
                        return;

                    }

                    // tenant_id comes from the first result even when several stores match.
                    if (callbackObject.stores.get(0).tenant != null && callbackObject.stores.get(0).tenant.tenantId != null) {
                        final String tenantId = callbackObject.stores.get(0).tenant.tenantId;
                        Preferences.putString("tenant_id", tenantId);
                    }

                    int size = callbackObject.stores.size();
                    // A single store whose storeId CollectionUtils.isEmpty reports empty falls
                    // through both branches: at most tenant_id is saved, and no screen opens.
                    if (size == 1 && !CollectionUtils.isEmpty(callbackObject.stores.get(0).storeId)) {
                        Preferences.putString("qr_store_id", callbackObject.stores.get(0).storeId);
                        Preferences.remove("qr_alias");
                        // The fetched store is not read; a successful fetch only gates opening the
                        // menu, and a failure shows the wrong-QR dialog.
                        transform(Application.getComponent().getStoreApi().getStore(callbackObject.stores.get(0).storeId).subscribe(
                                s -> ActivityLauncher.openStoreMenu(requireActivity(), callbackObject.stores.get(0).storeId), throwable -> DialogFactory.createErrorDialog(requireActivity(),
                                        getString(R.string.wrong_qr))));
                    } else if (size > 1) {
                        // Several matches keep the alias and drop any earlier store id, so only
                        // one QR target stays stored.
                        Preferences.putString("qr_alias", alias);
                        Preferences.remove("qr_store_id");
                        ActivityLauncher.openMainClearTop(requireActivity());
                    }
                }, throwable -> {
                    DialogFactory.createErrorDialog(requireActivity(),
                            getString(R.string.wrong_qr));
                    // Search failures are also logged, wrapped in a RuntimeException.
                    AppLogger.logException(new RuntimeException(throwable));
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            // Exactly one granted result restarts the scan; a camera source that is already built
            // is reused by showing the surface again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else {
                DialogFactory.createErrorDialog(requireActivity(),
                        getString(R.string.camera_permission_is_not_granted));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the camera source and its detector with the view.
        if (cameraSource != null) {
            cameraSource.release();
            // Nulling it makes the next startScanner, on a new view, build a fresh detector and
            // camera source.
            cameraSource = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageQr = view.findViewById(R.id.image_qr);
        statusText = view.findViewById(R.id.text_tap_qr);
        ImageView tvCancel = view.findViewById(R.id.cancel_btn);
        surfaceView = view.findViewById(R.id.surfaceView);
        // The preview stays hidden until the QR image is tapped.
        surfaceView.setVisibility(View.GONE);
        statusText.setText(R.string.tap_qr_code);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imageQr.setTooltipText(getString(R.string.tap_qr_code));
        }

        imageQr.setOnClickListener(v -> {
            startScanner();
        });
        tvCancel.setOnClickListener(v -> {
            // Hiding the surface destroys it, which stops the camera through surfaceDestroyed
            // before the screen is left.
            surfaceView.setVisibility(View.GONE);
            // Logged-in users go to the main screen on the profile item; others go to
            // authentication.
            if (PosAccount.isLogged()) {
                ActivityLauncher.openMainWithProfile(getActivity(), NavDrawerItem.PROFILE);
            } else {
                ActivityLauncher.openAuth(requireActivity());
            }
        });
    }
}
