package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.callback.ILayoutManager;

/**
 * Vertical LinearLayoutManager in the ILayoutManager form that PullRecycler takes.
 */
public class MyLineaLayoutManager extends LinearLayoutManager implements ILayoutManager {

    public MyLineaLayoutManager(Context context) {
        super(context);
    }

    @Override
    public int findLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return this;
    }

    /** A linear list needs nothing from the adapter (grids use it for full-width rows). */
    @Override
    public void setUpAdapter(BaseListAdapter adapter) {
    }
}
