/*
 * Drives a title bar shared by an activity's pages. initTitle must run first: it looks up the bar,
 * its text buttons and the bottom layout, and sends left and right clicks to this object's
 * onClick. setTitle hides and clears every piece and rebuilds lp above the bottom layout. It then
 * passes the state to setMainTitle, where a subclass shows its pieces (setTitleOne and refreshMine
 * are ready-made layouts), and finally puts the status bar into light mode. setTitleBg and
 * setTitleColor change the bar and title only while the state is 0.
 */
package calvaren.risoo2018.com.common.view.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calvaren.risoo2018.com.common.R;
import calvaren.risoo2018.com.common.utils.DensityUtil;
import calvaren.risoo2018.com.common.view.widget.statusbar.StatusBarFontHelper;

public abstract class BaseMainTitleManager implements View.OnClickListener {

    protected Activity activity;
    protected Context context;
    protected TextView btn_left;
    protected TextView btn_center;
    protected TextView btn_right;
    protected TextView btn_rightAdd;
    protected RelativeLayout toolbar;
    protected RelativeLayout bottom_layout;
    protected RelativeLayout.LayoutParams lp;
    protected int bgColor;
    protected Drawable drawable;
    protected boolean haveMessage;
    /**
     * mineAlpha starts fully opaque at 255 and changes only in setTitleBg when the state is not 0.
     */
    protected int currentState, alpha, mineAlpha = 255;
    protected String city;
    protected int titleTVColor;
    protected int mineColor;
    /**
     * The mode returned by setStatusBarMode, kept so it can be passed to setLightMode.
     */
    private int statusType;

    public void initTitle(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        toolbar = activity.findViewById(R.id.main_title);
        bottom_layout = activity.findViewById(R.id.bottom_layout);
        btn_left = activity.findViewById(R.id.btn_back);
        btn_center = activity.findViewById(R.id.tv_title);
        btn_right = activity.findViewById(R.id.tv_menu);
        btn_rightAdd = activity.findViewById(R.id.tv_menuAdd);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    public void setTitle(int currentState) {
        this.currentState = currentState;

        Log.d("zheng", "设置标题");
        // Every piece is hidden and emptied first so nothing from the previous state stays;
        // setMainTitle then shows only what its state needs.
        toolbar.setVisibility(View.GONE);
        btn_left.setVisibility(View.GONE);
        btn_center.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_rightAdd.setVisibility(View.GONE);

        // Passing 0 for all four sides removes any icons set by an earlier state.
        btn_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btn_center.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btn_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btn_left.setText("");
        btn_center.setText("");
        btn_right.setText("");

        // Rebuilt on each call, so rules added by an earlier state, such as ALIGN_PARENT_TOP, do
        // not carry over.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        lp.setMargins(0, 0, 0,  DensityUtil.px2dip(context, 40));
        lp.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        // Called after the reset and after lp is rebuilt, so the subclass can add rules to lp and
        // make its own pieces visible.
        setMainTitle(currentState);
        // setLightMode takes the mode value returned here, so these two calls must stay in this
        // order.
        statusType = StatusBarFontHelper.setStatusBarMode(activity, true);
        StatusBarFontHelper.setLightMode(activity, statusType);
    }

    /**
     * Ready-made layout for a subclass: bar, right and centre buttons visible, background from the
     * C21 color resource, white centre text and a fixed title.
     */
    protected void setTitleOne() {
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbar.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.C21));
        btn_center.setVisibility(View.VISIBLE);
        btn_center.setTextColor(context.getResources().getColor(R.color.bg_white));
        btn_center.setText("智能垃圾桶");
    }

    /**
     * Like setTitleOne, but the centre text turns opaque white through argb and keeps whatever
     * text it already has.
     */
    public void refreshMine() {
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbar.setVisibility(View.VISIBLE);
        btn_center.setVisibility(View.VISIBLE);
        btn_center.setTextColor(Color.argb(255, 255, 255, 255));
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.C21));
        btn_right.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing here; subclasses choose which pieces to show for each state.
     */
    public void setMainTitle(int currentState) {
    }

    /**
     * Empty, though initTitle registers this object on the left and right buttons; subclasses
     * override it to react to those taps.
     */
    @Override
    public void onClick(View v) {
    }

    protected void setStatus() {
        // The translucent flag only exists from API 19, so older systems skip it and go straight
        // to tinting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(
                activity);
        // 打开状态栏着色
        tintManager.setStatusBarTintEnabled(true);
        // 自定义状态栏颜色
        tintManager.setStatusBarTintResource(R.color.transparent);
    }

    /**
     * ORs the translucent-status bit in or masks it out with AND-NOT, which leaves the other
     * window flags alone. The attributes are then written back so the window applies them.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void setTitleBg(int alpha, int color) {
        // In state 0 the color is set first and the alpha (0 clear, 255 opaque) is then applied to
        // the background drawable that color produced. In other states the alpha is only stored in
        // mineAlpha and nothing is drawn.
        if (currentState == 0) {
            this.alpha = alpha;
            this.bgColor = color;
            toolbar.setBackgroundColor(bgColor);
            toolbar.getBackground().setAlpha(this.alpha);
        } else {
            mineAlpha = alpha;
        }
    }

    public void setTitleColor(int alpha) {
        // In state 0, alpha 128 gives half-transparent white title text, argb(128, 255, 255, 255);
        // other states leave the text as it is.
        if (currentState == 0) {
            this.alpha = alpha;
            btn_center.setTextColor(Color.argb(alpha, 255, 255, 255));
        } else if (currentState == 2) {
        }
    }

    public void setHaveMessage(boolean haveMessage) {
        this.haveMessage = haveMessage;
    }


    /**
     * Launches through the context stored by initTitle, so initTitle must have run first.
     */
    protected void startActivity(Class c) {
        Intent intent = new Intent(context, c);
        context.startActivity(intent);
    }

}
