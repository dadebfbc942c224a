/*
 * Null-tolerant readers for org.json objects: each returns the given default when the key is
 * missing or JSON null, otherwise the typed value. They throw JSONException when a present value
 * can't be converted.
 */
package galmeto.imzhimai.com.zhimai.addfans.util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtility {

    public static String getString(JSONObject jo, String key, String defaultValue) throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getString(key);
    }

    public static int getInteger(JSONObject jo, String key, int defaultValue) throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getInt(key);
    }

    /**
     * The float default is widened to double on return.
     */
    public static double getDouble(JSONObject jo, String key, float defaultValue) throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getDouble(key);
    }

    public static Date getDate(JSONObject jo, String key, Date defaultValue) throws JSONException {
        // Reads the value as seconds and multiplies by 1000 to get milliseconds, e.g. 1 becomes
        // 1000 ms after the epoch.
        return jo.isNull(key) ? defaultValue : new Date(jo.getLong(key) * 1000);
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) throws JSONException {
        String result = (jo.isNull(key) ? "" : jo.getString(key));
        // A present value is read as text; empty text or the word "null" in any case gives null,
        // and anything else is parsed again as an object.
        return (!result.equals("") && !result.toLowerCase().equals("null")) ? new JSONObject(result) : null;
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) throws JSONException {
        String result = (jo.isNull(key) ? "" : jo.getString(key));
        return (!result.equals("") && !result.toLowerCase().equals("null")) ? new JSONArray(result) : null;
    }

}
