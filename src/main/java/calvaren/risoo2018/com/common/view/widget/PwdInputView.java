/*
 * Sets itself up as a numeric password field capped at MAX_LENGTH characters, then draws only a
 * grid and dots. onDraw never calls super, so neither the text nor a cursor is painted. The number
 * of dots is the current length, which the LengthFilter keeps at six or fewer.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Six-box password field: takes up to 6 digits and draws one box per digit with a dot for each
 * digit typed, instead of the text.
 */
public class PwdInputView extends AppCompatEditText {

    private static final int MAX_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF333333);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke insets the outline so the whole stroke lies inside the view. Width 602
        // at density 2 gives stroke 2, half 1 and boxWidth 100, with dividers at x 101, 201, 301,
        // 401 and 501.
        float half = borderPaint.getStrokeWidth() / 2;
        float boxWidth = (getWidth() - 2 * half) / MAX_LENGTH;
        float height = getHeight();
        rect.set(half, half, getWidth() - half, height - half);
        canvas.drawRect(rect, borderPaint);
        for (int i = 1; i < MAX_LENGTH; i++) {
            float x = half + boxWidth * i;
            canvas.drawLine(x, half, x, height - half, borderPaint);
        }
        // The dot radius is an eighth of the box's shorter side: a box 100 wide and 100 high gives
        // 12.5, and dot i is centred at x = 1 + 100i + 50.
        float radius = Math.min(boxWidth, height) / 8;
        for (int i = 0; i < length(); i++) {
            canvas.drawCircle(half + boxWidth * i + boxWidth / 2, height / 2, radius, dotPaint);
        }
    }
}
