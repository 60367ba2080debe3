package app.network.locator;

import android.os.Environment;

import app.common.util.AppLogger;

import com.mirotra.customer.core.common.application.Application;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for photos taken with the camera and for their crops, kept in the app's own pictures
 * folder, which the FileProvider shares.
 */
public class CameraFiles {
    private static final String TAG = "CameraFiles";

    /**
     * Creates a new empty JPEG file with a time-stamped name, or returns null when it cannot be
     * created.
     */
    public static File createImageFile() {
        Application app = Application.getInstance();
        File storageDir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = new File(app.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            AppLogger.error(TAG, "cannot create " + storageDir);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
