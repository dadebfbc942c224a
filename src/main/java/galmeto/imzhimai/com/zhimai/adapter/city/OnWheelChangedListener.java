/*
 * Callback that receives a WheelView together with its old and new values.
 */
package galmeto.imzhimai.com.zhimai.adapter.city;

import galmeto.imzhimai.com.zhimai.view.city.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
