/*
 * Checks that BaseFragmentFactory.showFragment shows the fragment for one position and hides the
 * others. Fragments are reused from the factory's static cache, which the subclass fills in
 * createFragment. Because that cache is static, it is cleared before and after the test. Each
 * transaction is executed before hidden states are read.
 */
package calvaren.risoo2018.com.common.view.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentFactoryTest {

    /** Creates a plain fragment per page and caches it, as the app's factory does. */
    static class PageFactory extends BaseFragmentFactory {
        /**
         * Sets the base class's baseFragment, caches the fragment under its position and tags it
         * with the position's string, which is how the test later finds it with findFragmentByTag.
         */
        @Override
        protected void createFragment(int position, FragmentTransaction ft, Bundle savedInstanceState) {
            baseFragment = new Fragment();
            fmHashMap.put(position, baseFragment);
            ft.add(android.R.id.content, baseFragment, String.valueOf(position));
        }
    }

    @Test
    public void showsOnePageAndHidesTheOthers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Clears the cache so that fragments left over from another test cannot satisfy the
        // lookups below.
        BaseFragmentFactory.clearFragmentMap();
        PageFactory factory = new PageFactory();

        factory.showFragment(BaseFragmentFactory.PAGE_ONE, fm, null);
        // Commits are asynchronous, so pending transactions are run before the cache or the hidden
        // flags are read.
        fm.executePendingTransactions();
        Fragment first = BaseFragmentFactory.getPositionFragment(0);
        factory.showFragment(BaseFragmentFactory.PAGE_TWO, fm, null);
        fm.executePendingTransactions();
        Fragment second = BaseFragmentFactory.getPositionFragment(1);
        assertTrue(first.isHidden());
        assertFalse(second.isHidden());

        // back to the first page: the cached fragment is shown again, not created anew
        factory.showFragment(BaseFragmentFactory.PAGE_ONE, fm, null);
        fm.executePendingTransactions();
        // Tag "0" still resolves to the first fragment, so no second fragment was added for that
        // position.
        assertSame(first, fm.findFragmentByTag("0"));
        assertFalse(first.isHidden());
        assertTrue(second.isHidden());

        // a page reached without the ones before it is found in the cache too
        factory.showFragment(3, fm, null);
        fm.executePendingTransactions();
        assertSame(fm.findFragmentByTag("3"), BaseFragmentFactory.getPositionFragment(3));
        // Clears the static cache again so that later tests start empty.
        BaseFragmentFactory.clearFragmentMap();
    }
}
