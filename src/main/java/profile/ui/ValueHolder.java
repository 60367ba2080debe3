/*
 * Both implementations here wait until the returned Observable is subscribed before they validate
 * and call the API.
 */
package profile.ui;

import profile.storage.ProfileDraft;

import rx.Observable;

/**
 * Type-specific Value holder
 */
public interface ValueHolder {
    boolean validate();
    Observable<Object> submit();
    Observable<Object> confirmWithCode(ProfileDraft draft);
    void bind(ProfileDraft draft);
}
