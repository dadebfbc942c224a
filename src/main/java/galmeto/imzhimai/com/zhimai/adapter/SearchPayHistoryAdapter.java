package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;

/**
 * Lists purchase records. The status field decides which of three layouts a row shows.
 */
public class SearchPayHistoryAdapter extends BaseAdapter {

    private ArrayList<AVObject> avObjects;
    private Context context;
    private LayoutInflater inflater;

    public SearchPayHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return avObjects == null ? 0 : avObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return avObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_search_pay_history_list, null);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.textViewStart = (TextView) convertView.findViewById(R.id.textViewStart);
            holder.textViewEnd = (TextView) convertView.findViewById(R.id.textViewEnd);
            holder.layoutOne = convertView.findViewById(R.id.layoutOne);
            holder.layoutTwo = convertView.findViewById(R.id.layoutTwo);
            holder.layoutThree = convertView.findViewById(R.id.layoutThree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AVObject avObject = avObjects.get(position);
        holder.avObject = avObject;
        // Every record must carry a product object with a title, or binding fails.
        String title = avObject.getAVObject("product").getString("title");
        holder.textViewTitle.setText(title);
        int state = avObject.getInt("status");
        // Status 0 shows layoutOne with the price, 1 shows layoutTwo, and 2 or more shows
        // layoutThree with start and end dates. A negative status changes no visibility, so the
        // row keeps its previous layout.
        if (state == 0) {
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.layoutTwo.setVisibility(View.GONE);
            holder.layoutThree.setVisibility(View.GONE);
            double price = avObject.getDouble("price");
            double discount= avObject.getDouble("discount");
            // The shown price is price times discount. For example, 100 × 0.8 gives "80.0", which
            // is shown as ¥80.00. Float noise such as 0.30000000000000004 is rounded away by the
            // two-decimal format.
           holder.textViewPrice.setText(getMoneyType(String.valueOf(price * discount)));
        } else if (state == 1) {
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.VISIBLE);
            holder.layoutThree.setVisibility(View.GONE);
        } else if (state >= 2) {
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.GONE);
            holder.layoutThree.setVisibility(View.VISIBLE);
            Date date1 = avObject.getDate("activeTime");
            Date date2 = avObject.getDate("expireTime");
            holder.textViewStart.setText(DateUtil.dateToString2(date1));
            holder.textViewEnd.setText(DateUtil.dateToString2(date2));
        }

        return convertView;
    }

    class ViewHolder {
        AVObject avObject;
        TextView textViewTitle;
        View layoutOne;
        View layoutTwo;
        View layoutThree;
        TextView textViewPrice;
        TextView textViewStart;
        TextView textViewEnd;
    }

    public ArrayList<AVObject> getAvObjects() {
        return avObjects;
    }

    public void setAvObjects(ArrayList<AVObject> avObjects) {
        this.avObjects = avObjects;
    }

    /**
     * Parses the string as a double, so non-numeric text throws NumberFormatException. The value
     * is formatted with the China-locale currency format: yuan sign, grouping, two decimals.
     */
    public String getMoneyType(String string){
        //把一个数字按人民币格式进行输出
        Double numDouble = Double.parseDouble(string);
        //设置格式
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(numDouble);
    }

}
