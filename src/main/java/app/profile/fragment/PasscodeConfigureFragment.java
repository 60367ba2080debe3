/*
 * Settings screen for the passcode lock: an on/off switch, a row to change the passcode, and an
 * auto-lock timeout row. The initial state comes from whether PasscodeLock.passcodeHash is
 * non-empty. Toggling the switch tells the host PasscodeActivty and re-runs setAutolockEnabled.
 * That method reads and writes the static PasscodeLock.autoLockInMs and persists each change
 * through saveLockState.
 */
package app.profile.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import app.common.util.PasscodeLock;
import app.common.util.PasscodeLock.LockTimeout;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class PasscodeConfigureFragment extends BaseFragment {

    private static final String TAG = "PasscodeConfigureFragment";

    private SwitchCompat lockSwitch;
    private View changeRow;
    private View autolockRow;
    private View autolockText;
    private TextView autolockValue;
    private PopupMenu autolockMenu;

    /**
     * The cast assumes the host activity is a PasscodeActivty.
     */
    private PasscodeActivty getPasscodeActivity() {
        return (PasscodeActivty)getActivity();
    }

    public static PasscodeConfigureFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.passcode_f_configure);

        PasscodeConfigureFragment fragment = new PasscodeConfigureFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void openChangePasscode() {
        getPasscodeActivity().showPasscodeSetup();
    }

    private void onLockToggled(boolean isChecked) {
        getPasscodeActivity().setPasscodeEnabled(isChecked);
        setAutolockEnabled(isChecked);
    }

    private void setAutolockEnabled(boolean enabled) {
        changeRow.setEnabled(enabled);
        autolockRow.setEnabled(enabled);
        autolockText.setEnabled(enabled);

        if (enabled) {
            // A stored interval that matches no LockTimeout falls back to fifteen minutes, and
            // that value is written and saved right away.
            LockTimeout currentTimeout = LockTimeout.getByMsInterval(PasscodeLock.autoLockInMs);
            if (currentTimeout != null) {
                autolockValue.setText(currentTimeout.labelRes);
            } else {
                autolockValue.setText(LockTimeout.FIFTEEN_MINUTES.labelRes);
                PasscodeLock.autoLockInMs = LockTimeout.FIFTEEN_MINUTES.msValue;
                PasscodeLock.saveLockState();
            }

            // The listener reads autolockMenu only when tapped, so it uses the menu built just
            // below.
            autolockRow.setOnClickListener(view -> {
                setPopup(autolockMenu);
                autolockMenu.show();
            });

            // The popup is rebuilt on every enable, and each item captures its own timeout value.
            autolockMenu = new PopupMenu(getActivity(), autolockValue, Gravity.RIGHT);
            for (LockTimeout timeout : LockTimeout.values()) {
                autolockMenu.getMenu().add(timeout.labelRes).setOnMenuItemClickListener(item -> {
                    autolockValue.setText(timeout.labelRes);
                    PasscodeLock.autoLockInMs = timeout.msValue;
                    PasscodeLock.saveLockState();
                    return true;
                });
            }
        } else {
            // Disabling drops the menu, blanks the value, and removes the row's click listener.
            autolockMenu = null;
            autolockValue.setText("");
            autolockRow.setOnClickListener(null);
        }
    }

    @Override
    protected void onViewReady(View rootView) {
        lockSwitch = (SwitchCompat) findView(R.id.passcode_lockSwitch);
        changeRow = findView(R.id.passcode_changeRow);
        autolockRow = findView(R.id.passcode_autolockRow);
        autolockText = findView(R.id.passcode_autolockText);
        autolockValue = (TextView) findView(R.id.passcode_autolockValue);

        // Tapping the row flips the switch, which in turn fires the checked-change listener set in
        // onViewCreated.
        setOnClickListener(R.id.passcode_lockRow, view -> lockSwitch.setChecked(!lockSwitch.isChecked()));
        setOnClickListener(R.id.passcode_changeRow, view -> openChangePasscode());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getPasscodeActivity().clearToolbarButtons();
        super.onViewCreated(view, savedInstanceState);

        dismissInput();

        // Saved view state is turned off so a restored switch cannot override the value read from
        // PasscodeLock. The listener is attached after setChecked, so this initial setting does
        // not call onLockToggled.
        lockSwitch.setSaveEnabled(false);
        boolean enabled = PasscodeLock.passcodeHash.length() > 0;
        lockSwitch.setChecked(enabled);
        setAutolockEnabled(enabled);
        lockSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onLockToggled(isChecked));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }


}
