/*
 * Builds ItemView from an AttributeSet under the app's theme and checks how each attribute reaches
 * its child view. The first test covers texts and visibility values. Visibility is given through
 * integer resources or a raw number. The second covers decimal input types and the gravity and
 * spacing setters.
 */
package calvaren.risoo2018.com.common.view.widget;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvaren.risoo2018.com.common.R;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

    @Test
    public void takesItsXmlAttributes() {
        // rightImageVisibility and bottomLineVisibility take integer resources, while
        // leftImageVisibility takes the raw value 9.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "积分")
                .addAttribute(R.attr.rightText, "120")
                .addAttribute(R.attr.rightImageVisibility, "@integer/visible")
                .addAttribute(R.attr.bottomLineVisibility, "@integer/inVisible")
                .addAttribute(R.attr.leftImageVisibility, "9")
                .build();
        ItemView view = new ItemView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.rennobex.xwsgshop.R.style.AppTheme), attrs);

        assertEquals("积分", ((TextView) view.findViewById(R.id.titleTv)).getText().toString());
        // getRightText is expected to give the same text the right TextView shows.
        assertEquals("120", view.getRightText());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rightTv).getVisibility());
        // rightImageVisibility controls the view returned by getRightIv.
        assertEquals(View.VISIBLE, view.getRightIv().getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.bottomLine).getVisibility());
        // a value that is neither visible nor inVisible hides the view
        assertEquals(View.GONE, view.findViewById(R.id.leftIv).getVisibility());
    }

    @Test
    public void decimalInputGravityAndSpacingTakeTheirValues() {
        // Both edit fields read the same resource and are expected to become TYPE_CLASS_NUMBER
        // combined with the decimal flag.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.edit1InputType, "@integer/NUMBERDECIMAL")
                .addAttribute(R.attr.edit2InputType, "@integer/NUMBERDECIMAL")
                .build();
        ItemView view = new ItemView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.rennobex.xwsgshop.R.style.AppTheme), attrs);
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        assertEquals(decimal, view.getRightEdit1().getInputType());
        assertEquals(decimal, ((EditText) view.findViewById(R.id.righteEdit2)).getInputType());

        view.setRightTvGravity(Gravity.RIGHT);
        // getGravity also carries vertical bits, so only the horizontal part is compared.
        assertEquals(Gravity.RIGHT, ((TextView) view.findViewById(R.id.rightTv)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        view.setEdit1Spacing(4);
        // After setEdit1Spacing(4), the multiplier is expected to stay 1, so the 4 must not have
        // become the multiplier.
        assertEquals(1f, ((TextView) view.findViewById(R.id.rightEdit1Tv)).getLineSpacingMultiplier(), 0f);
    }
}
