/*
 * Contract supplying a wheel's item count, item text by index, and maximum length.
 */
package galmeto.imzhimai.com.zhimai.adapter.city;

public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
