/*
 * Wraps one account user-data entry. get, set and clear are synchronized on the instance, so one
 * instance never interleaves a read with a write, and each can throw PosAccountNotExistsException.
 */
package profile.storage;

import app.storage.AccountHolder;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.PosAccountNotExistsException;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.network.model.Profile;

/**
 * Keeps the profile as JSON in the account's user data.
 */
public class ProfileStorage implements AccountHolder<Profile> {

    @Override
    public synchronized void clear() throws PosAccountNotExistsException {
        // Clears by writing an empty string under the key rather than removing the key.
        PosAccount.setUserData("profile", "");
    }

    @Override
    public synchronized Profile get() throws PosAccountNotExistsException {
        String json = PosAccount.getUserData("profile");
        // Parses whatever set last wrote under the same key back into a Profile with the shared
        // Gson instance.
        return JsonUtils.getGson().fromJson(json, Profile.class);
    }

    @Override
    public synchronized void set(Profile profile) throws PosAccountNotExistsException {
        // Overwrites any profile stored before for the current account.
        PosAccount.setUserData("profile", JsonUtils.getGson().toJson(profile));
    }
}
