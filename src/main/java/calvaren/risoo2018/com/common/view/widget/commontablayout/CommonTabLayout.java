/*
 * setTabData rebuilds the whole bar: it copies the entries, drops the old views, builds one tab
 * per entry with addTab and then paints the selection with updateTabSelection. tabEntities, icons,
 * titles and msgViews stay index-aligned, one slot per tab position, and every other method looks
 * a tab up by that index. currentTab survives a rebuild while it is still in range. The badge
 * methods index msgViews, so they need setTabData first.
 */
package calvaren.risoo2018.com.common.view.widget.commontablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Bottom tab bar: one equal-width tab per CustomTabEntity, an icon over its title, the current
 * tab in its selected icon and colour. A tap reports onTabSelect (another tab) or onTabReselect
 * (the current one); setCurrentTab changes the tab without reporting. Each tab has a red number
 * badge at the top right of its icon (showMsg / hideMsg / setMsgMargin).
 */
public class CommonTabLayout extends LinearLayout {

    private static final int TEXT_SELECT_COLOR = 0xFFE8503A;
    private static final int TEXT_UNSELECT_COLOR = 0xFF999999;
    private static final int ICON_SIZE_DP = 24;
    private static final int MSG_SIZE_DP = 16;

    private final float density;
    /**
     * After setTabData these four lists have the same size and order, and position i in each
     * belongs to tab i.
     */
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<TextView> msgViews = new ArrayList<>();
    /**
     * Index of the selected tab; any value outside 0..size-1 leaves every tab drawn unselected.
     */
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 13dp at density 1.5 is 19.5,
        // which becomes 20.
        return (int) (value * density + 0.5f);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        tabEntities.clear();
        tabEntities.addAll(tabEntitys);
        removeAllViews();
        icons.clear();
        titles.clear();
        msgViews.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            addTab(i, tabEntities.get(i));
        }
        // A shorter tab list falls back to the first tab. With no entries, currentTab becomes 0
        // and nothing is drawn selected.
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabSelection();
    }

    private void addTab(final int position, CustomTabEntity entity) {
        // A FrameLayout, so the badge can overlay the icon-and-title column, which sits centred in
        // the tab.
        FrameLayout tab = new FrameLayout(getContext());

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(getContext());
        content.addView(icon, new LinearLayout.LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP)));
        TextView title = new TextView(getContext());
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(2);
        content.addView(title, titleParams);
        tab.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView msg = new TextView(getContext());
        msg.setTextColor(Color.WHITE);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        msg.setGravity(Gravity.CENTER);
        msg.setMinWidth(dp(MSG_SIZE_DP));
        msg.setMinHeight(dp(MSG_SIZE_DP));
        msg.setPadding(dp(3), 0, dp(3), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(dp(MSG_SIZE_DP / 2f));
        msg.setBackgroundDrawable(badge);
        msg.setVisibility(GONE);
        tab.addView(msg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // position is fixed when the tab is built. Selecting another tab updates the bar before
        // the listener runs, so the listener sees the new state. A tap on the current tab only
        // reports onTabReselect.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        // Zero width with weight 1 splits the bar's width equally among the tabs.
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        icons.add(icon);
        titles.add(title);
        msgViews.add(msg);
        // This runs after msgViews.add, because setMsgMargin looks the badge up by position; it
        // sets the default margins.
        setMsgMargin(position, 0, 0);
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabEntities.size(); i++) {
            boolean selected = i == currentTab;
            CustomTabEntity entity = tabEntities.get(i);
            icons.get(i).setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            titles.get(i).setTextColor(selected ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
        }
    }

    /**
     * Selects a tab from code; the listener is not called.
     */
    public void setCurrentTab(int currentTab) {
        // No range check here. The stored value is read by updateTabSelection and by the click
        // test that tells select from reselect.
        this.currentTab = currentTab;
        updateTabSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows num on the tab's badge; above 99 it reads "99+".
     */
    public void showMsg(int position, int num) {
        TextView msg = msgViews.get(position);
        // Any num up to 99 is shown as is, 0 and negatives included. The badge stays visible until
        // hideMsg.
        msg.setText(num > 99 ? "99+" : String.valueOf(num));
        msg.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        msgViews.get(position).setVisibility(GONE);
    }

    /**
     * Moves the badge from its place at the icon's top right corner: leftPadding dp to the right
     * (negative: to the left) and bottomPadding dp up.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        // position must be valid for msgViews, or ArrayList.get throws.
        TextView msg = msgViews.get(position);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) msg.getLayoutParams();
        // With CENTER_HORIZONTAL the left margin shifts the badge from the tab's centre line.
        params.leftMargin = dp(ICON_SIZE_DP / 2f + MSG_SIZE_DP / 2f + leftPadding);
        // Defaults at density 2 are leftMargin dp(12 + 8) = 40px and topMargin dp(2) = 4px. A
        // bottomPadding of 2 gives topMargin 0, so the badge touches the tab's top.
        params.topMargin = dp(2 - bottomPadding);
        msg.setLayoutParams(params);
    }
}
