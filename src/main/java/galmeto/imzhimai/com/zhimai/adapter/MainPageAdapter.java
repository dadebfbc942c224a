/*
 * Backs the industry grid. setList hands it the items, and getCount returns zero while the list is
 * null. getView fills a cell with the item's image resource and name, reusing a recycled cell's
 * views through a ViewHolder kept in its tag.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.MainPageItem;

/**
 * The industry grid: one cell per MainPageItem, its icon above its name.
 */
public class MainPageAdapter extends BaseAdapter {

    private Context context;
    private List<MainPageItem> list;

    public MainPageAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<MainPageItem> list) {
        // The list is held, not copied, and no change is announced. A shown grid redraws with it
        // only after notifyDataSetChanged or a new setAdapter.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout attributes on the cell layout's root are
            // not applied from the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_page_grid, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.main_page_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.main_page_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainPageItem item = list.get(position);
        holder.icon.setImageResource(item.getImageId());
        holder.name.setText(item.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
