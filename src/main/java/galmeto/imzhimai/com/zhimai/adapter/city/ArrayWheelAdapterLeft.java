/*
 * Supplies a wheel with the toString text of each array element, returning null for an index
 * outside the array, and reports a maximum length of 5 unless the constructor is given another.
 */
package galmeto.imzhimai.com.zhimai.adapter.city;

public class ArrayWheelAdapterLeft<T> implements WheelAdapter {

	public static final int DEFAULT_LENGTH = 5;

	private T items[];
	private int length;

	public ArrayWheelAdapterLeft(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapterLeft(T items[]) {
		this(items, DEFAULT_LENGTH);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
