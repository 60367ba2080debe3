/*
 * Brings up MainActivity under Robolectric with native graphics on a 360×640 dp xhdpi screen. It
 * waits until some shown list has items, prints every shown text with an "APP: " prefix, and
 * writes the drawn window to a PNG. RunApp runs it through JUnit, and the tests borrow its texts
 * helper to read screens. listFilled and texts both walk the view tree depth first and skip what
 * is not shown.
 */
package launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: the stand-in server, then the app from its manifest (its Application,
 * then the launcher MainActivity). Prints what the screen shows and saves a PNG screenshot.
 * Its name keeps Surefire from running it as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void run() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            // The result is ignored. After 20 s without a filled list, the test still prints and
            // draws whatever the screen holds.
            Host.idleUntil(() -> listFilled(root));
            for (String text : texts(root)) {
                System.out.println("APP: " + text);
            }
            // Native graphics mode makes draw render real pixels. The bitmap takes the decor
            // view's laid-out size, and the screen at these qualifiers is 720×1280 px (360×640 dp
            // at 2 px per dp).
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The system property screenshot can name another path. The quality of 100 is ignored
            // for PNG, which is lossless.
            File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("APP: screenshot " + out.getAbsolutePath() + " " + out.length() + " bytes");
        }
    }

    /**
     * True if any shown RecyclerView at or under this view has an adapter with at least one item.
     * A shown list answers for itself alone, and its rows are not searched. A hidden list falls
     * through to the ViewGroup branch, but nothing under it is shown.
     */
    static boolean listFilled(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listFilled(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts the view shows, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing and hides its whole subtree, and empty TextViews are skipped.
        // Buttons and EditTexts are TextViews too, so their labels and contents are included.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
