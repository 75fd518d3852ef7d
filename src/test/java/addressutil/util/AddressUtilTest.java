/*
 * Walks the address lookup one level at a time under Robolectric, from province to city to area to
 * street. Each call takes the code of an item picked from the level before and returns that item's
 * children in order. The street level is also checked through the reader-based variant.
 */
package addressutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import addressutil.bean.StreetModel;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilTest {

    /**
     * Reduces models to their names so that whole ordered lists can be compared in a single
     * assertion.
     */
    private static List<String> names(List<StreetModel> models) {
        List<String> names = new ArrayList<>();
        for (StreetModel model : models) {
            names.add(model.getName());
        }
        return names;
    }

    @Test
    public void eachLevelGivesTheChildrenOfTheChosenCode() {
        Context context = RuntimeEnvironment.getApplication();
        List<StreetModel> provinces = AddressUtil.getProvinceData(context);
        assertEquals("广东省", provinces.get(0).getName());

        List<StreetModel> cities = AddressUtil.getCityData(context, provinces.get(0).getCode());
        assertEquals(List.of("广州市", "深圳市"), names(cities));
        List<StreetModel> areas = AddressUtil.getAreaData(context, cities.get(1).getCode());
        assertEquals(List.of("罗湖区", "福田区"), names(areas));
        assertEquals(List.of("园岭街道", "南园街道"), names(AddressUtil.getStreetData(context, areas.get(1).getCode())));
        // the streaming reader gives the same streets
        assertEquals(List.of("园岭街道", "南园街道"), names(AddressUtil.getStreetDataByReader(context, areas.get(1).getCode())));
        // An unknown code must give an empty list; a null result would fail here with an exception
        // rather than an assertion.
        assertTrue(AddressUtil.getCityData(context, "999999").isEmpty());
    }
}
