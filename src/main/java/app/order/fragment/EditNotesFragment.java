/*
 * Shows a note in a text field, either read-only or editable, and in edit mode sends the text back
 * with an associated id. newInstance packs the notes, the id and the editable flag into the
 * arguments. onCreate reads the id, and onViewCreated applies the flag and the text. The done
 * button then calls the view model's onFeedbackSubmitted.
 */
package app.order.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import app.analytics.Analytics;
import app.order.component.ComponentProvider;
import order.presenter.OrderView;
import app.ui.base2.BaseFragment;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class EditNotesFragment extends BaseFragment {

    public static final String TAG = "EditNotesFragment";

    private EditText notesField;

    private AppCompatButton editDoneButton;

    private String associatedId;

    /**
     * Casts without a check, so the host activity must implement ComponentProvider.
     */
    private OrderView getViewModel() {
        final ComponentProvider activity = (ComponentProvider) getActivity();
        return activity.provideProfile();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public static EditNotesFragment newInstance(final String notes, boolean canEdit, String associatedId){
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_edit_notes);
        args.putString("notes", notes);
        args.putString("associated_id",associatedId);
        args.putBoolean("is_editable", canEdit);
        EditNotesFragment f = new EditNotesFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onViewReady(View v) {
        notesField = v.findViewById(R.id.user_notes);
        editDoneButton = v.findViewById(R.id.note_edit_done);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read once in onCreate and kept in a field, so the done handler can send it without
            // reading the arguments again. It may be null.
            associatedId = arguments.getString("associated_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissInput();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.common.note");
        final Bundle arguments = getArguments();
        getActivity().setTitle(R.string.notes);
        String notes = null;
        boolean isEdit = false;
        if (arguments != null) {
            // Missing arguments mean a read-only view with no text.
            isEdit = arguments.getBoolean("is_editable", false);
            notes =  arguments.getString("notes");
        }
        // Read-only mode hides the done button and disables the field, so a note can be submitted
        // only in edit mode.
        editDoneButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        editDoneButton.setOnClickListener((v) -> {
            dismissInput();
            getViewModel().onFeedbackSubmitted(notesField.getText().toString(),associatedId);

        });
        notesField.setEnabled(isEdit);
        if (isEdit) {
            focusAndShowKeyboard(notesField);
        }
        // The text is set after the keyboard request. A null notes value leaves the field empty.
        notesField.setText(notes);
        notesField.requestFocus();
    }
}
