/*
 * Builds the JSON payloads that carry image references. Each image becomes an object holding
 * goods_id and uri, and one overload adds two oil-card fields. The objects are collected in a
 * JSONArray, and getWailJsonObject wraps such an array under one of the type keys declared at the
 * top. A JSONException during put is printed, and the object is still added to the array.
 */
package calvaren.risoo2018.com.common.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * Keys for the type argument of getWailJsonObject. Each key names the kind of photo that the
	 * wrapped array holds.
	 */
	public static String TRANSPORT_PROTOCOL = "transport_protocol";// 运输协议
	public static String DELIVERY_BILL = "delivery_bill";// 送货单
	public static String DRIVER_LICENSE = "driver_license";// 驾驶证
	public static String VEHICLE_LICENSE = "vehicle_license";// 行驶证
	public static String ANOTHER_LICENSE = "another_license";// 准运证
	public static String VEHICLE_PIC = "vehicle_pic";// 车辆照片
	public static String IDCARD_FORNT = "idcard_fornt";// 身份证正面
	public static String IDCARD_BACK = "idcard_back";// 身份证反面
	public static String OIL_PHOTO = "oilcard";// 油卡照片

	/**
	 * Builds one object per list entry, in list order, all sharing goodId. For example, ['a','b']
	 * with '7' gives [{'goods_id':'7','uri':'a'},{'goods_id':'7','uri':'b'}]. An empty list gives
	 * an empty array, and a null list throws.
	 */
	public static JSONArray getWaillJsonArray(List<String> images, String goodId) {

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i< images.size(); i++) {

			JSONObject object = new JSONObject();

			try {
				object.put("goods_id", goodId);
				object.put("uri", images.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(object);

		}
		return jsonArray;
	}

	public static JSONArray getWaillJsonArray(String images, String goodId) {

		JSONArray jsonArray = new JSONArray();

		JSONObject object = new JSONObject();

		try {
			object.put("goods_id", goodId);
			object.put("uri", images);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonArray.put(object);
		return jsonArray;
	}
	public static JSONArray getWaillJsonArray(String images, String goodId,String oilcard_no,String oilcard_info) {

		JSONArray jsonArray = new JSONArray();

		JSONObject object = new JSONObject();

		try {
			object.put("goods_id", goodId);
			object.put("uri", images);
			object.put("oilcard_no", oilcard_no);
			object.put("oilcard_info", oilcard_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonArray.put(object);
		return jsonArray;
	}

	public static JSONObject getWailJsonObject(String type, JSONArray array) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(type, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
