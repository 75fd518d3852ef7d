/*
 * Puts a clear icon in the right compound-drawable slot and shows it only while the field has
 * focus and holds text. Two paths keep that rule: the TextWatcher re-checks after each edit and
 * onFocusChanged re-checks on each focus change, both through setClearIconVisible, which swaps
 * only the right slot. A tap ending over the icon calls setText(""), which runs the watcher, so
 * the icon hides and the listener hears false.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; a tap on the
 * icon empties the field. The icon is the drawableRight given in XML, else the platform's clear
 * icon. setOnTextChangeListener reports whether the field holds any text after each edit.
 */
public class ClearableEditText extends AppCompatEditText {

    /**
     * Kept apart from the view because the right slot is emptied whenever the icon is hidden. Its
     * bounds must be set, since setCompoundDrawables draws with the drawable's own bounds.
     */
    private Drawable clearDrawable;
    private CommonEditText.OnTextChangeListener onTextChangeListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // The icon square is 1.2 times the text size: 40px text gives a 48px icon.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        } else if (clearDrawable.getBounds().isEmpty()) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setClearIconVisible(hasFocus() && s.length() > 0);
                if (onTextChangeListener != null) {
                    onTextChangeListener.onChange(getId(), s.length() > 0);
                }
            }
        });
    }

    public void setOnTextChangeListener(CommonEditText.OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on ACTION_UP and only while the icon is shown. The hit band is the icon's
        // width ending at the right padding, over the full height: width 600, padding 20 and icon
        // 48 give x from 532 to 580. Returning true keeps that event from the EditText's own
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int iconLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
