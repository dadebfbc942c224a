/*
 * Pairs an AVObject with a boolean type flag, which the existing comment reads as set for true and
 * get for false.
 */
package galmeto.imzhimai.com.zhimai.bean;

import com.avos.avoscloud.AVObject;

public class GetAndSet {

    //set : true    get: false
    boolean type;
    public boolean getType() {
        return type;
    }
    public void setType(boolean type) {
        this.type = type;
    }

    AVObject avObject;

    public AVObject getAvObject() {
        return avObject;
    }

    public void setAvObject(AVObject avObject) {
        this.avObject = avObject;
    }
}
