/*
 * Declares one callback for a back press that returns a boolean.
 */
package calvaren.risoo2018.com.common.utils.fragmentback;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
