/*
 * Exercises the profile's contact handling against a local server started once for the class. One
 * test adds an e-mail through the add-info screen. Others edit and delete contacts from the
 * profile tab, make a confirmed contact the login, and confirm the login phone with a code read
 * from the server log before order history shows. Each test checks the screen, then reads the
 * server's stored contacts through contact(). The static helpers change, choose and pick are
 * reused by the other profile tests to drive editors, list dialogs and popup menus.
 */
package app.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.auth.AuthScreens;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import app.model.NavDrawerItem;
import launcher.AppLauncher;
import launcher.Host;

/** J53, J54, J55: contacts added, changed, deleted and made the login through the profile's screens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void addsAnEmailThroughTheAddInfoScreen() throws Exception {
        Host.signIn("+79990001602", "profile-pass-2");
        // The add-info screen is built with an empty intent, which is the add case; the edit case
        // gets its intent from a profile row in change below.
        try (ActivityController<AddInfoActivity> controller = Robolectric.buildActivity(AddInfoActivity.class, new Intent()).setup()) {
            AddInfoActivity activity = controller.get();
            activity.findViewById(R.id.infoType).performClick();
            // Tapping the type field shows a popup menu, taken from the application's shadow once
            // it exists and then clicked by item text.
            Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "E-mail");
            ((EditText) activity.findViewById(R.id.profile_emailText)).setText("oleg.work@profile.example");
            activity.findViewById(R.id.submit).performClick();
            assertTrue(Host.idleUntil(activity::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
        JsonObject contact = contact("c-1602", "oleg.work@profile.example");
        // A newly added contact is stored with the type value this test expects for E-mail, and it
        // starts unconfirmed.
        assertEquals("1", contact.get("contactType").getAsString());
        assertFalse(contact.get("isConfirmed").getAsBoolean());
    }

    @Test
    public void changesAndDeletesContactsFromTheProfileTab() throws Exception {
        Host.signIn("+79990001602", "profile-pass-2");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ProfileViewTest.openTab(activity, NavDrawerItem.PROFILE);
            ViewGroup rows = activity.findViewById(R.id.container);
            assertTrue(Host.idleUntil(() -> Host.row(rows, "oleg@profile.example") != null));

            // A tap on a contact opens it for editing; the new value replaces it, to be confirmed again.
            change(activity, rows, "oleg@profile.example", R.id.profile_emailText, "oleg.home@profile.example");
            assertTrue(Host.idleUntil(() -> Host.row(rows, "oleg.home@profile.example") != null));
            // The old value must be gone from the server, which shows that the edit replaces the
            // contact instead of adding a second one.
            assertEquals(null, contact("c-1602", "oleg@profile.example"));
            assertFalse(contact("c-1602", "oleg.home@profile.example").get("isConfirmed").getAsBoolean());

            // A phone typed with spaces and a dash is held in the international form.
            change(activity, rows, "+7 999 000-16-99", R.id.profile_phoneText, "+7 921 555-04-41");
            assertTrue(Host.idleUntil(() -> Host.row(rows, "+7 921 555-04-41") != null));
            assertEquals(null, contact("c-1602", "+79990001699"));
            assertFalse(contact("c-1602", "+79215550441").get("isConfirmed").getAsBoolean());

            // The login contact has no menu; an unconfirmed one can only be removed.
            Host.row(rows, "+7 999 000-16-02").performLongClick();
            // The login contact opens no dialog at all; this check relies on no dialog having been
            // shown earlier in this test.
            assertEquals(null, ShadowDialog.getLatestDialog());
            Host.row(rows, "+7 921 555-04-41").performLongClick();
            // choose returns the items the dialog offered, so this also asserts that an
            // unconfirmed contact offers removal and nothing else.
            assertEquals(Arrays.asList("Remove contact"), choose("Remove contact"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The e-mail row must survive the deletion, which checks that only the chosen contact
            // was removed.
            assertTrue(Host.idleUntil(() -> Host.row(rows, "+7 921 555-04-41") == null && Host.row(rows, "oleg.home@profile.example") != null));
            assertEquals(null, contact("c-1602", "+79215550441"));
        }
    }

    @Test
    public void aConfirmedContactBecomesTheLogin() throws Exception {
        Host.signIn("+79990001607", "profile-pass-7");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ProfileViewTest.openTab(activity, NavDrawerItem.PROFILE);
            ViewGroup rows = activity.findViewById(R.id.container);
            assertTrue(Host.idleUntil(() -> Host.row(rows, "vera.new@profile.example") != null));
            Host.row(rows, "vera.new@profile.example").performLongClick();
            // A confirmed contact offers both actions, unlike the unconfirmed one in the test
            // above.
            assertEquals(Arrays.asList("Remove contact", "Use for sign in"), choose("Use for sign in"));
            assertTrue(Host.idleUntil(() -> Host.row(rows, "vera.new@profile.example") != null && AppLauncher.texts(Host.row(rows, "vera.new@profile.example")).contains("Login")));
            // The former login phone's row now holds only its value, which shows the Login label
            // moved to the e-mail.
            assertEquals(Arrays.asList("+7 999 000-16-07"), AppLauncher.texts(Host.row(rows, "+7 999 000-16-07")));
        }
        assertTrue(contact("c-1607", "vera.new@profile.example").get("loginUse").getAsBoolean());
        assertFalse(contact("c-1607", "+79990001607").get("loginUse").getAsBoolean());
        // The account's e-mail field follows the new login contact.
        assertEquals("vera.new@profile.example", Host.start().account("c-1607").get("email").getAsString());
    }

    @Test
    public void theLoginPhoneIsConfirmedWithTheCodeFromTheLogBeforeTheHistoryShows() throws Exception {
        Host.signIn("+79990001606", "profile-pass-6");
        // The log is opened before the screen so that the code sent on the confirm tap is
        // captured; try-with-resources closes the activity first and the log last.
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog();
             ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ProfileViewTest.openTab(activity, NavDrawerItem.HISTORY);
            View confirm = activity.findViewById(R.id.additional_button);
            assertTrue(Host.idleUntil(confirm::isShown));
            assertTrue(AppLauncher.texts(activity.findViewById(R.id.additional_ui_with_button)).contains("Confirm your phone number to see your orders"));
            confirm.performClick();

            assertTrue(Host.idleUntil(() -> log.lastCodeFor("+79990001606") != null));
            String code = log.lastCodeFor("+79990001606");
            Dialog verify = ShadowDialog.getLatestDialog();
            EditText field = verify.findViewById(R.id.confirm_confirmation);
            // Any code but the real one must be refused. Choosing 1111 when the real code is 0000,
            // and 0000 otherwise, guarantees a mismatch.
            field.setText(code.equals("0000") ? "1111" : "0000");
            verify.findViewById(R.id.verify_button).performClick();
            // The error arrives as a new dialog while the verify dialog stays open, so the same
            // field can be retyped below.
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != verify && ShadowDialog.getLatestDialog().isShowing()));
            assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The confirmation code is not valid"));
            ShadowDialog.getLatestDialog().dismiss();
            // A failed attempt must leave the phone unconfirmed on the server.
            assertFalse(contact("c-1606", "+79990001606").get("isConfirmed").getAsBoolean());

            field.setText(code);
            verify.findViewById(R.id.verify_button).performClick();
            // A correct code closes the verify dialog, and the history then shows its empty state
            // in place of the confirm prompt.
            assertTrue(Host.idleUntil(() -> !verify.isShowing() && activity.findViewById(R.id.empty_ui).isShown()));
            assertTrue(AppLauncher.texts(activity.findViewById(R.id.empty_ui)).contains("You have no orders yet"));
        }
        assertTrue(contact("c-1606", "+79990001606").get("isConfirmed").getAsBoolean());
    }

    /** Taps the contact row showing this text, types the value into the editor's field and saves it. */
    static void change(MainActivity activity, ViewGroup rows, String shown, int fieldId, String value) throws Exception {
        // The row tap starts the editor for a result; the editor is built from that intent so it
        // opens on the same contact.
        Host.row(rows, shown).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        try (ActivityController<AddInfoActivity> editor = Robolectric.buildActivity(AddInfoActivity.class, edit).setup()) {
            EditText field = editor.get().findViewById(fieldId);
            // The caller must pass the text exactly as the row displays it, because the field is
            // expected to start with that value.
            assertEquals(shown, field.getText().toString());
            field.setText(value);
            editor.get().findViewById(R.id.submit).performClick();
            assertTrue("saved", Host.idleUntil(editor.get()::isFinishing));
            // Only the result code is handed back, with no data intent, so the profile tab's
            // refresh must not depend on returned data.
            shadowOf(activity).receiveResult(edit, shadowOf(editor.get()).getResultCode(), null);
        }
    }

    /** Picks an item of the shown list dialog; returns the items it offered. */
    static List<String> choose(String item) {
        // Works only on the latest dialog, which must be a list AlertDialog; the offered items are
        // collected before the click, so the returned list shows the dialog as it was first shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        int at = items.indexOf(item);
        // The position comes from the adapter, but the clicked view comes from getChildAt, which
        // assumes the item's row is laid out.
        list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
        return items;
    }

    /** Clicks the row of a shown popup menu, as the user's tap would. */
    static void pick(PopupWindow popup, String text) {
        // A popup's content is either the ListView itself or a wrapper whose first child is the
        // list, and both forms are accepted.
        ListView list = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView() : (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached only when no item matched the text exactly; the message reports how many items
        // the list held.
        throw new AssertionError("no " + text + " in " + list.getCount());
    }

    /**
     * Returns the first contact whose stored value equals the given text exactly, or null; phones
     * must be passed in the stored, digits-only form.
     */
    static JsonObject contact(String customerId, String value) throws Exception {
        for (JsonElement e : Host.start().account(customerId).getAsJsonArray("contacts")) {
            if (value.equals(e.getAsJsonObject().get("contactValue").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
