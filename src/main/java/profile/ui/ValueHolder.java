package profile.ui;

import profile.storage.ProfileDraft;

import i.e_2;

/**
 * Type-specific Value holder
 */
public interface ValueHolder {
    /**
     * Implementations show their own error on the field and return false when invalid.
     */
    boolean validate();
    e_2<Object> submit();
    e_2<Object> confirmWithCode(ProfileDraft draft);
    void bind(ProfileDraft draft);
}
