/*
 * Draws a filled circle holding a number near the top-right corner of a text view whenever the
 * number is above zero. The constructors read optional XML attributes into the color and size
 * fields and then build the two paints from them. onDraw uses those paints and the count, and
 * setNum changes the count. Attributes must be read before the paints are built, because the
 * paints copy the values only once.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import calvaren.risoo2018.com.common.R;

public class DotView extends AppCompatTextView {

    /**
     * These defaults apply when no attribute overrides them. CIRCLE_WIDTH is used as the circle's
     * radius in pixels.
     */
    private int CIRCLE_COLOR = Color.RED;
    private float CIRCLE_WIDTH = 14f;
    private float TEXT_SIZE = 14f;
    private int TEXT_COLOR = Color.WHITE;

    /**
     * Zero or a negative count hides the dot entirely.
     */
    private int num = 0;

    private Paint mPaint;
    private Paint textPaint;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context mContext, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DotView);
            // The loop visits only attributes actually set in XML, so unset ones keep the field
            // defaults.
            for (int i = 0; i < typedArray.getIndexCount(); i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.DotView_circle_color) {
                    CIRCLE_COLOR = typedArray.getColor(attr, CIRCLE_COLOR);
                } else if (attr == R.styleable.DotView_circle_width) {
                    float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
                    // The pixel dimension is divided by the scaled density and 0.5 is added. For
                    // example, 40px at a density of 2 gives 40 / 2 + 0.5 = 20.5.
                    CIRCLE_WIDTH = (typedArray.getDimension(attr, CIRCLE_WIDTH) / fontScale) + 0.5f;
                } else if (attr == R.styleable.DotView_num_color) {
                    float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
                    TEXT_COLOR = typedArray.getColor(attr, CIRCLE_COLOR);

                } else if (attr == R.styleable.DotView_num_size) {
                    float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
                    TEXT_SIZE = (typedArray.getDimension(attr, TEXT_SIZE) / fontScale) + 0.5f;
                }else if(attr==R.styleable.DotView_dotImageView){
                    int ResourceId=typedArray.getResourceId(attr,0);
                    // An id of 0 means none was given. A positive id puts that drawable to the
                    // right of the text.
                    if(ResourceId>0){
                        setCompoundDrawablesWithIntrinsicBounds(0,0,ResourceId,0);
                    }
                }
            }
            // This runs after the loop so the paints pick up the overridden colors and sizes.
            initPaint();
            typedArray.recycle();
        } else {
            initPaint();
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(CIRCLE_COLOR);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (num > 0) {
            // Padding is halved with integer division. With width 100, radius 14 and right padding
            // 10, cx = 100 - 14 - 5 = 81.
            int cx = (int) (width - CIRCLE_WIDTH - getPaddingRight() / 2);
            int cy = (int) (CIRCLE_WIDTH + getPaddingTop() / 2);
            canvas.drawCircle(cx, cy, CIRCLE_WIDTH, mPaint);
            // The baseline sits a third of the radius below the center, so the center-aligned text
            // appears roughly centered in the circle.
            canvas.drawText("" + num, cx, cy + CIRCLE_WIDTH / 3, textPaint);
        }
    }

    public void setNum(int num) {
        this.num = num;
        // This triggers onDraw so the new count is shown.
        invalidate();
    }
}
