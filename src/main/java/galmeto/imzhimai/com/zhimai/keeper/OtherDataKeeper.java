/*
 * Keeps one boolean flag, isPeoPlePoint, in a private preferences file opened through each
 * caller's Context. The flag reads as false by default.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class OtherDataKeeper {

    private static final String SP_OTHER_DATA_KEEPER= "OTHER_DATA_KEEPER";

    public static boolean getIsPeoPlePointData(Context context){
        boolean isPeoPlePoint=false;
        SharedPreferences sharedPreferences;
        // If opening the file throws, for example on a null context, the getter reports false.
        // That is indistinguishable from an unset flag.
        try {
            sharedPreferences = context.getSharedPreferences(SP_OTHER_DATA_KEEPER, Context.MODE_PRIVATE);
        } catch (Exception e) {
            return isPeoPlePoint;
        }
        return sharedPreferences.getBoolean("isPeoPlePoint",false);
    }

    public static void setIsPeoPlePoint(Context context,boolean isPeoPlePoint) {
        SharedPreferences sp;
        // Any failure opening the file makes the write a silent no-op.
        try {
            sp = context.getSharedPreferences(SP_OTHER_DATA_KEEPER, Context.MODE_PRIVATE);
            if (sp == null) return;
        }catch (Exception e){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isPeoPlePoint",isPeoPlePoint);
        editor.commit();
    }

    /**
     * 清除之前存储的该sp数据
     * */
    public static void cleanData(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_OTHER_DATA_KEEPER,Context.MODE_PRIVATE);
        if(sp!=null) {
            SharedPreferences.Editor editor = sp.edit();
            // Writes false instead of removing the key, which reads the same as never having set
            // the flag.
            editor.putBoolean("isPeoPlePoint", false);
            editor.commit();
        }
    }


}
