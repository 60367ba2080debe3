/*
 * Maps each contact kind to its label string, its row layout and the ValueHolder that drives that
 * row. getValueHolder needs a view containing the ids its holder looks up, such as
 * profile_phoneText for PHONE.
 */
package profile.ui;

import android.view.View;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public enum ProfileValueType {
    PHONE(R.string.phone, R.layout.profile_ui_phone_value) {
        @Override
        public ValueHolder getValueHolder(View layout) {
            return new PhoneValueHolder(layout);
        }
    },
    EMAIL(R.string.email, R.layout.profile_ui_email_value) {
        @Override
        public ValueHolder getValueHolder(View layout) {
            return new EmailValueHolder(layout);
        }
    };

    public final int nameRes;
    public final int layoutRes;

    ProfileValueType(int nameRes, int layoutRes) {
        this.nameRes = nameRes;
        this.layoutRes = layoutRes;
    }

    public abstract ValueHolder getValueHolder(View layout);
}
