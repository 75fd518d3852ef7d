/*
 * Runs CashierInputFilter inside a real EditText, so that append, insert and replace pass through
 * the filter chain the way typing does. Each test checks the text that survives.
 */
package calvaren.risoo2018.com.common.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {

    /**
     * A fresh field whose only filter is the one under test.
     */
    private EditText amountField() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new CashierInputFilter()});
        return editText;
    }

    @Test
    public void refusesThirdDecimalAndLetters() {
        EditText editText = amountField();
        editText.append("12.3");
        // The field holds "12.3" and "4" is accepted, giving "12.34"; the following "5" would be a
        // third decimal and "a" is not a digit, so both are dropped.
        editText.append("4");
        editText.append("5");
        editText.append("a");
        assertEquals("12.34", editText.getText().toString());
    }

    @Test
    public void refusesLeadingPointAndAmountsAboveMaximum() {
        EditText editText = amountField();
        editText.append(".");
        assertEquals("", editText.getText().toString());
        editText.append("99999.9");
        // Putting "1" in front would make "199999.9", which is above the maximum, so the insert is
        // refused and the text is unchanged.
        editText.getText().insert(0, "1");
        assertEquals("99999.9", editText.getText().toString());
    }

    @Test
    public void pastedSecondPointIsDroppedAndTypingReplacesTheSelection() {
        EditText editText = amountField();
        // A paste that contains two points is refused as a whole, not trimmed.
        editText.append("1.2.3");
        assertEquals("", editText.getText().toString());
        editText.append("1.2");
        editText.getText().replace(0, 1, "7");
        assertEquals("7.2", editText.getText().toString());
        // All three characters of "7.2" are replaced, and the result is judged as the new text
        // "99999", which is accepted.
        editText.getText().replace(0, 3, "99999");
        assertEquals("99999", editText.getText().toString());
    }
}
