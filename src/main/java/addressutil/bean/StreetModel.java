package addressutil.bean;

/**
 * One region of res/raw provinces, cities, areas or streets: its code, its name and the code of
 * its parent (provinceCode on cities, cityCode on areas, areaCode on streets).
 */
public class StreetModel {
    private String code;
    private String name;
    private String provinceCode;
    private String cityCode;
    private String areaCode;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
