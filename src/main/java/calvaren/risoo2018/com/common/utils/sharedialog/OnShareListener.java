/*
 * Declares one click callback that takes a single int argument named where.
 */
package calvaren.risoo2018.com.common.utils.sharedialog;

public interface OnShareListener {
    void OnClick(int where);
}
