package galmeto.imzhimai.com.zhimai.addfans.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items set with setItems. Subclasses write getView; the count
 * follows the list last set, and is 0 before any list is set.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
