/*
 * Manages the app passcode kept in PasscodeLock's static fields. It opens on the passcode entry
 * screen when a hash exists, or on the settings screen when the hash is empty. A correct entry
 * leads to settings, where the passcode can be turned off, which empties the hash, or set again.
 * Each save draws a fresh salt, hashes the passcode with the salt on both sides, and stores the
 * lock state.
 */
package com.mirotra.customer.core.profile.activities;

import androidx.fragment.app.Fragment;

import app.ui.base.DrawerActivity;
import app.common.util.AppLogger;
import app.common.util.PasscodeLock;
import app.common.helpers.CollectionUtils;
import app.profile.fragment.PasscodeConfigureFragment;
import app.profile.fragment.SetPasscodeFragment;

public class PasscodeActivty extends DrawerActivity {

    private static final String TAG = "PasscodeActivty";

    public void showPasscodeSetup() {
        replaceFragmentWithSlide(SetPasscodeFragment.newChangeInstance());
    }

    public Boolean submitPasscode(String passcode) {
        savePasscode(passcode);
        clearToolbarButtons();
        // Always reports success; exceptions inside savePasscode are only logged.
        return true;
    }

    public Boolean verifyPasscode(String passcode) {
        if (PasscodeLock.verifyPasscode(passcode)) {
            setFragment(PasscodeConfigureFragment.newInstance(), true);
            return true;
        }
        return false;
    }

    private void savePasscode(String passcode) {
        try {
            // A new 16-byte salt is drawn for every save, so the same passcode gives a different
            // hash each time.
            PasscodeLock.passcodeSalt = new byte[16];
            CollectionUtils.random.nextBytes(PasscodeLock.passcodeSalt);

            byte[] passcodeBytes = passcode.getBytes("UTF-8");

            // salt + passcode + salt, then hashed
            byte[] clone = new byte[passcodeBytes.length + 32];

            System.arraycopy(PasscodeLock.passcodeSalt, 0, clone, 0, 16);
            System.arraycopy(passcodeBytes, 0, clone, 16, passcodeBytes.length);
            System.arraycopy(PasscodeLock.passcodeSalt, 0, clone, 16 + passcodeBytes.length, 16);

            PasscodeLock.passcodeHash = CollectionUtils.encodeBytes(CollectionUtils.digest(clone, 0, clone.length));
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // This sits outside the try block, so the state is saved and the fragments are popped even
        // if hashing threw.
        PasscodeLock.saveLockState();

        popAllFragments();
    }

    @Override
    protected Fragment createStartFragment() {
        if (PasscodeLock.passcodeHash.length() > 0) {
            return SetPasscodeFragment.newSetInstance();
        } else {
            return PasscodeConfigureFragment.newInstance();
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean isBackBlocked() {
        return true;
    }

    public void setPasscodeEnabled(boolean enabled) {
        if (enabled) {
            replaceFragmentWithSlide(SetPasscodeFragment.newChangeInstance());
        } else {
            // createStartFragment reads an empty hash as meaning no passcode is set.
            PasscodeLock.passcodeHash = "";
            PasscodeLock.appLocked = false;
            PasscodeLock.saveLockState();
        }
    }
}
