/*
 * Answers each pull-to-refresh request by scheduling a delayed message whose handler ends the
 * refresh on the given layout.
 */
package galmeto.imzhimai.com.zhimai.view.refresh;

import android.os.Handler;
import android.os.Message;

/**
 * 下拉刷新监听：5秒后结束刷新
 */
public class MyListenerDynamic implements PullToRefreshLayoutDynamic.OnRefreshListener {
	
	@Override
	public void onRefresh(final PullToRefreshLayoutDynamic pullToRefreshLayout) {
		// A Handler built without a Looper binds to the calling thread's Looper, so onRefresh must
		// run on a Looper thread.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
}
