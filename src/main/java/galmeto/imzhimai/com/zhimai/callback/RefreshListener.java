package galmeto.imzhimai.com.zhimai.callback;

/**
 * 下拉刷新监听
 */
public interface RefreshListener {
    /**
     * 刷新
     */
    void refresh();
}
