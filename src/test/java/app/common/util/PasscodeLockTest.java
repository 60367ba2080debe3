/*
 * Drives PasscodeLock through PasscodeActivty and the static fields PasscodeLock exposes. The
 * first test submits the same passcode twice to show that each save gets a new salt and hash. It
 * then writes the lock state, blanks the fields and reloads them from preferences, and finally
 * disables the passcode. The second test moves lastPauseTime back by hand to put the app just
 * short of the auto-lock time and then exactly at it. It enters wrong and right codes on the
 * PinPadView found in the view tree, and checks that moving between activities does not lock.
 */
package app.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirotra.customer.core.profile.activities.PasscodeActivty;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.common.util.PasscodeLock.LockTimeout;
import app.profile.fragment.PasscodeConfigureFragment;
import ui.pin.PinPadView;

/** The passcode is kept only as a salted hash, survives in preferences, and locks the app after the auto-lock time in the background. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    @Test
    public void savedPasscodeVerifiesWithANewSaltEachSaveAndSurvivesInPreferences() {
        try (ActivityController<PasscodeActivty> controller = Robolectric.buildActivity(PasscodeActivty.class).setup()) {
            PasscodeActivty activity = controller.get();
            activity.submitPasscode("1234");
            String firstHash = PasscodeLock.passcodeHash;
            // These are kept so the second save of the same passcode below can be compared with
            // them.
            byte[] firstSalt = PasscodeLock.passcodeSalt;

            assertFalse(activity.verifyPasscode("1243"));
            assertTrue(activity.verifyPasscode("1234"));
            // Idling the main looper lets queued work run, so the current fragment reflects the
            // successful check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getCurrentFragment() instanceof PasscodeConfigureFragment);

            activity.submitPasscode("1234");
            assertNotEquals(firstHash, PasscodeLock.passcodeHash);
            assertFalse(Arrays.equals(firstSalt, PasscodeLock.passcodeSalt));
            assertTrue(PasscodeLock.verifyPasscode("1234"));

            String hash = PasscodeLock.passcodeHash;
            byte[] salt = PasscodeLock.passcodeSalt;
            PasscodeLock.appLocked = true;
            PasscodeLock.autoLockInMs = LockTimeout.FIVE_MINUTES.msValue;
            PasscodeLock.lastPauseTime = 1234567L;
            PasscodeLock.saveLockState();
            // Each field is set to something other than the saved value, so the reload below
            // proves that every value comes from preferences.
            PasscodeLock.passcodeHash = "";
            PasscodeLock.passcodeSalt = null;
            PasscodeLock.appLocked = false;
            PasscodeLock.autoLockInMs = 0;
            PasscodeLock.lastPauseTime = 0;

            PasscodeLock.loadLockState();
            assertEquals(hash, PasscodeLock.passcodeHash);
            assertArrayEquals(salt, PasscodeLock.passcodeSalt);
            assertTrue(PasscodeLock.appLocked);
            assertEquals(LockTimeout.FIVE_MINUTES, LockTimeout.getByMsInterval(PasscodeLock.autoLockInMs));
            assertEquals(1234567L, PasscodeLock.lastPauseTime);
            assertTrue(PasscodeLock.verifyPasscode("1234"));

            // After the passcode is disabled, the reload is expected to leave nothing that
            // verifies "1234".
            activity.setPasscodeEnabled(false);
            PasscodeLock.loadLockState();
            assertFalse(PasscodeLock.verifyPasscode("1234"));
        }
    }

    @Test
    public void locksWhenTheAppComesBackFromTheBackgroundAfterTheAutoLockTime() {
        long autoLock = LockTimeout.ONE_MINUTE.msValue;
        try (ActivityController<PasscodeActivty> controller = Robolectric.buildActivity(PasscodeActivty.class).setup()) {
            controller.get().submitPasscode("1234");
            PasscodeLock.autoLockInMs = autoLock;

            controller.pause().stop();
            // Pausing and stopping records the pause time as now, within a second.
            assertTrue(System.currentTimeMillis() - PasscodeLock.lastPauseTime < 1000);
            // The pause is backdated to one second less than the auto-lock time, so the app has
            // been away autoLock minus 1000 ms and must not lock.
            PasscodeLock.lastPauseTime = System.currentTimeMillis() - autoLock + 1000;
            controller.restart().resume();
            assertNull("a second short of the auto-lock time", pinPad(controller.get()));
            assertFalse(PasscodeLock.appLocked);

            controller.pause().stop();
            // Being away exactly the auto-lock time is enough to lock, so the boundary counts as
            // expired.
            PasscodeLock.lastPauseTime = System.currentTimeMillis() - autoLock;
            controller.restart().resume();
            PinPadView pad = pinPad(controller.get());
            assertNotNull("locked at the auto-lock time", pad);
            assertTrue(PasscodeLock.appLocked);

            enter(pad, "4321");
            assertTrue(PasscodeLock.appLocked);
            // Advances the looper 300 ms after the wrong code, so whatever the pad does after a
            // bad entry settles before the next digits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            enter(pad, "1234");
            assertFalse(PasscodeLock.appLocked);
            // A successful unlock clears lastPauseTime and saves the unlocked state, which the
            // reload below confirms.
            assertEquals(0, PasscodeLock.lastPauseTime);
            PasscodeLock.loadLockState();
            assertFalse("the unlock is saved", PasscodeLock.appLocked);

            // Going from screen to screen is not a new session, however long ago a screen stopped.
            try (ActivityController<PasscodeActivty> next = Robolectric.buildActivity(PasscodeActivty.class).setup()) {
                // The first screen stops while next is already running, and the pause is then
                // backdated. This mimics switching screens, and the third screen must still open
                // unlocked.
                controller.pause().stop();
                PasscodeLock.lastPauseTime = System.currentTimeMillis() - autoLock;
                try (ActivityController<PasscodeActivty> third = Robolectric.buildActivity(PasscodeActivty.class).setup()) {
                    assertNull(pinPad(third.get()));
                    assertFalse(PasscodeLock.appLocked);
                }
            }
        }
    }

    /**
     * Returns the pad only when it is visible, so a pad that is inflated but hidden counts as
     * unlocked.
     */
    static PinPadView pinPad(Activity activity) {
        View found = find(activity.getWindow().getDecorView(), PinPadView.class);
        return found != null && found.getVisibility() == View.VISIBLE ? (PinPadView) found : null;
    }

    static void enter(PinPadView pad, String code) {
        for (char digit : code.toCharArray()) {
            // Each digit is pressed by finding the pad's Button whose text equals that digit.
            find(pad, Button.class, String.valueOf(digit)).performClick();
        }
    }

    static View find(View view, Class<?> type) {
        return find(view, type, null);
    }

    /**
     * A depth-first search that returns the first matching view in child order. A text filter
     * casts the match to Button, so text is only passed together with Button types.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((Button) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
