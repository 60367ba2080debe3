/*
 * Walks the passcode settings reached from the profile's Passcode row. The lock row turns the lock
 * on through a set form and the auto-lock row picks a timeout from a popup. The change row refuses
 * mismatched entries before saving equal ones, and a second visit asks for the code before the
 * lock can be turned off. Results are checked both on screen and through PasscodeLock's static
 * state and verifyPasscode, which the activity and the test share in one process. The enter helper
 * fills and submits the set form and then lets queued main-thread work run.
 */
package app.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.PasscodeLock;
import app.common.util.PasscodeLock.LockTimeout;
import app.model.NavDrawerItem;
import launcher.Host;

/** J3: the profile's Passcode row turns the lock on with a passcode, sets auto-lock, changes it, asks for it again and turns it off. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PasscodeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void setChangeVerifyAndTurnOffFromTheProfile() throws Exception {
        Host.signIn("+79990001601", "profile-pass-1");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            ProfileViewTest.openTab(main, NavDrawerItem.PROFILE);
            assertTrue(Host.idleUntil(() -> Host.row(main.findViewById(R.id.container), "Passcode") != null));
            Host.row(main.findViewById(R.id.container), "Passcode").performClick();
            Intent open = shadowOf(main).getNextStartedActivity();

            try (ActivityController<PasscodeActivty> screen = Robolectric.buildActivity(PasscodeActivty.class, open).setup()) {
                PasscodeActivty activity = screen.get();
                SwitchCompat lock = activity.findViewById(R.id.passcode_lockSwitch);
                // The account starts with the lock off, so a tap on the lock row opens the set
                // form instead of turning the lock off.
                assertFalse(lock.isChecked());
                activity.findViewById(R.id.passcode_lockRow).performClick();
                enter(activity, "1357", "1357");
                // The switch returns once the set form is done, so it is awaited before its state
                // is read.
                assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.passcode_lockSwitch) != null));
                assertTrue(((SwitchCompat) activity.findViewById(R.id.passcode_lockSwitch)).isChecked());
                assertTrue(PasscodeLock.verifyPasscode("1357"));

                activity.findViewById(R.id.passcode_autolockRow).performClick();
                ContactsTest.pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "After 5 minutes");
                assertEquals("After 5 minutes", ((TextView) activity.findViewById(R.id.passcode_autolockValue)).getText().toString());
                // The chosen popup item must set the shared timeout to exactly the enum's
                // millisecond value.
                assertEquals(LockTimeout.FIVE_MINUTES.msValue, PasscodeLock.autoLockInMs);

                // Change: two different entries are refused, two equal ones saved.
                activity.findViewById(R.id.passcode_changeRow).performClick();
                enter(activity, "2468", "2469");
                // A mismatch puts the error on the repeat field and leaves the form open, so the
                // next enter call reuses it.
                assertEquals("Passcodes do not match", String.valueOf(((EditText) activity.findViewById(R.id.passcode_repeatEdit)).getError()));
                enter(activity, "2468", "2468");
                assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.passcode_lockSwitch) != null));
                // The old passcode must stop verifying, which shows the change replaced it rather
                // than adding a second one.
                assertFalse(PasscodeLock.verifyPasscode("1357"));
                assertTrue(PasscodeLock.verifyPasscode("2468"));
            }

            // With a passcode set the row asks for it first; a wrong one is cleared.
            Host.row(main.findViewById(R.id.container), "Passcode").performClick();
            try (ActivityController<PasscodeActivty> screen = Robolectric.buildActivity(PasscodeActivty.class, shadowOf(main).getNextStartedActivity()).setup()) {
                PasscodeActivty activity = screen.get();
                EditText code = activity.findViewById(R.id.passcode_edit);
                // A wrong code is cleared as soon as it is typed, with no submit, while the right
                // one is accepted as typed and leads back to the settings.
                code.setText("1357");
                assertEquals("", code.getText().toString());
                code.setText("2468");
                assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.passcode_lockSwitch) != null));

                // With the lock on, the lock row turns it off directly and shows no form.
                activity.findViewById(R.id.passcode_lockRow).performClick();
                assertFalse(((SwitchCompat) activity.findViewById(R.id.passcode_lockSwitch)).isChecked());
                assertEquals("", PasscodeLock.passcodeHash);
                // Reloading from storage shows the passcode was removed there as well, not only in
                // memory.
                PasscodeLock.loadLockState();
                assertFalse(PasscodeLock.verifyPasscode("2468"));
            }
        }
    }

    /** Types the passcode and its repeat on the set screen and taps the toolbar's submit. */
    static void enter(PasscodeActivty activity, String passcode, String repeat) throws Exception {
        // The set form appears after a transition, so the repeat field is awaited before anything
        // is typed.
        Host.idleUntil(() -> activity.findViewById(R.id.passcode_repeatEdit) != null && activity.findViewById(R.id.passcode_repeatEdit).isShown());
        ((EditText) activity.findViewById(R.id.passcode_edit)).setText(passcode);
        ((EditText) activity.findViewById(R.id.passcode_repeatEdit)).setText(repeat);
        activity.findViewById(R.id.submit).performClick();
        // An always-true condition only lets queued main-thread work run, so the submit's effect,
        // either the error or the return to settings, is applied before the caller checks.
        Host.idleUntil(() -> true);
    }
}
