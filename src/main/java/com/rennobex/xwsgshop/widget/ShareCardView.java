/*
 * Custom FrameLayout that inflates a card ViewPager with an indicator strip, fills it from a
 * BannerListModel and advances one page every 3 seconds. A Timer thread posts MSG_NEXT to a
 * Handler, and next() there moves the pager forward. onPageSelected then highlights the matching
 * dot through select. startTimer and stopTimer share mTimer, mTimerTask and any queued MSG_NEXT,
 * and startTimer always calls stopTimer first, so this view runs at most one timer at a time.
 */
package com.rennobex.xwsgshop.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.CardPagerAdapter;
import com.rennobex.xwsgshop.bean.BannerListModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import calvaren.risoo2018.com.common.view.widget.cardviewpager.CardViewPager;
import calvaren.risoo2018.com.common.view.widget.cardviewpager.CustPagerTransformer;

/**
 * Auto-advancing card pager with one indicator dot per card; user touch, or the view leaving its
 * window, pauses the 3-second auto-advance.
 */
public class ShareCardView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private ViewGroup mViewGroup;
    private CardViewPager mViewPager;
    private CardPagerAdapter mAdapter;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;

    private final static int MSG_NEXT = 1;
    /**
     * pageCount is the number of cards and also the number of indicator dots; centerPos is the
     * page shown first.
     */
    private int pageCount;
    private int centerPos;

    private int mFocusImageId = R.mipmap.circle_selected;
    private int mUnfocusImageId = R.mipmap.circle_unselected;
    private ArrayList<ImageView> mPoints = new ArrayList<ImageView>();

    public ShareCardView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ShareCardView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_share_cardview, null);
        addView(view);
        mViewPager = view.findViewById(R.id.slide_viewPager);
        mViewGroup = view.findViewById(R.id.slide_viewGroup);

        mViewPager.setPageTransformer(false, new CustPagerTransformer(mContext));
        // 1. 设置 viewpager 页面间距
        mViewPager.setPageMargin(1);
        // 2. 设置页面切换事件
        mViewPager.setOnPageChangeListener(this);

        // 3. 定义Handler，在这个handler中处理消息
        mHandler = new Handler() {
            // Runs on the thread that created the view, so next() changes the pager there rather
            // than on the Timer thread.
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_NEXT:
                        next();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // 4.设置viewpager 的触摸监听事件，按下或滑动时停止 Timer 计时器，抬起或取消时重新开始
        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event to the pager so swiping still works; a press or
                // drag stops the timer, and release or cancel restarts it with a fresh 3-second
                // wait.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        stopTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startTimer();
                        break;
                }
                return false;
            }
        });
    }

    public void setCardData(BannerListModel list) {
        // 1. 计算页数和中间开始位置
        pageCount = list.getData().size();

        // Integer division picks the start page: 5 cards give 2, 4 cards give 2, and 1 card gives
        // 0.
        centerPos = pageCount / 2;

        // 2. 设置适配器
        mAdapter = new CardPagerAdapter(mContext, list);
        // setIndicators moves to page 0 and highlights dot 0; the select and setCurrentItem calls
        // that follow then move both to centerPos.
        mViewPager.setAdapter(mAdapter);
        // 3. 设置底部指示点
        setIndicators();

        // 4. 选中中间位置的指示点
        select(centerPos);
        // 5. 设置开始位置为中间页
        mViewPager.setCurrentItem(centerPos);
        // 6. 设置缓存的页数
        mViewPager.setOffscreenPageLimit(pageCount);
        // 7. 开始计时
        startTimer();
    }

    public void startTimer() {
        stopTimer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_NEXT);
            }
        };
        // Timer(true) runs on a daemon thread; the first tick comes after 3000 ms and then one
        // every 3000 ms.
        mTimer = new Timer(true);
        mTimer.schedule(mTimerTask, 3000, 3000);
    }

    public void stopTimer() {
        // Removing a queued MSG_NEXT stops a tick that was already posted from moving the page
        // after the stop.
        mHandler.removeMessages(MSG_NEXT);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once the cards are set, auto-advance runs again after a detach stopped it.
        if (mAdapter != null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    public void next() {
        // 切换到下一页
        int pos = mViewPager.getCurrentItem();
        // The index only grows; select reduces it modulo the dot count, so the dots keep cycling
        // as long as the adapter allows higher positions.
        pos = pos + 1;
        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setIndicators() {
        // Grows or trims the dot list to pageCount, reusing existing ImageViews, and removes
        // surplus dots from the front; then all dots are added again to the strip.
        for (; mPoints.size() < pageCount; ) {
            mPoints.add(newPoint());
        }
        for (; mPoints.size() > pageCount; ) {
            mPoints.remove(0);
        }
        mViewGroup.removeAllViews();
        for (ImageView view : mPoints) {
            mViewGroup.addView(view);
        }
        mViewPager.setCurrentItem(0);
        select(0);
    }

    public void select(int num) {
        // 当点数大于 0 的时候再执行，
        if (mPoints.size() > 0) {
            num = num % mPoints.size();
            for (int i = 0; i < mPoints.size(); ++i) {
                if (i == num) {
                    mPoints.get(i).setBackgroundResource(mFocusImageId);
                } else {
                    mPoints.get(i).setBackgroundResource(mUnfocusImageId);
                }
            }
        }
    }

    private ImageView newPoint() {
        ImageView img = new ImageView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 15-pixel left gap before each dot; the value is in raw pixels, not dp.
        params.leftMargin = 15;
        img.setLayoutParams(params);
        img.setBackgroundResource(mUnfocusImageId);
        return img;
    }
}
