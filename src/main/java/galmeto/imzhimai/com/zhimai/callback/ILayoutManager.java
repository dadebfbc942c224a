/*
 * Wraps a RecyclerView layout manager. Callers can read the last visible position and the
 * underlying LayoutManager, and can hand it a BaseListAdapter to attach.
 */
package galmeto.imzhimai.com.zhimai.callback;

import android.support.v7.widget.RecyclerView;

import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;

public interface ILayoutManager {
    /**
     * 获取当前最后显示的一个位置
     * @return
     */
    public int findLastVisiblePosition();
    /**
     * 获取当前RecyclerView的LayoutManager
     * @return
     */
    public RecyclerView.LayoutManager getLayoutManager();

    /**
     * 设置Adapter
     * @param mAdapter
     */
    public void setUpAdapter(BaseListAdapter mAdapter);
}
