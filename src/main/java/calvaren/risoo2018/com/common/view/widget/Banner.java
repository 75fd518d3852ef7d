/*
 * Shows images as swipeable pages with a row of dots and an optional timed advance. setImages
 * builds one ImageView per page, has the caller fill each one, resets the pager and dots, and
 * starts the timer. onPageSelected maps a pager position to an image index for the dots and the
 * listener, and onPageScrollStateChanged moves the pager off a copy page once scrolling stops. The
 * timer is a self-reposting Runnable on the main-thread Handler; it stops on touch, on detach and
 * at each setImages, and restarts on release and on attach.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.view.widget.jazzyviewpager.JazzyViewPager;

/**
 * Image carousel: a pager of images with a row of dots. The caller loads each image in
 * OnLoadImageListener. With circulation the pager holds a copy of the last image before the first
 * and of the first after the last, and jumps back to the real page when it settles on a copy.
 * Auto play moves to the next page every delay time and pauses while touched. OnPageListener
 * gets the image index 0..n-1.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    /** setBannerStyle: no indicator; any other style shows the dots. */
    private static final int NOT_INDICATOR = 0;
    /** setIndicatorGravity values for the dots: left, centre, right. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private final JazzyViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> imageViews = new ArrayList<>();
    private final List<View> dots = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;

    private boolean isAutoPlay = true;
    private boolean isCirculation = true;
    private int delayTime = 2000;
    /**
     * count is the number of images; setImages fixes looping, which decides whether page positions
     * include the two copy pages.
     */
    private int count;
    private boolean looping;
    /**
     * Holds the last image index handed to OnPageListener. The jump off a copy page selects the
     * same image again, and this value keeps that from being reported twice.
     */
    private int lastReported = -1;
    private OnPageListener onPageListener;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (count > 1 && isAutoPlay) {
                int current = viewPager.getCurrentItem();
                // If the pager still rests on the copy of the first image, it is first moved
                // silently to the real first page: with 3 images, position 4 becomes 1 and the
                // scroll then goes to 2.
                if (looping && current >= count + 1) {
                    viewPager.setCurrentItem(1, false);
                    current = 1;
                }
                int next = current + 1;
                // Without looping, the last page wraps to the first, so with 3 images the pager
                // goes from page 2 back to page 0.
                if (!looping && next >= count) {
                    next = 0;
                }
                viewPager.setCurrentItem(next);
                // The task reposts itself, and the chain ends the first time it runs with fewer
                // than two images or with auto play off.
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        viewPager = new JazzyViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(this);
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicator, params);
    }

    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    public void setBannerStyle(int bannerStyle) {
        indicator.setVisibility(bannerStyle == NOT_INDICATOR ? GONE : VISIBLE);
    }

    /**
     * LEFT, CENTER or RIGHT, or a Gravity value; the dots stay at the bottom, and a value with no
     * horizontal part centres them.
     */
    public void setIndicatorGravity(int type) {
        int horizontal;
        if (type == LEFT) {
            horizontal = Gravity.LEFT;
        } else if (type == RIGHT) {
            horizontal = Gravity.RIGHT;
        } else if (type != CENTER && (type & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
            horizontal = type & Gravity.HORIZONTAL_GRAVITY_MASK;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | horizontal;
        indicator.setLayoutParams(params);
    }

    public void isAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        if (isAutoPlay) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    /**
     * Takes effect at the next setImages.
     */
    public void isCirculation(boolean isCirculation) {
        this.isCirculation = isCirculation;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setTransitionEffect(JazzyViewPager.TransitionEffect effect) {
        viewPager.setTransitionEffect(effect);
    }

    public void setOnPageListener(OnPageListener onPageListener) {
        this.onPageListener = onPageListener;
    }

    public void setImages(List<?> imagesUrl, ImageView.ScaleType scaleType, OnLoadImageListener listener) {
        setImages(imagesUrl.toArray(), scaleType, listener);
    }

    public void setImages(Object[] imagesUrl, ImageView.ScaleType scaleType, OnLoadImageListener listener) {
        // The timer is stopped first so a pending advance cannot run against the old pages while
        // they are being replaced.
        stopAutoPlay();
        count = imagesUrl.length;
        // A single image never loops: it gets one page, no dots and no timer. An empty array gives
        // no pages at all.
        looping = isCirculation && count > 1;
        lastReported = -1;
        imageViews.clear();
        int pages = looping ? count + 2 : count;
        for (int i = 0; i < pages; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            imageViews.add(imageView);
            if (listener != null) {
                // The listener is called once per page, copies included, so with looping it runs
                // count + 2 times and the first and last images are each loaded into two views.
                listener.OnLoadImage(imageView, imagesUrl[toRealPosition(i)]);
            }
        }
        createIndicator();
        viewPager.setAdapter(new BannerPagerAdapter());
        // With looping, the pager starts on page 1, which shows the real first image; dot 0 is
        // then marked directly.
        viewPager.setCurrentItem(looping ? 1 : 0, false);
        selectDot(0);
        startAutoPlay();
    }

    /**
     * Shows the image at index page (0..n-1).
     */
    public void setCurrentPage(int page) {
        // With looping, each image sits one page later because of the leading copy, so image 0 is
        // page 1.
        viewPager.setCurrentItem(looping ? page + 1 : page, false);
    }

    private int toRealPosition(int position) {
        if (!looping) {
            return position;
        }
        // Page 0 is the copy of the last image and page count + 1 the copy of the first: with 3
        // images, pages 0 to 4 map to 2, 0, 1, 2, 0.
        return (position - 1 + count) % count;
    }

    private void createIndicator() {
        indicator.removeAllViews();
        dots.clear();
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
            dots.add(dot);
        }
    }

    private void selectDot(int real) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // All dots are recoloured on each selection: the selected one opaque white, the others
            // white at partial alpha.
            shape.setColor(i == real ? 0xFFFFFFFF : 0x88FFFFFF);
            dots.get(i).setBackgroundDrawable(shape);
        }
    }

    private void startAutoPlay() {
        // Any pending post is removed first, so repeated calls never leave two timers running.
        handler.removeCallbacks(autoPlayTask);
        if (isAutoPlay && count > 1) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Auto play pauses while a finger is down and resumes on release or cancel. The event is
        // still passed on, so the pager can still be swiped.
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending task on detach keeps the handler from running it on a view that is
        // no longer shown.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int real = toRealPosition(position);
        // The dots follow every selection, but the listener hears only when the image index
        // changes.
        selectDot(real);
        if (real != lastReported) {
            lastReported = real;
            if (onPageListener != null) {
                onPageListener.OnPage(real);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe settles on a copy page, it is swapped without animation for the real page
        // showing the same image: with 3 images, page 0 becomes 3 and page 4 becomes 1.
        if (looping && state == ViewPager.SCROLL_STATE_IDLE) {
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                viewPager.setCurrentItem(count, false);
            } else if (current == count + 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page returns its own prebuilt ImageView rather than a new one. destroyItem
            // removes that view from the container, so it can be added again later.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnLoadImageListener {
        void OnLoadImage(ImageView view, Object url);
    }

    public interface OnPageListener {
        void OnPage(int position);
    }
}
