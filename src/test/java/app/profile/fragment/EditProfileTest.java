/*
 * Checks profile editing from the profile tab's edit button. A blank first name must be refused by
 * the server with a dialog while the stored name stays as it was. A new first name, last name and
 * a birthday chosen in the date picker must then be saved, shown back on the profile tab and held
 * on the server. The edit screen is built from the intent the main screen recorded, and its result
 * is handed back by hand so the tab reloads.
 */
package app.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.activities.EditProfileActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.model.NavDrawerItem;
import launcher.AppLauncher;
import launcher.Host;

/** J51: the profile's edit button opens the edit screen; the new name and birthday are saved and shown. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditProfileTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void editsTheNameAndBirthday() throws Exception {
        Host.signIn("+79990001603", "profile-pass-3");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            ProfileViewTest.openTab(main, NavDrawerItem.PROFILE);
            ViewGroup rows = main.findViewById(R.id.container);
            assertTrue(Host.idleUntil(() -> Host.row(rows, "Maria Orlova") != null));
            main.findViewById(R.id.edit).performClick();
            Intent edit = shadowOf(main).getNextStartedActivity();

            try (ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class, edit).setup()) {
                EditProfileActivity activity = screen.get();
                EditText firstName = activity.findViewById(R.id.firstName_edit);
                assertEquals("Maria", firstName.getText().toString());
                // The birthday field shows only month and day, abbreviated.
                assertEquals("Nov 2", ((EditText) activity.findViewById(R.id.birthday_edit)).getText().toString());

                // An empty first name is refused by the server and the screen stays.
                firstName.setText("");
                activity.findViewById(R.id.profile_save).performClick();
                assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
                assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The first name is required"));
                ShadowDialog.getLatestDialog().dismiss();
                assertEquals("Maria", Host.start().account("c-1603").get("firstName").getAsString());

                firstName.setText("Marina");
                ((EditText) activity.findViewById(R.id.lastName_edit)).setText("Orlova-Lee");
                // Focusing the birthday field opens the date picker, which is then read back as
                // the latest dialog.
                activity.findViewById(R.id.birthday_edit).requestFocus();
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // The month argument is zero-based, so 2 means March. The field then shows Mar 8,
                // and the server stores a date beginning 1904-03-08.
                picker.updateDate(1904, 2, 8);
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertTrue(Host.idleUntil(() -> "Mar 8".equals(((EditText) activity.findViewById(R.id.birthday_edit)).getText().toString())));
                activity.findViewById(R.id.profile_save).performClick();
                assertTrue(Host.idleUntil(activity::isFinishing));
                // The result is forwarded by hand, because Robolectric does not deliver it, and
                // the profile tab would otherwise not learn of the change.
                shadowOf(main).receiveResult(edit, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            assertTrue(Host.idleUntil(() -> Host.row(rows, "Marina Orlova-Lee") != null));
            assertTrue(AppLauncher.texts(rows).contains("Mar 8"));
        }
        JsonObject held = Host.start().account("c-1603");
        assertEquals("Marina", held.get("firstName").getAsString());
        assertEquals("Orlova-Lee", held.get("lastName").getAsString());
        // Only the prefix is compared, since the stored value may carry more than the date; the
        // failure message shows the full stored value.
        assertTrue(held.get("birthDate").getAsString(), held.get("birthDate").getAsString().startsWith("1904-03-08"));
    }
}
