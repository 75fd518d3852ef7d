/*
 * Onboarding pager showing three bundled images with no autoplay and no looping. The page listener
 * shows the next button only on the last page. Tapping that button opens MainActivity and finishes
 * this screen, so back does not return to the guide.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.widget.Banner;
import calvaren.risoo2018.com.common.view.widget.jazzyviewpager.JazzyViewPager;

public class GuideActivity extends BaseActivity {


    @BindView(R.id.home_banner)
    Banner homeBanner;
    @BindView(R.id.tv_next)
    TextView tvNext;


    /**
     * Resource ids are stored boxed as Integer objects; OnLoadImage casts each one back to int.
     */
    Object[] bannerUrl = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        loadZoomView(bannerUrl);
    }

    public void loadZoomView(final Object[] bannerUrl) {
        homeBanner.setBannerStyle(1);
        homeBanner.setIndicatorGravity(Banner.CENTER);
        homeBanner.isAutoPlay(false);//是否自动轮播
        homeBanner.isCirculation(false);//是否可以无限循环
        homeBanner.setDelayTime(3000);
        homeBanner.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        homeBanner.setImages(bannerUrl, ImageView.ScaleType.FIT_XY, new Banner.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object url) {
                // The cast works because every element is an Integer resource id; any other object
                // type would throw ClassCastException.
                GlideUtils.imageLoader(GuideActivity.this, ((int) url), view);
            }
        });
        homeBanner.setCurrentPage(0);
        homeBanner.setOnPageListener(new Banner.OnPageListener() {
            @Override
            public void OnPage(int position) {
                Log.e("bm", "当前选中：" + position);
                // With three images the last position is 3 - 1 = 2, so the button is visible only
                // on page 2.
                if (bannerUrl.length - 1 == position) {
                    tvNext.setVisibility(View.VISIBLE);
                } else {
                    tvNext.setVisibility(View.GONE);
                }
            }
        });
    }


    @OnClick(R.id.tv_next)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Finishing after starting MainActivity removes the guide from the back stack.
                readyGo(MainActivity.class);
                finish();
                break;
        }
    }


}
