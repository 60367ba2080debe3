/*
 * Keeps one FullName as JSON under the saved_phone key of the preferences file, read and written
 * through the Holder methods.
 */
package app.storage.prefs;

import android.content.SharedPreferences;

import app.storage.Holder;

import com.mirotra.customer.core.auth.account.FullName;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

/**
 * Handles the phone number saved in {@link SharedPreferences}.
 */
public class SavedPhoneStore implements Holder<FullName> {

	@Override
	public void clear() {
		SharedPreferences preferences = Application.getInstance().getSharedPreferences("preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();
		// Clearing stores an empty string instead of removing the key. get then parses it, and
		// Gson yields null for empty input, the same as when nothing was ever saved.
		editor.putString("saved_phone", "");
		editor.apply();
	}

	@Override
	public FullName get() {
		String savedPhoneJson = Application.getInstance().getSharedPreferences("preferences", 0)
				.getString("saved_phone", "");

		return JsonUtils.getGson().fromJson(savedPhoneJson, FullName.class);
	}

	@Override
	public void set(FullName data) {
		SharedPreferences preferences = Application.getInstance().getSharedPreferences("preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();

		String json = JsonUtils.getGson().toJson(data);
		editor.putString("saved_phone", json);
		// apply writes to disk in the background, but a get right after it already sees the new
		// value.
		editor.apply();
	}

}
