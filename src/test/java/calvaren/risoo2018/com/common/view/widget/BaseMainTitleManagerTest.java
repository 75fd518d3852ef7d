/*
 * Builds by hand the view tree that BaseMainTitleManager looks up: a toolbar with id main_title, a
 * bottom_layout and four views inside the toolbar. It then drives the title state. The anonymous
 * subclass acts only for state 0. What state 1 shows therefore comes from the base class alone.
 */
package calvaren.risoo2018.com.common.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvaren.risoo2018.com.common.R;

@RunWith(RobolectricTestRunner.class)
public class BaseMainTitleManagerTest {

    @Test
    public void titleStatesAndBackgroundOnlyInStateZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout toolbar = new RelativeLayout(activity);
        toolbar.setId(R.id.main_title);
        root.addView(toolbar);
        RelativeLayout bottom = new RelativeLayout(activity);
        bottom.setId(R.id.bottom_layout);
        root.addView(bottom);
        // Every id the manager looks up is given a TextView inside the toolbar.
        for (int id : new int[]{R.id.btn_back, R.id.tv_title, R.id.tv_menu, R.id.tv_menuAdd}) {
            TextView view = new TextView(activity);
            view.setId(id);
            toolbar.addView(view);
        }
        // The tree is attached before initTitle so that activity lookups by id can find these
        // views.
        activity.setContentView(root);
        final View[] clicked = new View[1];
        BaseMainTitleManager manager = new BaseMainTitleManager() {
            @Override
            public void setMainTitle(int currentState) {
                if (currentState == 0) {
                    setTitleOne();
                }
            }

            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        };
        manager.initTitle(activity, activity);

        manager.setTitle(0);
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("智能垃圾桶", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_menuAdd).getVisibility());
        // An alpha of 128 applied to opaque red is expected as argb(128, 255, 0, 0); the passed
        // alpha replaces the colour's own.
        manager.setTitleBg(128, Color.RED);
        assertEquals(Color.argb(128, 255, 0, 0), ((ColorDrawable) toolbar.getBackground()).getColor());

        manager.setTitle(1);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals("", title.getText().toString());
        manager.setTitleBg(50, Color.BLUE);
        // In state 1 the call leaves the earlier background unchanged, so it only applies in state
        // 0.
        assertEquals(Color.argb(128, 255, 0, 0), ((ColorDrawable) toolbar.getBackground()).getColor());

        // Clicks on the menu view reach the manager's onClick with that exact view, which shows
        // that initTitle wired the listener.
        activity.findViewById(R.id.tv_menu).performClick();
        assertSame(activity.findViewById(R.id.tv_menu), clicked[0]);
    }
}
