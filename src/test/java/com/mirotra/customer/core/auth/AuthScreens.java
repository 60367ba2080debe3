/*
 * Helpers the account tests share to act as a user. They open the drawer and click a row by its
 * text, build AuthActivity from the intent the drawer row started, type into the current auth
 * fragment's fields and press its bottom button. ServerLog copies System.out into a buffer so
 * tests can read the codes the server prints. idleUntil wraps Host.idleUntil in a real-time
 * deadline for waits on the app's own timers.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import launcher.AppLauncher;
import launcher.Host;

/** What the account tests do as a user: the drawer's rows, the auth screen's fields and its bottom button. */
public final class AuthScreens {
    private AuthScreens() {
    }

    /** Opens the drawer and clicks the row showing this text. */
    static void clickDrawerRow(MainActivity main, String text) throws InterruptedException {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        RecyclerView drawer = main.findViewById(R.id.navDrawer_list);
        // Opened without animation, so its rows can be found without waiting for a slide.
        drawerLayout.openDrawer(GravityCompat.START, false);
        // The result of this wait is ignored. If the row never appears, the assertNotNull below
        // fails and names the row's text.
        Host.idleUntil(() -> Host.row(drawer, text) != null);
        View row = Host.row(drawer, text);
        assertNotNull("drawer row " + text, row);
        row.performClick();
        // Runs the main looper so that work posted by the click, such as starting an activity, is
        // done before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's sign-in row, as the app starts the auth screen from it. */
    static ActivityController<AuthActivity> openAuthFromDrawer(MainActivity main) throws InterruptedException {
        clickDrawerRow(main, main.getString(R.string.sign_in_button));
        // Robolectric records the intent instead of launching it. The intent is checked to target
        // AuthActivity and then used to build it, so the auth screen gets whatever extras the app
        // put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup();
    }

    static void type(AuthActivity activity, int fieldId, String text) {
        EditText field = activity.getCurrentFragment().getView().findViewById(fieldId);
        // Focused before the text is set, in the order a user's tap and then typing would give.
        field.requestFocus();
        field.setText(text);
    }

    /** The stand-in's log (System.out) from its opening on: where the stand-in writes the codes a user would get by SMS. */
    public static final class ServerLog implements AutoCloseable {
        /**
         * Kept so that close can restore it and so that each byte still reaches the real output
         * while it is being copied.
         */
        private final PrintStream original = System.out;
        private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

        public ServerLog() {
            // Each byte goes to both the original stream and copy, with autoflush on. Only output
            // printed after construction is captured, so open the log before the action that sends
            // a code.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    original.write(b);
                    copy.write(b);
                }
            }, true));
        }

        /** The last code the log tells this contact. */
        public String lastCodeFor(String contact) {
            // Matches "to ", the contact quoted so that a leading + is literal, a colon, and then
            // the last space-preceded run of digits on that line, because .* is greedy and stops
            // at a newline. For example, a line "to X: code is 1234" gives 1234.
            Matcher matcher = Pattern.compile("to " + Pattern.quote(contact) + ":.* (\\d+)").matcher(copy.toString());
            String code = null;
            // Walks every match so the latest code wins; the result is null when nothing has been
            // printed for the contact.
            while (matcher.find()) {
                code = matcher.group(1);
            }
            return code;
        }

        @Override
        public void close() {
            // Must run, here through try-with-resources, or System.out stays redirected for the
            // rest of the run.
            System.setOut(original);
        }
    }

    /** As Host.idleUntil, for what waits on the app's own timers (its seconds run as the host's). */
    static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Deadline in wall-clock milliseconds. seconds is multiplied as a long so the product
        // cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Each round gives Host.idleUntil a try. After a failure the thread sleeps 100 ms of real
        // time so real-time timers can advance. The condition is read once more at the end, so the
        // return value reflects the state after the last attempt.
        while (!Host.idleUntil(condition) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The screen's action button at the bottom (proceed, sign in, register, ...). */
    static void submit(AuthActivity activity) {
        activity.findViewById(R.id.auth_bottomButton).performClick();
    }
}
