/*
 * Drives the profile's address list end to end under Robolectric, against a local server started
 * once for the class. The single test opens the list from the profile tab, changes one address's
 * flat, adds an address picked from autocomplete suggestions, and removes the first address after
 * a confirmation dialog. After each step it checks both the rows on screen and the account the
 * server holds. Robolectric only records started activities, so runAddressScreen builds the
 * add/edit screen from the intent the list started and hands its result back by hand. The nested
 * shadow applies to every test in the class and makes suggestion lookups asynchronous, so callers
 * must idle until suggestions appear.
 */
package app.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.profile.activities.ProfileAddressesActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.model.NavDrawerItem;
import launcher.AppLauncher;
import launcher.Host;

/** J57: the profile's addresses: edit one, add one found by its name, remove one. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = AddressesTest.WorkerThreadFilter.class)
public class AddressesTest {
    /** As on a device, a text field's suggestions are looked up on a worker thread and shown on the main one (Robolectric's own Filter runs them on the caller's). */
    @Implements(Filter.class)
    public static class WorkerThreadFilter {
        /**
         * The filter being shadowed. Its own performFiltering and publishResults are called
         * reflectively, so the app's filtering logic still runs unchanged.
         */
        @RealObject
        Filter filter;

        /**
         * Replaces the two-argument filter call. The lookup runs on a fresh thread, and publishing
         * plus the listener callback are posted to the main looper. Results are therefore visible
         * only after the main looper runs, which is why callers wait with Host.idleUntil.
         */
        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // publishResults is matched reflectively by its declared parameter types, so the
            // nested results class is loaded by its binary name through Filter's own class loader.
            Class<?> resultsType = ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");
            new Thread(() -> {
                // The lookup runs here, off the main thread as on a device, and its return value
                // is passed to publishResults untouched.
                Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, constraint));
                new Handler(Looper.getMainLooper()).post(() -> {
                    ReflectionHelpers.callInstanceMethod(filter, "publishResults",
                            ClassParameter.from(CharSequence.class, constraint), new ClassParameter<>(resultsType, results));
                    // A null listener is tolerated, and the reported count is read straight from
                    // the results object's count field.
                    if (listener != null) {
                        listener.onFilterComplete(ReflectionHelpers.getField(results, "count"));
                    }
                });
            }).start();
        }
    }

    /**
     * Starts the server once before any test; the helpers below call Host.start() again to reach
     * the server's stored accounts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void editsAddsAndRemovesAddresses() throws Exception {
        // Signs in as the account read back below by its id, which must start with exactly one
        // address.
        Host.signIn("+79990001604", "profile-pass-4");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            ProfileViewTest.openTab(main, NavDrawerItem.PROFILE);
            // Profile rows load asynchronously, so the row is awaited before the click; a false
            // return from idleUntil becomes a test failure through assertTrue.
            assertTrue(Host.idleUntil(() -> Host.row(main.findViewById(R.id.container), "My addresses") != null));
            Host.row(main.findViewById(R.id.container), "My addresses").performClick();

            // The addresses screen is built from the intent the main screen recorded, so it
            // receives the same extras a real launch would.
            try (ActivityController<ProfileAddressesActivity> screen = Robolectric.buildActivity(ProfileAddressesActivity.class, shadowOf(main).getNextStartedActivity()).setup()) {
                ProfileAddressesActivity activity = screen.get();
                ViewGroup list = activity.findViewById(R.id.addressList);
                assertTrue(Host.idleUntil(() -> row(list, "Moscow, Arbat 5") != null));

                // Edit: the same place, another flat.
                row(list, "Moscow, Arbat 5").performClick();
                // Passing null keeps the place already chosen, so only the flat changes; an edit
                // must not add a row, hence the single-child check.
                runAddressScreen(activity, null, "17");
                assertTrue(Host.idleUntil(() -> list.getChildCount() == 1 && AppLauncher.texts(list).toString().contains("17")));
                // The flat is read from the server under the existing address id, which shows that
                // an edit keeps the address's identity.
                assertEquals("17", address("addr-1604a").get("apt").getAsString());

                // Add: a place found by typing its street.
                activity.findViewById(R.id.addButton).performClick();
                // The typed street goes through the asynchronous suggestion flow; the first
                // suggestion must carry coordinates, as the latitude check below shows.
                runAddressScreen(activity, "Tverskaya", "42");
                assertTrue(Host.idleUntil(() -> list.getChildCount() == 2));
                // The added address is expected as the second entry of the server's array, after
                // the edited one.
                JsonObject added = addresses().get(1).getAsJsonObject();
                assertEquals("42", added.get("apt").getAsString());
                assertEquals(55.7582, added.get("latitude").getAsDouble(), 1e-6);

                // Remove, after the are-you-sure.
                row(list, "Moscow, Arbat 5").performLongClick();
                // The long press opens a list dialog; choosing its item opens a second, confirming
                // dialog, which is awaited before its neutral button is pressed.
                ContactsTest.choose("Remove address");
                assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()));
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                // Removal is checked twice, once on screen and once on the server, so a removal
                // that only updates the list would fail.
                assertTrue(Host.idleUntil(() -> list.getChildCount() == 1 && row(list, "Moscow, Arbat 5") == null));
                assertEquals(1, addresses().size());
                assertFalse(addresses().toString().contains("addr-1604a"));
            }
        }
    }

    /** Runs the add/edit screen the list opened: picks a place (or keeps the one given), proceeds, types the flat and saves. */
    static void runAddressScreen(Activity list, String search, String apt) throws Exception {
        // Takes the newest intent the list started for a result, so the caller must have just
        // triggered the add or edit screen.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        try (ActivityController<AddAddressActivity> screen = Robolectric.buildActivity(AddAddressActivity.class, open).setup()) {
            AddAddressActivity activity = screen.get();
            if (search != null) {
                AutoCompleteTextView field = activity.findViewById(R.id.profile_fullAddress);
                // Setting the text triggers the field's filter, which the shadow above runs on a
                // worker thread; the adapter fills only after the main looper runs.
                field.setText(search);
                // The suggestion list is the host's popup (no window focus here): the tap on its first row.
                assertTrue(Host.idleUntil(() -> field.getAdapter().getCount() > 0));
                // The listener is called directly with position 0 and no parent or view, which
                // works only while it reads just the position.
                field.getOnItemClickListener().onItemClick(null, null, 0, 0);
            }
            // The bottom button becomes enabled once a place is set, whether typed here or
            // supplied by the edit intent; its click leads to the step that holds the flat field,
            // which is awaited because it appears later.
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.profile_bottomButton).isEnabled()));
            activity.findViewById(R.id.profile_bottomButton).performClick();
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.profile_addressApt) != null));
            ((EditText) activity.findViewById(R.id.profile_addressApt)).setText(apt);
            activity.findViewById(R.id.profile_saveAddress).performClick();
            // The screen finishing marks a completed save. Its result is then forwarded with
            // receiveResult, because Robolectric delivers no results between these controllers and
            // the list would not hear of the change.
            assertTrue(Host.idleUntil(activity::isFinishing));
            shadowOf(list).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    /**
     * Returns the first child whose collected texts contain the given text as a substring, or null
     * when none does; a shorter text can therefore match a longer row.
     */
    static android.view.View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the server's current state on every call, never a cached copy, so each check sees the
     * effect of the step before it.
     */
    static JsonArray addresses() throws Exception {
        return Host.start().account("c-1604").getAsJsonArray("addresses");
    }

    /**
     * Finds an address by exact id, returning null when the server no longer holds it.
     */
    static JsonObject address(String id) throws Exception {
        for (JsonElement e : addresses()) {
            if (id.equals(e.getAsJsonObject().get("customerAddressId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
