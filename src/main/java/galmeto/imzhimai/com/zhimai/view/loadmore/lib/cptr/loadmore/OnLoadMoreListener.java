package galmeto.imzhimai.com.zhimai.view.loadmore.lib.cptr.loadmore;

/**
 * Called when the list of a PtrClassicFrameLayout asks for its next page.
 */
public interface OnLoadMoreListener {
    void loadMore();
}
