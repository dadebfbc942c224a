/*
 * Single-method listener that receives the clicked row's View.
 */
package galmeto.imzhimai.com.zhimai.callback;

import android.view.View;

/**
 * row监听
 */
public interface OnRowClikeListener {
    public void OnRowClike(View v);
}
