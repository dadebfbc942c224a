/*
 * Callback that receives a cloud function's result as a type tag, its data and any AVException.
 */
package galmeto.imzhimai.com.zhimai.callback;

import com.avos.avoscloud.AVException;

/**
 * AVCloud调用云方法数据回调
 */
public interface AVCloudCallback {
    void onMessage(String type,Object data,AVException e);
}
