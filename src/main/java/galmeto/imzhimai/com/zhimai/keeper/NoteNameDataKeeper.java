/*
 * Persists the note-name list as one JSON array string under the key noteNameData. The list is
 * rebuilt into NoteName beans by getNoteNameList. Every call opens the file through the given
 * Context.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.bean.NoteName;

/**
 * 存储已经设定好的备注名称的实体类
 * */
public class NoteNameDataKeeper {

    private static final String SP_NOTE_NAME_DATA_KEEPER= "NOTE_NAME_DATA_KEEPER";

    public static String noteNameData(Context context) {
        String s = null;
        SharedPreferences sharedPreferences;
        // Any exception while opening the file, such as a null context, is swallowed and reported
        // as null, the same result as no saved data.
        try {
            sharedPreferences = context.getSharedPreferences(SP_NOTE_NAME_DATA_KEEPER, Context.MODE_PRIVATE);
        } catch (Exception e) {
            return s;
        }
        return sharedPreferences.getString("noteNameData",null);
    }
    public static void setNoteNameData(Context context,String noteNameData) {
        SharedPreferences sp;
        // Failures opening the file make the save a silent no-op, so a caller cannot tell whether
        // the text was stored.
        try {
            sp = context.getSharedPreferences(SP_NOTE_NAME_DATA_KEEPER, Context.MODE_PRIVATE);
            if (sp == null) {
                return;
            }
        }catch (Exception e){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("noteNameData", noteNameData);
        editor.commit();
    }

    /**
     * 获取之前存在sp中的数据
     * */
    public static ArrayList<NoteName> getNoteNameList(Context mContext) {
        ArrayList<NoteName> noteNames;
        String json = noteNameData(mContext);
        // Missing or empty text returns null.
        if (json != null && !json.equals("")) {
            noteNames=new ArrayList<>();
            // The text must be a JSON array; other text throws from parseArray.
            JSONArray objects = JSONObject.parseArray(json);
            if (objects != null && objects.size() > 0) {
                for (int j = 0; j < objects.size(); j++) {
                    NoteName noteName = new NoteName();
                    // Each element must be a JSON object or this cast throws. For example,
                    // {"myObjectId":"a","userObjectId":"b","noteName":"c"} becomes one NoteName
                    // with those three fields.
                    JSONObject jsonObject= (JSONObject) objects.get(j);
                    noteName.setMyObjectId(jsonObject.getString("myObjectId"));
                    noteName.setUserObjectId(jsonObject.getString("userObjectId"));
                    // A field missing from the object leaves that property null.
                    noteName.setNoteName(jsonObject.getString("noteName"));
                    noteNames.add(noteName);
                }
            }else{
                // An empty array yields null, not an empty list.
                noteNames=null;
            }
        }else{
            noteNames=null;
        }
        return noteNames;
    }
}
