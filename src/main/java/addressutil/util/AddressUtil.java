/*
 * Loads a four-level address hierarchy (provinces, cities, areas, streets) from raw JSON resources
 * with Gson, each parsed as a LinkedList of StreetModel. The lower levels are narrowed to the
 * entries whose parent code matches the one given. Every call reads and parses its whole resource
 * again, and nothing is cached between calls. Street data can also be parsed from a streaming
 * JsonReader, and one overload filters a list the caller already holds, so the streets can be
 * parsed once and filtered for many areas.
 */
package addressutil.util;

import addressutil.bean.StreetModel;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.util.LinkedList;

import calvaren.risoo2018.com.common.R;
import calvaren.risoo2018.com.common.utils.DateUtils;
import calvaren.risoo2018.com.common.utils.StreamUtils;

public class AddressUtil {

    /**
     * Returns every province in the resource with no filtering; the anonymous TypeToken subclass
     * keeps the generic element type, so Gson builds StreetModel objects rather than maps.
     */
    public static LinkedList<StreetModel> getProvinceData(Context mContext){
        String jsonProvince = StreamUtils.get(mContext, R.raw.provinces);
        return new Gson().fromJson(jsonProvince,new TypeToken<LinkedList<StreetModel>>() {}.getType());
    }

    public static LinkedList<StreetModel> getCityData(Context mContext,String provinceCode){
        String jsonCity = StreamUtils.get(mContext, R.raw.cities);
        LinkedList<StreetModel> cityModelList=new Gson().fromJson(jsonCity,new TypeToken<LinkedList<StreetModel>>() {}.getType());

        LinkedList<StreetModel> cityModelListCur=new LinkedList<>();
        for (int j = 0; j < cityModelList.size(); j++) {
            // Resource order is kept; provinceCode is the argument of equals, so a null
            // provinceCode matches nothing, while an entry whose own province code is null makes
            // this line throw NullPointerException.
            if(cityModelList.get(j).getProvinceCode().equals(provinceCode)){
                cityModelListCur.add(cityModelList.get(j));
            }
        }
        return cityModelListCur;
    }

    public static LinkedList<StreetModel> getAreaData(Context mContext,String cityCode){
        String jsonArea = StreamUtils.get(mContext, R.raw.areas);
        LinkedList<StreetModel> areaModelList=new Gson().fromJson(jsonArea,new TypeToken<LinkedList<StreetModel>>() {}.getType());

        LinkedList<StreetModel> areaModelListCur=new LinkedList<>();
        for (int j = 0; j < areaModelList.size(); j++) {
            // Same parent-code filter as getCityData, keyed on each area's city code; an unknown
            // code yields an empty list, not null.
            if(areaModelList.get(j).getCityCode().equals(cityCode)){
                areaModelListCur.add(areaModelList.get(j));
            }
        }
        return areaModelListCur;
    }

    public static LinkedList<StreetModel> getStreetData(Context mContext,String areaCode){
        String jsonStreet = StreamUtils.get(mContext, R.raw.streets);
        LinkedList<StreetModel> streetModelList=new Gson().fromJson(jsonStreet,new TypeToken<LinkedList<StreetModel>>() {}.getType());

        LinkedList<StreetModel> streetModelListCur=new LinkedList<>();
        for (int j = 0; j < streetModelList.size(); j++) {
            if(streetModelList.get(j).getAreaCode().equals(areaCode)){
                streetModelListCur.add(streetModelList.get(j));
            }
        }
        return streetModelListCur;
    }
    /**
     * Parses the full street list through the streaming overload, then keeps the entries for
     * areaCode; a null or empty parse result gives an empty list, and the log calls only record
     * timestamps around the work.
     */
    public static LinkedList<StreetModel> getStreetDataByReader(Context mContext,String areaCode){
        LinkedList<StreetModel> streetModelList = getStreetDataByReader(mContext);
        Log.e("bm",DateUtils.getSystemTime());
        LinkedList<StreetModel> streetModelListCur=new LinkedList<>();

        if(streetModelList != null && streetModelList.size()>0){
            Log.e("bm","共有街道="+streetModelList.size());
            for (StreetModel streetModel : streetModelList) {
                if(streetModel.getAreaCode().equals(areaCode)){
                    streetModelListCur.add(streetModel);
                }
            }
        }

        Log.e("bm",DateUtils.getSystemTime()+"");
        return streetModelListCur;
    }

    /**
     * Filters a street list the caller already holds, so the resource is not parsed again; the
     * input list is left as it is and a new list is returned.
     */
    public static LinkedList<StreetModel> getStreetDataByReader(String areaCode ,LinkedList<StreetModel> streetModelList){
        LinkedList<StreetModel> streetModelListCur=new LinkedList<>();

        if(streetModelList != null && streetModelList.size()>0){
            for (StreetModel streetModel : streetModelList) {
                if(streetModel.getAreaCode().equals(areaCode)){
                    streetModelListCur.add(streetModel);
                }
            }
        }

        return streetModelListCur;
    }

    /**
     * Gson consumes the JsonReader directly instead of first loading the whole resource into one
     * string as getStreetData does, and the parsed list is returned unfiltered.
     */
    public static LinkedList<StreetModel> getStreetDataByReader(Context mContext){
        Log.e("bm","开始时间="+DateUtils.getSystemTime()+"");
        JsonReader jsonReader = StreamUtils.getReader(mContext, R.raw.streets);
        LinkedList<StreetModel> streetModelList=new Gson().fromJson(jsonReader,new TypeToken<LinkedList<StreetModel>>() {}.getType());
        Log.e("bm","结束时间="+DateUtils.getSystemTime()+"");
        return streetModelList;
    }
}
