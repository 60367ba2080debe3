/*
 * Runs the add or edit address flow. It opens on an address entry screen, moves to a details
 * screen for a chosen address, and hands the final address back to its caller as a result.
 * Fragments read the incoming address and new-address parameters through lazy getters, and they
 * switch the toolbar submit button on or off with setSubmitAction.
 */
package com.mirotra.customer.core.profile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseActivity2;
import app.constants.Constants;
import app.model.Address;
import app.ui.order.DeliveryInfo;
import app.profile.fragment.AddAddressDetailsFragment;
import app.profile.fragment.AddAddressFragment;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;

public class AddAddressActivity extends BaseActivity2 {

    private static final String TAG = "AddAddressActivity";

    private Address address;

    private boolean editMode;

    private ImageView submitButton;

    private DeliveryInfo newAddressParams;

    @Override
    protected Fragment createStartFragment() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Edit mode holds only when the requestCode extra equals Constants.ID_SLOT_1406. A
            // missing extra gives -1, which means not edit mode.
            editMode = args.getInt("requestCode", -1) == Constants.ID_SLOT_1406;
            if (editMode) {
                setTitle(getString(R.string.edit_address_label));
            }
        }
        return AddAddressFragment.newInstance();
    }

    public void showAddress(Address address) {
        // If the back stack has entries, they are all popped and the details screen is set
        // directly. Otherwise it slides in over the entry screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popAllFragments();
            setFragment(AddAddressDetailsFragment.newInstance(address), false);
        } else {
            replaceFragmentWithSlide(AddAddressDetailsFragment.newInstance(address));
        }
    }

    public Address getAddress() {
        // The value is read once and cached. If the extra was absent, the field stays null and the
        // extras are read again on the next call.
        if (address == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            address = extras.getParcelable("address");
        }
        return address;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void returnAddress(Address address) {
        Intent intent = new Intent();
        // The caller finds the address under extra_profile_address with RESULT_OK.
        intent.putExtra("extra_profile_address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setSubmitAction(final Action0 action) {
        // Does nothing until onCreate has added the button.
        if (submitButton != null) {
            if (action != null) {
                // mutate keeps the alpha change off other users of the same drawable. A value of
                // 255 is fully opaque, while 70 dims the button once its click listener is
                // removed.
                submitButton.getDrawable().mutate().setAlpha(255);
                submitButton.invalidate();

                submitButton.setOnClickListener(view -> action.call());
            } else {
                submitButton.getDrawable().mutate().setAlpha(70);
                submitButton.invalidate();
                submitButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public boolean isBackBlocked() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflator = LayoutInflater.from(this);
        ImageView imageButton = (ImageView) inflator.inflate(R.layout.common_ui_submit_button, null);

        submitButton = imageButton;

        addToolbarButton(imageButton);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public DeliveryInfo getNewAddressParams() {
        if (newAddressParams == null) {
            String newAddressParamsJson = getIntent().getExtras().getString("ARG_ADD_NEW_ADDRESS_PARAMS");
            // Without this JSON extra the result is null, and the lookup is repeated on the next
            // call.
            if (newAddressParamsJson != null) {
                newAddressParams = JsonUtils.fromJsonSafe(newAddressParamsJson, DeliveryInfo.class);
            }
        }
        return newAddressParams;
    }
}
