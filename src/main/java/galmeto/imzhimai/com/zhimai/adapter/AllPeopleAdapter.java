/*
 * Binds member AVObjects to list rows. Each row shows an avatar thumbnail loaded by Glide, VIP
 * styling, the name, the company "sn" and the province followed by the city. A note name that the
 * current user saved for that member replaces the name. Rows whose objectId equals the value
 * passed to setQunzhu or setGuanliyuan get a role label.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class AllPeopleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AVObject> avObjects;
	/**
	 * Both are compared with each row's objectId; null or empty leaves the matching label off.
	 */
	private String qunzhu;
	private String guanliyuan;

	public AllPeopleAdapter(Context context) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_all_people_list, null);
			holder.roundImageView = (RoundedImageView) convertView.findViewById(R.id.roundImageView);
			holder.imageViewVip = (ImageView) convertView.findViewById(R.id.imageViewVip);
			holder.contacts_name = (TextView) convertView.findViewById(R.id.contacts_name);
			holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
			holder.contacts_add = (TextView) convertView.findViewById(R.id.contacts_add);
			holder.textViewGuanli = (TextView) convertView.findViewById(R.id.textViewGuanli);
			holder.layoutItem = convertView.findViewById(R.id.layoutItem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AVObject avObject = avObjects.get(position);
		holder.avObject = avObject;

		boolean isManager = false;

		if (qunzhu != null && !qunzhu.equals("")) {
			if (qunzhu.equals(avObject.getObjectId())) {
				holder.textViewGuanli.setText("群主");
				isManager = true;
			}

		}

		// Checked after the owner test, so an id set as both shows "管理员".
		if (guanliyuan != null && !guanliyuan.equals("")) {
			if (guanliyuan.equals(avObject.getObjectId())) {
				holder.textViewGuanli.setText("管理员");
				isManager = true;
			}

		}

		// Visibility is set on every bind, because a recycled row may still show another member's
		// label.
		if (isManager) {
			holder.textViewGuanli.setVisibility(View.VISIBLE);
		} else {
			holder.textViewGuanli.setVisibility(View.GONE);
		}

		String name = "";
		// Each field is read in its own try, so one failure leaves only that field at its default.
		// For example, a member with no company gets a null aCom, and the caught exception leaves
		// com as "".
		try {
			name = avObject.getString("name");
		} catch (Exception e) {
		}

		String com = "";
		try {
			AVObject aCom = avObject.getAVObject("company");
			com = aCom.getString("sn");
		} catch (Exception e) {
		}

		String city = "";
		try {
			city = avObject.getString("city");
		} catch (Exception e) {
		}

		String pro = "";
		try {
			pro = avObject.getString("province");
		} catch (Exception e) {
		}

		String url = null;
		try {
			AVFile ap = avObject.getAVFile("profile");
			// Requests a 70 by 70 thumbnail URL; no profile file leaves url null.
			url = ap.getThumbnailUrl(false, 70, 70);
		} catch (Exception e) {
		}

		boolean isVip = false;
		try {
			isVip = avObject.getBoolean("vip");
		} catch (Exception e) {
		}

		if (!TextUtils.isEmpty(url)) {
			Glide.with(context).load(url).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.roundImageView);
		} else {
			// Clearing cancels any load still pending from the row's previous member, so it cannot
			// overwrite the placeholder.
			Glide.clear(holder.roundImageView);
			holder.roundImageView.setImageResource(R.drawable.fragment_people_back_list_icon);
		}

		if (isVip) {
			holder.contacts_name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
			holder.imageViewVip.setVisibility(View.VISIBLE);
		} else {
			holder.contacts_name.setTextColor(context.getResources().getColor(R.color.list_first_color));
			holder.imageViewVip.setVisibility(View.GONE);
		}

		holder.contacts_name.setText(name);

		// Note names are reread on every bind. An entry applies only when its owner is the current
		// user and its target is this row, and the last matching non-empty entry wins. A logged-in
		// user is required whenever entries exist, since getCurrentUser is dereferenced.
		ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(context);
		for (int i = 0; noteNames != null && noteNames.size() > 0 && i < noteNames.size(); i++) {
			if (AVUser.getCurrentUser().getObjectId().equals(noteNames.get(i).getMyObjectId())) {

				if (avObject.getObjectId().equals(noteNames.get(i).getUserObjectId())) {
					if (noteNames.get(i).getNoteName() != null && !noteNames.get(i).getNoteName().equals(""))
						holder.contacts_name.setText(noteNames.get(i).getNoteName());
				}

			}
		}

		holder.contacts_sn.setText(com);

		// The literal text "null" is treated as empty, so a province "P" with city "null" shows
		// just "P".
		if (city == null || city.equals("") || city.equals("null")) {
			city = "";
		}

		if (pro != null && !pro.equals("")) {
			holder.contacts_add.setText(pro + city);
		} else {
			holder.contacts_add.setText(city);
		}

		return convertView;
	}

	class ViewHolder {
		RoundedImageView roundImageView;
		ImageView imageViewVip;
		TextView contacts_name;
		TextView contacts_sn;
		TextView contacts_add;
		TextView textViewGuanli;
		AVObject avObject;
		View layoutItem;
	}

	public ArrayList<AVObject> getAvObjects() {
		return avObjects;
	}

	public void setAvObjects(ArrayList<AVObject> avObjects) {
		this.avObjects = avObjects;
	}

	public String getQunzhu() {
		return qunzhu;
	}

	public void setQunzhu(String qunzhu) {
		this.qunzhu = qunzhu;
	}

	public String getGuanliyuan() {
		return guanliyuan;
	}

	public void setGuanliyuan(String guanliyuan) {
		this.guanliyuan = guanliyuan;
	}

}
