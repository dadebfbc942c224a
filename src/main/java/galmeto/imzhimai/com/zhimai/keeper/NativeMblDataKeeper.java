/*
 * Holds one JSON array string under the key nativeMblData in a private preferences file. Each
 * method opens the file through the Context it is given, with no cached state. getSpNativeMblList
 * turns the stored text into a list of strings, and cleanData removes the text so later reads
 * yield null.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class NativeMblDataKeeper {

    private static final String SP_NATIVE_MBL_DATA_KEEPER= "NATIVE_MBL_DATA_KEEPER";
    public static String nativeMblData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NATIVE_MBL_DATA_KEEPER, Context.MODE_PRIVATE);
        // Null when nothing has been saved or after cleanData.
        return sharedPreferences.getString("nativeMblData", null);
    }
    public static void setNativeMblData(Context context,String nativeMblData) {
        SharedPreferences sp = context.getSharedPreferences(SP_NATIVE_MBL_DATA_KEEPER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("nativeMblData",nativeMblData);
            // commit writes synchronously, so a read right after this sees the new text.
            editor.commit();
    }

    /**
     * 获取所有的nativeMbl的list集合
     * */
    public static ArrayList<String> getSpNativeMblList(Context mContext) {
        ArrayList<String> nativeMblList;
        String json = nativeMblData(mContext);
        // Both missing and empty text make the method return null rather than an empty list.
        if (json != null && !json.equals("")) {
            nativeMblList=new ArrayList<>();
            // fastjson parses the whole string; text that is not a JSON array throws here.
            JSONArray objects = JSONObject.parseArray(json);
            if (objects != null && objects.size() > 0) {
                for (int j = 0; j < objects.size(); j++) {
                    // Each element becomes its toString, so ["a","b"] gives a list a, b, and
                    // nested objects come back as their JSON text.
                    nativeMblList.add(objects.get(j).toString());
                }
            }else{
                // An empty array such as [] also yields null, so callers get either null or a
                // non-empty list.
                nativeMblList=null;
            }
        }else{
            nativeMblList=null;
        }
        return nativeMblList;
    }

    /**
     * 清除之前存储的该sp数据
     * */
    public static void cleanData(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NATIVE_MBL_DATA_KEEPER,Context.MODE_PRIVATE);
        if(sp!=null) {
            SharedPreferences.Editor editor = sp.edit();
            // putString with null removes the key rather than storing a null string.
            editor.putString("nativeMblData",null);
            editor.commit();
        }
    }




}
