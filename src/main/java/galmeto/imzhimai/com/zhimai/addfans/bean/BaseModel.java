/*
 * Stores a Context for subclasses, and callback turns a result exception into a flag: null gives
 * true, anything else is logged and gives false.
 */
package galmeto.imzhimai.com.zhimai.addfans.bean;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.orhanobut.logger.Logger;

public class BaseModel {
    public Context mContext;

    public BaseModel(Context c) {
        mContext = c;
    }

    public boolean callback(AVException e) {
        if (e != null) {
            Logger.e("e:" + e);
            return false;
        }

        return true;
    }
}
