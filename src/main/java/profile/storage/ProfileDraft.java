/*
 * Flattens a Contact into what the profile UI binds: its ProfileValueType, its value, and its
 * login-use flag, which PhoneValueHolder uses to lock the field.
 */
package profile.storage;

import com.mirotra.customer.core.profile.network.model.Contact;
import profile.ui.ProfileValueType;

public class ProfileDraft {
    public ProfileValueType infoType;
    public String value;
    public Boolean locked;

    /**
     * Transform contact to profile draft data type
     */
    public ProfileDraft(Contact c) {
        infoType = c.contactType.infoType;
        value = c.contactValue;
        locked = c.loginUse;
    }
}
