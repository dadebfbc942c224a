/*
 * Binds a list of bank cards, each given as a map of strings, to list rows showing a bank icon,
 * the bank name and a masked card number. Rows reuse their views through a ViewHolder stored in
 * the view's tag. The data list is replaced wholesale through setAvObjects.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;

public class AddBankCardAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each map must hold "bank", "bankName" and "cardNo"; a missing key makes toString throw in
	 * getView. A null list counts as zero rows.
	 */
	private ArrayList<HashMap<String, Object>> avObjects;

	public AddBankCardAdapter(Context context) {
		super();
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view is inflated only when no recycled one is passed in; its looked-up child
		// views are cached in the tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_add_bank_card_list, null);
			holder.imageViewBankIcon = (ImageView) convertView.findViewById(R.id.imageViewBankIcon);
			holder.textViewBankName = (TextView) convertView.findViewById(R.id.textViewBankName);
			holder.textViewCardNo = (TextView) convertView.findViewById(R.id.textViewCardNo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> avObject = avObjects.get(position);
		holder.avObject = avObject;
		// The "bank" value must be non-null, because toString is called on it before any check.
		String imageName = avObject.get("bank").toString();

		holder.textViewBankName.setText(avObject.get("bankName").toString());
		// Only the stored cardNo is appended after three masked groups, e.g. "1234" shows as "****
		// **** **** 1234"; a longer stored number is shown in full.
		holder.textViewCardNo.setText("**** **** **** "+avObject.get("cardNo").toString());

		// An empty code, or one with no matching case, leaves the icon empty.
		holder.imageViewBankIcon.setImageDrawable(null);
		// Matching is exact and case-sensitive, so "ABC" finds no icon; each recognised code uses
		// the drawable of the same name.
		if (imageName != null && !imageName.equals("")) {
			if (imageName.equals("abc")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.abc);
			} else if (imageName.equals("bcm")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.bcm);
			} else if (imageName.equals("bob")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.bob);
			} else if (imageName.equals("boc")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.boc);
			} else if (imageName.equals("bosh")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.bosh);
			} else if (imageName.equals("ccb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.ccb);
			} else if (imageName.equals("ceb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.ceb);
			} else if (imageName.equals("cgb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.cgb);
			} else if (imageName.equals("cib")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.cib);
			} else if (imageName.equals("cmb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.cmb);
			} else if (imageName.equals("cmbc")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.cmbc);
			} else if (imageName.equals("cncb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.cncb);
			} else if (imageName.equals("czb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.czb);
			} else if (imageName.equals("dlcb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.dlcb);
			} else if (imageName.equals("gzcb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.gzcb);
			} else if (imageName.equals("hxb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.hxb);
			} else if (imageName.equals("icbc")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.icbc);
			} else if (imageName.equals("jlbk")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.jlbk);
			} else if (imageName.equals("pab")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.pab);
			} else if (imageName.equals("psbc")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.psbc);
			} else if (imageName.equals("sjbc")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.sjbc);
			} else if (imageName.equals("spdb")) {
				holder.imageViewBankIcon.setImageResource(R.drawable.spdb);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView textViewBankName;
		TextView textViewCardNo;
		ImageView imageViewBankIcon;
		HashMap<String, Object> avObject;
	}

	public ArrayList<HashMap<String, Object>> getAvObjects() {
		return avObjects;
	}

	/**
	 * Only swaps the reference; the list view is not refreshed here.
	 */
	public void setAvObjects(ArrayList<HashMap<String, Object>> avObjects) {
		this.avObjects = avObjects;
	}



}
