/*
 * Draws a load-more footer below the last child of a RecyclerView: a ring, a progress arc that
 * advances on every draw, and the load-more text beside them. The constructor sets the text and a
 * padding of 100, which the draw code uses to place the footer. Each onDrawLoadMore call lets the
 * base class draw first, then paints over it with one reused Paint and RectF.
 */
package com.rennobex.xwsgshop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennobex.xwsgshop.R;

import library.footer.loadmore.BaseLoadMoreView;

public class DemoLoadMoreView extends BaseLoadMoreView {

    private Context mContext;
    private int mCircleSize = 15;//圆环大小
    /**
     * Arc sweep as a percentage, not degrees: 30 gives 360 * 0.3 = 108 degrees.
     */
    private int mProgress = 30;//进度条度数
    private int mCircleOffset = 30;//中心有点偏移度
    private Paint paint;//画笔
    private RectF oval;

    public DemoLoadMoreView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.mContext = context;
        paint = new Paint();
        oval = new RectF();
        setLoadmoreString(context.getString(R.string.demo_loadmore));
        setLoadMorePadding(100);
    }


    @Override
    public void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
        super.onDrawLoadMore(canvas, parent);
        // Starting at 30 and stepping by 5, the value reaches 100 after 14 draws and wraps to 0,
        // so the arc keeps cycling as long as redraws continue.
        mProgress += 5;
        if (mProgress == 100) mProgress = 0;
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        View lastChild = parent.getChildAt(childCount - 1);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
        int top = lastChild.getBottom() + layoutParams.bottomMargin;
        // The vertical centre sits halfway into the padding below the last child: with a padding
        // of 100 and the child's bottom at 800, centerY is 850.
        int centerY = top + getLoadMorePadding() / 2;
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mContext.getResources().getColor(R.color.C10));
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        // The ring's centre is 30 left of the horizontal midpoint, measured from 0 rather than
        // from the left padding: with width 1080 and no padding it sits at x = 510.
        canvas.drawCircle((right - left) / 2 - mCircleOffset, centerY, mCircleSize, paint);
        paint.setColor(mContext.getResources().getColor(R.color.C5));
        // The oval bounds the same circle, so the arc is drawn over the ring.
        oval.set((right - left) / 2 - mCircleOffset - mCircleSize, centerY - mCircleSize, (right - left) / 2 - mCircleOffset + mCircleSize, centerY + mCircleSize);
        // Starts at -90 degrees, the top of the ring, and sweeps clockwise.
        canvas.drawArc(oval, -90f, 360 * (mProgress / (float) 100), false, paint);
        // Reset clears the stroke style and colour so the text is drawn filled; the stroke width
        // is then set again.
        paint.reset();
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(30.0f);
        paint.setColor(mContext.getResources().getColor(R.color.C6));
        // The text begins at the midpoint, to the right of the ring, with its baseline 10 below
        // centerY.
        canvas.drawText(getLoadmoreString(), (right - left) / 2, centerY+10, paint);
    }
}
