/*
 * Callback pair signalled when a WheelView's scrolling starts and when it finishes.
 */
package galmeto.imzhimai.com.zhimai.adapter.city;

import galmeto.imzhimai.com.zhimai.view.city.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
