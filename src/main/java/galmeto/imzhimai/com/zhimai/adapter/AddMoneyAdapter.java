/*
 * Binds top-up options to list rows showing the order number, the title and a price. When a
 * discount is present, the discounted price is shown, and a discount below 1 adds a label with the
 * original price. The row whose position equals checkId is drawn highlighted.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.AddMoney;

public class AddMoneyAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AddMoney> addMoneys;

	/**
	 * -1 means no row is selected; setCheckId takes a row position.
	 */
	private int checkId = -1;
	
	public AddMoneyAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return addMoneys==null?0:addMoneys.size();
	}

	@Override
	public Object getItem(int position) {
		return addMoneys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_add_money_list,
					null);
			holder.textViewXuHao = (TextView)convertView.findViewById(R.id.textViewXuHao);
			holder.textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
			holder.textViewMoney = (TextView)convertView.findViewById(R.id.textViewMoney);
			holder.textViewPrice = (TextView)convertView.findViewById(R.id.textViewPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AddMoney addMoney = addMoneys.get(position);
		holder.addMoney = addMoney;
		holder.textViewXuHao.setText(""+addMoney.getOrder());
		holder.textViewTitle.setText(addMoney.getTitle());
		
		// The discount and price strings are parsed as floats, so non-numeric text throws
		// NumberFormatException. For example, price "100" with discount "0.85" shows "¥ 85.00".
		if (addMoney.getDiscount()!=null&&!addMoney.getDiscount().equals("")){
			float disCount = Float.valueOf(addMoney.getDiscount());
			float price = Float.valueOf(addMoney.getPrice());

			float overPrice =price*disCount;
			// The ".00" pattern has no integer digit, so a value below 1 prints without a leading
			// zero, e.g. 0.5 gives ".50".
			DecimalFormat decimalFormat=new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
			holder.textViewMoney.setText("¥ " + decimalFormat.format(overPrice));

			if (disCount<1){
				holder.textViewPrice.setVisibility(View.VISIBLE);
				// The label uses the leading digits of 100×discount, e.g. 0.85 gives "85.0" and
				// "85折", while 0.8 gives "80.0", whose second character is "0", so it shows "8折".
				float dis = 100*disCount;
				String d = String.valueOf(dis);
				if (d.substring(1,2).equals("0")){
					holder.textViewPrice.setText(""+d.substring(0,1)+"折，原价¥ "+decimalFormat.format(price));
				} else {
					holder.textViewPrice.setText(""+d.substring(0,2)+"折，原价¥ "+decimalFormat.format(price));
				}

			} else {
				holder.textViewPrice.setVisibility(View.GONE);
			}

		} else {
			// With no discount, the raw price string is shown without formatting.
			holder.textViewMoney.setText("¥ "+addMoney.getPrice());
			holder.textViewPrice.setVisibility(View.GONE);
		}

		// Both branches set the background and text colour, because a recycled view may still
		// carry the highlight from another row.
		if (checkId == position) {
			holder.textViewMoney.setBackgroundColor(Color.parseColor("#1e86f1"));
			holder.textViewMoney.setTextColor(Color.parseColor("#ffffff"));
		} else {
			Drawable btnDrawable = context.getResources().getDrawable(R.drawable.style_textview_bg);
			holder.textViewMoney.setBackgroundDrawable(btnDrawable);
			holder.textViewMoney.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView textViewXuHao;
		TextView textViewTitle;
		TextView textViewMoney;
		TextView textViewPrice;
		AddMoney addMoney;
	}

	public int getCheckId() {
		return checkId;
	}

	public void setCheckId(int checkId) {
		this.checkId = checkId;
	}

	public ArrayList<AddMoney> getAddMoneys() {
		return addMoneys;
	}

	public void setAddMoneys(ArrayList<AddMoney> addMoneys) {
		this.addMoneys = addMoneys;
	}



}
