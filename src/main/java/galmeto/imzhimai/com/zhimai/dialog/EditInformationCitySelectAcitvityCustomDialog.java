package galmeto.imzhimai.com.zhimai.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationActivity;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterLeft;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterRight;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelChangedListener;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

/**
 * 省市二级联动选择器 for the edit-profile screen: the pick goes to SettingEditInformationActivity.
 */
public class EditInformationCitySelectAcitvityCustomDialog {

	// 控件公用
	static AlertDialog dialog;

	/**
	 * 显示省市选择对话框. flag, title, msg, pos, neg and call are not used: the buttons read
	 * 确定 and 取消.
	 *
	 * @param left
	 *            第一级 (provinces)
	 * @param right
	 *            第二级, parallel to left: right[i] holds the cities of left[i]
	 */
	public static void creatCustumDialog(
			int flag, //
			Context context, //
			String title, //
			String msg, //
			String pos, //
			String neg, //
			final DialogClickCallBack call, //
			final String[] left,//第一级
			final String[][] right //二级
	) {
		AlertDialog.Builder build = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen);
		final View v = LayoutInflater.from(context).inflate(R.layout.adapter_city_custom_diaolog_new, null);
		Button bt_dalog1 = (Button) v.findViewById(R.id.city_ok_bt);
		Button bt_dalog2 = (Button) v.findViewById(R.id.city_cansel_bt);
		bt_dalog1.setText("确定");
		bt_dalog2.setText("取消");

		final WheelView wheelLeft = (WheelView) v.findViewById(R.id.city_left);
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapterLeft<String>(left));
		final WheelView wheelRight = (WheelView) v.findViewById(R.id.city_right);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[0]));

		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new province refills the city wheel and centres it.
				wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[newValue]));
				wheelRight.setCurrentItem(right[newValue].length / 2);
			}
		});
		// 取消
		bt_dalog2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确定
		bt_dalog1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentPositionLeft = wheelLeft.getCurrentItem();
				int currentPositionRight = wheelRight.getCurrentItem();
				String vLeft = left[currentPositionLeft];
				String vRight = right[currentPositionLeft][currentPositionRight];
				// The screen's setters are crossed: setCity stores the province and setProvince the
				// city, the same way its own handler passes a pick from the location popup.
				SettingEditInformationActivity.setCity(vLeft);
				SettingEditInformationActivity.setProvince(vRight);
				SettingEditInformationActivity.showCitySelect();
				dialog.dismiss();
			}
		});

		dialog = build.create();
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();
	}

	public interface DialogClickCallBack {
		void setFlag(Boolean bt);
	}
}
