/*
 * Checks that ListUtils.singleElement drops repeats and keeps the first of each value in its
 * original order.
 */
package calvaren.risoo2018.com.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class ListUtilsTest {

    @Test
    public void singleElementKeepsTheFirstOfEachInOrder() {
        assertEquals(Arrays.asList("b", "a", "c"), ListUtils.singleElement(Arrays.asList("b", "a", "b", "c", "a")));
    }
}
