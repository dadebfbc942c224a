/*
 * Exposes an array to a wheel: getItem gives an element's toString, or null when the index falls
 * outside the array, and getMaximumLength returns the given length, defaulting to 5.
 */
package galmeto.imzhimai.com.zhimai.adapter.city;

public class ArrayWheelAdapterRight<T> implements WheelAdapter {

	public static final int DEFAULT_LENGTH = 5;

	private T items[];
	private int length;

	public ArrayWheelAdapterRight(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapterRight(T items[]) {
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
