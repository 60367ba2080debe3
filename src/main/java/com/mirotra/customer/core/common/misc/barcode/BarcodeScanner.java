/*
 * Shows a camera scanner inside a dialog, decodes codes with ZXing, and passes each decoded text
 * to permissionRequests, whose Single<Boolean> decides whether the dialog closes. launchScanner
 * checks the camera permission first. startScanner then builds the view tree, registers this
 * object as the result handler and shows the dialog, and the camera starts only once the dialog is
 * on screen. After a result, the preview stays paused until hideResultLabel calls
 * resumeCameraPreview, which happens after a delay or whenever resumeTrigger emits. Cancel,
 * dismiss and the cancel button all run stopScanner, which releases the camera and the trigger
 * subscription.
 */
package com.mirotra.customer.core.common.misc.barcode;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.base2.BaseFragment;
import app.common.util.AppLogger;
import app.common.util.DrawableHelper;
import app.common.util.ToastUtils;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DelayedHandler;
import com.mirotra.customer.core.common.misc.DialogUtils;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.views.LayoutFactory;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class BarcodeScanner implements ScannerLauncher, ZXingScannerView.ResultHandler {
    private final BaseFragment fragment;
    private final Context context;
    private final boolean singleShot;
    /**
     * Maps a decoded text to a Single: true closes the dialog, while false or an error leaves it
     * open with the preview paused until something resumes it.
     */
    private final Func1<String, Single<Boolean>> permissionRequests;
    /**
     * 0 gives the table title, 1 the refrigerator title, and both use a square viewfinder; any
     * other value gets the generic title. Only mode 0 offers the camera switch button.
     */
    private final int scanMode;
    /**
     * Optional. It is subscribed in startScanner, so it must be set before launchScanner runs;
     * each emission calls hideResultLabel and resumes scanning.
     */
    public Observable<Object> resumeTrigger;
    /**
     * When the request answers false, a true value here resumes scanning after 1500 ms. When it is
     * false, the label stays up and the preview stays paused.
     */
    public boolean keepScanning;
    /**
     * Camera id cycled by switchCamera. It starts at the back-facing constant, and ids run from 0
     * to cameraCount - 1 in the Camera API.
     */
    private int currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int cameraCount;
    private TextView statusLabel;
    /**
     * True from a decoded result until hideResultLabel handles it, so repeated hide calls resume
     * the preview only once.
     */
    private boolean labelShown;
    private ImageView switchCameraButton;
    private Subscription resumeSubscription;

    private BarcodeScannerView scannerView;
    private AlertDialog dialog;
    public BarcodeScanner(BaseFragment fragment, boolean singleShot, int scanMode, Func1<String, Single<Boolean>> permissionRequests) {
        this.fragment = fragment;
        // Context is captured here, so the fragment must already be attached when the scanner is
        // constructed.
        this.context = fragment.getContext();
        this.singleShot = singleShot;
        this.permissionRequests = permissionRequests;
        this.scanMode = scanMode;
    }

    /**
     * Fades the label in, then runs the request through fragment.transform. Every branch checks
     * dialog.isShowing first, so a late answer does nothing to a dialog that has already closed.
     * For example, true with the dialog still up dismisses it, and the dismiss listener then runs
     * stopScanner.
     */
    private void showResultLabel(String result) {
        statusLabel.setVisibility(View.VISIBLE);
        statusLabel.setAlpha(0.0F);
        statusLabel.animate().alpha(1.0F).start();
        labelShown = true;

        fragment.transform(permissionRequests.call(result).subscribe(
                b -> {
                    if (b && dialog.isShowing()) {
                        dialog.dismiss();
                    } else if (keepScanning && dialog.isShowing()) {
                        new DelayedHandler(Looper.getMainLooper()).postDelayed(this::hideResultLabel, 1500);
                    }
                },
                throwable -> {
                    if (dialog.isShowing()) {
                        // On error, scanning resumes after 800 ms whether or not keepScanning is
                        // set, and the error is also shown in a dialog tied to the fragment.
                        new DelayedHandler(Looper.getMainLooper()).postDelayed(this::hideResultLabel, 800);
                    }
                    AppLogger.logException(throwable);
                    ApiHelper.showErrorDialogForFragment(throwable, fragment);
                }));
    }

    /**
     * The button, cancel and dismiss listeners can each call this for one dialog. Nulling the
     * fields makes every call after the first do nothing.
     */
    private void stopScanner() {
        if (scannerView != null) {
            scannerView.stopCamera();
            scannerView = null;
        }
        if (resumeSubscription != null) {
            resumeSubscription.unsubscribe();
            resumeSubscription = null;
        }
    }

    /**
     * Steps to the next camera id and wraps to 0. Example: with cameraCount 2, id 1 becomes 2 and
     * is then reset to 0.
     */
    private void switchCamera() {
        // start again on selected camera
        scannerView.stopCamera(); // stop camera
        currentCamera++;
        if (currentCamera == cameraCount) {
            currentCamera = 0;
        }
        scannerView.startCamera(currentCamera);
    }

    private void startScanner() {
        // The subscription is made before the camera check, so it exists even when the method
        // returns early below.
        if (resumeTrigger != null) {
            resumeSubscription = resumeTrigger.subscribe(o -> hideResultLabel());
        }
        ViewFinderLayout viewFinder = new ViewFinderLayout(context);
        cameraCount = Camera.getNumberOfCameras();
        // With no camera, a toast is shown and no dialog is built.
        if (cameraCount == 0) {
            ToastUtils.showLongToast(fragment.getActivity(), R.string.no_camera_found);
            return;
        }

        scannerView = new ZXingScannerView(context);
        scannerView.setShouldScaleToFill(false);
        scannerView.setLaserEnabled(false);

        int titleName;
        switch (scanMode) {
            case 0:
                titleName = R.string.scan_table;
                scannerView.setSquareViewFinder(true);
                break;
            case 1:
                titleName = R.string.scan_refrigerator;
                scannerView.setSquareViewFinder(true);
                break;
            default:
                titleName = R.string.scan_something;
        }
        viewFinder.addView(scannerView, LayoutFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -2.0F));
        statusLabel = (TextView)LayoutInflater.from(context).inflate(R.layout.loading_ui_label_only, viewFinder, false);
        // White label text drawn over the camera preview.
        statusLabel.setTextColor(0xffffffff);
        statusLabel.setVisibility(View.GONE);
        viewFinder.addView(statusLabel, LayoutFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));

        // camera switching is offered only in table scan mode
        if (cameraCount > 1 && scanMode == 0) {
            switchCameraButton = new ImageView(context);
            switchCameraButton.setImageResource(R.drawable.ic_switch_camera_white_36);
            switchCameraButton.setScaleType(ImageView.ScaleType.CENTER);
            switchCameraButton.setBackgroundResource(DrawableHelper.getThemeResourceId(context, androidx.appcompat.R.attr.selectableItemBackgroundBorderless));
            switchCameraButton.setOnClickListener(view -> switchCamera());

            viewFinder.addView(switchCameraButton, LayoutFactory.createFrame(56, 56.0F, android.view.Gravity.RIGHT | android.view.Gravity.TOP, 0.0F, 20.0F, 20.0F, 0.0F));
        }
        // The check holds here, because scannerView was just created as a ZXingScannerView.
        if (scannerView instanceof ZXingScannerView) {
            ZXingScannerView qrScannerView = (ZXingScannerView) this.scannerView;
            qrScannerView.setResultHandler(this);
        } else {
            Throwable throwable = new Throwable("Unexpected internal error: corrupted barcode-ui state");
            AppLogger.logException(throwable);
            ApiHelper.showError(throwable);
        }

        // All three ways of closing the dialog lead to stopScanner.
        dialog = new DialogUtils.DialogBuilder(context).setTitleRes(titleName).setCustomView(viewFinder).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setPositiveButton(R.string.cancel, (d, which) -> stopScanner()).setOnCancelListener(dialogInterface -> stopScanner()).setOnDismissListener(dialogInterface -> stopScanner()).createDialog();
        // The camera starts only after the dialog is shown, and layout is requested on both views
        // before startCamera. The no-argument startCamera uses the default camera; currentCamera
        // is used only by switchCamera.
        dialog.setOnShowListener(dialogInterface -> {
            viewFinder.requestLayout();
            scannerView.forceLayout();
            scannerView.startCamera();
        });
        // Transparent window background, so only the custom view and the dialog chrome are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * Asks for the camera permission, takes the first answer, and opens the scanner. A denial
     * shows an error, and startScanner does not run.
     */
    @Override public void launchScanner() {
        // Takes only the first permission answer. If the source completes without emitting,
        // toSingle signals an error, which reaches the logging error handler.
        Application.getInstance().getApi().checkPermissions(Manifest.permission.CAMERA).observeOn(AndroidSchedulers.mainThread()).limit(1).toSingle().doOnSuccess(e -> {
            if (!e) {
                ApiHelper.showError(new Throwable(context.getString(R.string.camera_permission_is_not_granted)));
            }
        }).subscribe(o -> { if (o) startScanner(); }, error -> {
            AppLogger.logException(error);
            ApiHelper.showError(error);
        });
    }

    /**
     * Callback for a decoded code; getText() on the result gives the text passed on.
     */
    @Override public void handleResult(com.google.zxing.Result rawResult) {
        showResultLabel(rawResult.getText());
    }

    /**
     * Restarts on the back camera but leaves currentCamera as it was, so the next switch continues
     * from the old index.
     */
    public void resetScanner() {
        if (scannerView != null && cameraCount > 0) {
            scannerView.stopCamera();
            scannerView.startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    /**
     * Does nothing unless the dialog is showing and a result label is up. Otherwise it resumes
     * decoding with this handler, then fades the label out and sets it to GONE when the animation
     * ends.
     */
    public void hideResultLabel() {
        if (dialog != null && dialog.isShowing()) {
            if (labelShown) {
                if (scannerView instanceof ZXingScannerView) {
                    ZXingScannerView qrScannerView = (ZXingScannerView) this.scannerView;
                    qrScannerView.resumeCameraPreview(this);
                } else {
                    Throwable throwable = new Throwable("Unexpected internal error: corrupted barcode-ui state");
                    AppLogger.logException(throwable);
                    ApiHelper.showError(throwable);
                }
                labelShown = false;
                statusLabel.animate().alpha(0.0F).withEndAction(() -> statusLabel.setVisibility(View.GONE)).start();
            }
        }
    }
}
