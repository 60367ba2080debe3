/*
 * Reshapes an EditText's text after each change so that it holds at most one slash, moved to index
 * 2 once at least three characters are left. Each pass detaches the watcher and lifts the input
 * filters while it edits, then restores both before returning.
 */
package profile.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public class DateInputFormatter implements TextWatcher {

    private final EditText datField;

    public DateInputFormatter(EditText editText) {
        datField = editText;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void afterTextChanged(Editable s) {
        // Detached first because the setText and insert calls below would otherwise fire this
        // method again from inside itself.
        datField.removeTextChangedListener(this);
        InputFilter[] oldFilters = s.getFilters();
        // Filters are lifted so they cannot reject the inserted slash, for example through a
        // length limit. They are put back at the end.
        s.setFilters(new InputFilter[]{});

        if (s.length() == 3) {
            if (s.toString().contains("/")) {
                s.delete(2, 2);
                datField.setText(s);
                datField.setSelection(3);
            } else {
                // Third character typed with no slash yet: "123" becomes "12/3", and the cursor
                // moves to the end at index 4.
                s.insert(2, "/");
                datField.setText(s);
                datField.setSelection(4);
            }
        }

        int firstSlashPosition = s.toString().indexOf("/");
        int lastSlashPosition = s.toString().lastIndexOf("/");

        if (lastSlashPosition == firstSlashPosition) {
            if (firstSlashPosition != 2) {
                if (firstSlashPosition != -1) {
                    // move a misplaced slash to position 2
                    s.delete(firstSlashPosition, firstSlashPosition + 1);
                    if (s.length() >= 3) {
                        s.insert(2, "/");
                    }

                    firstSlashPosition = s.toString().indexOf("/");
                    lastSlashPosition = s.toString().lastIndexOf("/");
                    if (firstSlashPosition == lastSlashPosition) {
                        datField.setText(s);
                    } else {
                        datField.setText("");
                    }
                }
            }
        } else {
            // Two or more slashes clear the whole field.
            datField.setText("");
        }

        s.setFilters(oldFilters);
        datField.addTextChangedListener(this);
    }
}
