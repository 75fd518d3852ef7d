/*
 * Builds CommonEditText from an AttributeSet under the app's theme. It checks that the label text,
 * hint, input type and maximum length reach the inner views. It also checks that the text-change
 * listener reports whether the field holds text. A second test checks that a dp icon size is
 * converted to pixels.
 */
package calvaren.risoo2018.com.common.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.R;

@RunWith(RobolectricTestRunner.class)
public class CommonEditTextTest {

    @Test
    public void takesItsXmlAttributesAndReportsText() {
        // The input type comes from an integer resource and must end up as TYPE_CLASS_PHONE on the
        // inner EditText.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftTvText, "手机号")
                .addAttribute(R.attr.editHint, "请输入手机号")
                .addAttribute(R.attr.edit_inputType, "@integer/TEL")
                .addAttribute(R.attr.edit_maxLength, "11")
                .build();
        // The context is wrapped in the app's theme before the view is inflated.
        CommonEditText view = new CommonEditText(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.rennobex.xwsgshop.R.style.AppTheme), attrs);

        TextView label = view.findViewById(R.id.edit_leftTv);
        EditText edit = view.findViewById(R.id.edit);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("手机号", label.getText().toString());
        assertEquals("请输入手机号", edit.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType());
        // The length filter is expected first in the filter array, carrying the maximum of 11.
        assertEquals(11, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());

        // Callbacks are collected and only the last is read, since one setEditTextValues call may
        // report more than once.
        final List<Boolean> hasText = new ArrayList<>();
        view.setOnTextChangeListener(new CommonEditText.OnTextChangeListener() {
            @Override
            public void onChange(int viewId, boolean text) {
                // Each callback carries the id of the inner EditText.
                assertEquals(R.id.edit, viewId);
                hasText.add(text);
            }
        });
        view.setEditTextValues("13800138000");
        assertEquals("13800138000", view.getEditTextValues());
        assertTrue(hasText.get(hasText.size() - 1));
        view.setEditTextValues("");
        // Clearing the field must leave false as the latest report.
        assertEquals(false, hasText.get(hasText.size() - 1));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void leftIconSizeIsLaidOutInPixels() {
        // Under the xxhdpi qualifier one dp is 3 px, so 24dp is expected as a layout width of 72.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftIvSize, "24dp").build();
        CommonEditText view = new CommonEditText(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.rennobex.xwsgshop.R.style.AppTheme), attrs);
        assertEquals(72, view.findViewById(R.id.edit_leftIv).getLayoutParams().width);
    }
}
