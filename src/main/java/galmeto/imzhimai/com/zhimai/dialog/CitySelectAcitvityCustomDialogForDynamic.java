/*
 * Shows a full-screen AlertDialog with two linked wheels: the left one lists the first-level
 * entries, and the right one lists right[i] for the left wheel's current index i. Scrolling the
 * left wheel swaps the right wheel's adapter and centres it. Confirm reads both positions, hands
 * the chosen pair to ActivitySelectDate through its static setters, asks it to display them and
 * dismisses; cancel only dismisses. Context, flag and the dialog live in static fields, so the
 * static dismiss() acts on the most recently created dialog.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivitySelectDate;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterLeft;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterRight;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelChangedListener;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelScrollListener;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

/**
 *
 * 省市二级联动选择器
 *
 */
public class CitySelectAcitvityCustomDialogForDynamic {

	// 数据公用
	static Context dialogContex;
	// 传递参数
	static int myFlag;
	// 控件公用
	static AlertDialog dialog;

	private Context context;


	/**
	 * 显示省市选择对话框
	 *
	 * @param context
	 *            传入应用上下文
	 * @param left
	 *            第一级
	 * @param right
	 *            第二级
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
			final String[][]right //二级
	) {

		dialogContex = context; // 上下文环境赋值
		myFlag = flag; // 标示赋值
		AlertDialog.Builder build = new AlertDialog.Builder(context,R.style.Dialog_Fullscreen); // new对象
		LayoutInflater inflater = LayoutInflater.from(context); // new
																// LayoutInflater对象
		final View v = inflater.inflate(R.layout.adapter_city_custom_diaolog_new, null); // 动态加载对话框布局文件
		Button bt_dalog1 = (Button) v.findViewById(R.id.city_ok_bt); // 获取对话框按钮
		Button bt_dalog2 = (Button) v.findViewById(R.id.city_cansel_bt); // 获取对话框按钮
		bt_dalog1.setText("确定"); // 设置按钮文字
		bt_dalog2.setText("取消"); // 设置按钮文字


		final WheelView wheelLeft = (WheelView) v.findViewById(R.id.city_left);
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapterLeft<String>(left));
		final WheelView wheelRight = (WheelView) v.findViewById(R.id.city_right);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		// Built from right[0] because the left wheel starts at item 0; right needs at least one
		// row, and row i must belong to left[i].
		wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[0]));

		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[newValue]));
				// Centres the new list, e.g. a 7-entry row puts the wheel on index 3, because 7 /
				// 2 is 3 in integer division.
				wheelRight.setCurrentItem(right[newValue].length / 2);
			}
		});
		wheelLeft.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});
		// 取消
		bt_dalog2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

				// 对话框消失
			}
		});
		// 确定
		bt_dalog1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int currentPositionLeft = wheelLeft.getCurrentItem();
				int currentPositionRight = wheelRight.getCurrentItem();
				String vLeft = left[currentPositionLeft];
				// Indexes right with the left position, the same row the right adapter was last
				// built from, so the city index stays in range.
				String vRight = right[currentPositionLeft][currentPositionRight];

				ActivitySelectDate.setProvinceSelect(vLeft);
				ActivitySelectDate.setCitySelect(vRight);
				ActivitySelectDate.showCitySelect();
				dialog.dismiss(); // 对话框消失
			}
		});

		// Stored in the static field before show, because both button listeners and dismiss() read
		// it from there.
		dialog = build.create();
		// 注意用对话框的 setView 方法
		dialog.setView(v, 0, 0, 0, 0);
		dialog.show();
	}




	public interface DialogClickCallBack {
		void setFlag(Boolean bt);
	}

	// 对话框消失
	public static void dismiss() {
		// Requires an earlier creatCustumDialog call; until then dialog is null.
		dialog.dismiss();
	}
}
