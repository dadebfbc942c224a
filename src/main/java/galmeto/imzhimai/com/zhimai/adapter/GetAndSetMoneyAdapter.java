/*
 * Renders income and expense records as list rows showing a description, date, amount in yuan
 * currency format and a status line. Records arrive through setGetAndSets. A record with an error
 * shows the error text with amount and status in red. Otherwise a negative amount is red and any
 * other amount uses the main colour.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.BalanceOfPayments;

/**
 * 收支明细
 */
public class GetAndSetMoneyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setGetAndSets is called; getCount returns 0 in that case.
     */
    private ArrayList<BalanceOfPayments> list;
    private LayoutInflater inflater;

    public GetAndSetMoneyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view is assumed to carry the holder set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_get_and_set_money, null);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewMoney = (TextView) convertView.findViewById(R.id.textViewMoney);
            holder.textViewState = (TextView) convertView.findViewById(R.id.textViewState);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BalanceOfPayments balanceOfPayment = list.get(position);
        // Keeps the bound record on the holder alongside its views.
        holder.balanceOfPayments = balanceOfPayment;

        holder.textViewTitle.setText(balanceOfPayment.getDesc());
        holder.textViewTime.setText(balanceOfPayment.getDate());
        Resources resource = context.getResources();

        if (balanceOfPayment.getError() == null) {
            ColorStateList csl;
            if (balanceOfPayment.getAmount() < 0) {
                csl = resource.getColorStateList(R.color.yxl_red_color);
            } else {
                csl = resource.getColorStateList(R.color.main_color);
            }
            // The amount is turned into text and parsed back as a double; e.g. 12.5 becomes "12.5"
            // and is shown as 12.50 with the yuan sign.
            holder.textViewMoney.setText(getMoneyType(balanceOfPayment.getAmount() + ""));
            holder.textViewState.setText(balanceOfPayment.getStatus());
            holder.textViewMoney.setTextColor(csl);
            // The status text uses the main colour whatever the sign of the amount.
            csl = resource.getColorStateList(R.color.main_color);
            holder.textViewState.setTextColor(csl);
        } else {
            ColorStateList csl = resource.getColorStateList(R.color.yxl_red_color);
            holder.textViewMoney.setText(getMoneyType(balanceOfPayment.getAmount() + ""));
            holder.textViewState.setText(balanceOfPayment.getError());
            holder.textViewState.setTextColor(csl);
            holder.textViewMoney.setTextColor(csl);
        }
        return convertView;
    }

    /**
     * Parses a decimal string and formats it with the China currency format, which uses two
     * fraction digits; non-numeric input makes parseDouble throw NumberFormatException.
     */
    public String getMoneyType(String string) {
        Double numDouble = Double.parseDouble(string);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(numDouble);
    }

    public ArrayList<BalanceOfPayments> getGetAndSets() {
        return list;
    }

    /**
     * Swaps the list reference without refreshing the view; the caller triggers the redraw.
     */
    public void setGetAndSets(ArrayList<BalanceOfPayments> listBop) {
        this.list = listBop;
    }

    class ViewHolder {
        TextView textViewTitle;
        TextView textViewMoney;
        TextView textViewState;
        TextView textViewTime;
        BalanceOfPayments balanceOfPayments;


    }
}
