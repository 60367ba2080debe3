/*
 * Checks DateInputFormatter as a text watcher on a plain EditText. setText runs the watcher at
 * once, so the field reads back the reformatted text straight away.
 */
package profile.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateInputFormatterTest {

    private EditText field() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new DateInputFormatter(field));
        return field;
    }

    @Test
    public void insertsSlashAfterTheMonth() {
        EditText field = field();
        field.setText("123");
        assertEquals("12/3", field.getText().toString());
    }

    @Test
    public void movesAMisplacedSlashAndClearsTwoSlashes() {
        EditText field = field();
        field.setText("1/23");
        assertEquals("12/3", field.getText().toString());
        // With two slashes in the input, the formatter moves neither of them and leaves the field
        // empty.
        field.setText("1/2/3");
        assertEquals("", field.getText().toString());
    }
}
