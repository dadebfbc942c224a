package galmeto.imzhimai.com.zhimai.view.refresh;

/**
 * 需要刷新布局的View需要实现的接口
 * 如果一个组件要支持PullToRefresh特性，
 * 该组件就需要对外提供以下方法，来判断View目前是否滑到顶部（pullDown）。
 */
public interface PullableDynamic {

 
    /**
     * 判断是否滑到顶部，对于ListView可以使用AbsListView.getFirstVisiblePosition()方法以及getChildAt(0).getTop()
     *
     * @return true如果滑动到顶部 否则返回false
     */
    public boolean canPullDown();
 

}
