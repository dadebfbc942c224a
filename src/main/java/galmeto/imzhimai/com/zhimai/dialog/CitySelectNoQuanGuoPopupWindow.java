/*
 * A PopupWindow holding two linked wheels for choosing a province and a city from string-array
 * resources, reporting the choice through a caller-supplied Handler. The constructor order
 * matters: resource is set, initData fills left and right, the default province and city are
 * turned into indices, and then the wheels are built at those indices and wired together. Either
 * the ll_ok_bt row or the bt_ok button confirms: both read the two wheel positions, store the
 * names for the getters, post them to the Handler and dismiss. Its table has no quanguo row ahead
 * of the provinces.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterLeft;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterRight;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelChangedListener;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelScrollListener;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

/**
 *
 * 省市二级联动选择器,不包括全国
 * 
 */
public class CitySelectNoQuanGuoPopupWindow extends PopupWindow {
	// 控件公用
	private View mMenuView;
	private static AlertDialog dialog;
	private Button bt_ok;
	private LinearLayout ll_ok_bt;
	private Activity context;

	// 选择结果
	private String[] left;
	/**
	 * Row i holds the second-level names for left[i]; the change listener and both confirm
	 * handlers index this table with the left wheel position.
	 */
	private String[][] right;
	private String selectProvince = "";
	private String selectCity = "";
	/**
	 * Index of defaultProvince in left, or 0 when it is absent; curentCity plays the same role for
	 * defaultCity within that province's row.
	 */
	private int curentProvince = 0;
	private int curentCity = 0;

	private String defaultProvince = "";
	private String defaultCity = "";

	public String getSelectProvince() {
		return selectProvince;
	}

	public CitySelectNoQuanGuoPopupWindow(Activity context, final Handler handlerInputResult, String defaultProvince, String defaultCity) {
		super(context);
		this.context = context;
		this.defaultProvince = defaultProvince;
		this.defaultCity = defaultCity;

		// Must be set before initData, which reads it; the field itself is declared below the
		// constructor.
		resource = context.getResources();
		initData();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.adapter_city_custom_popwindow,
				null);

		// 找到默认值所在的下标
		for (int i = 0; i < left.length; i++) {
			// A null or unmatched defaultProvince never equals an entry, so the loop ends with
			// index 0, the first province, and the city search below then runs over right[0].
			if (left[i].equals(defaultProvince)) {
				curentProvince = i;
				break;
			}else {
				curentProvince = 0;
			}
		}

		// 找到默认值所在的下标
		for (int i = 0; i < right[curentProvince].length; i++) {
			// Only the chosen province's row is searched, so a city name that belongs to another
			// province also falls back to index 0.
			if (right[curentProvince][i].equals(defaultCity)) {
				curentCity = i;
				break;
			}else {
				curentCity = 0;
			}
		}

		final WheelView wheelLeft = (WheelView) mMenuView.findViewById(R.id.city_left);
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapterLeft<String>(left));
		// Set before the change listener is registered, so this initial move does not reset the
		// right wheel, and the default city set below survives.
		wheelLeft.setCurrentItem(curentProvince);

		final WheelView wheelRight = (WheelView) mMenuView.findViewById(R.id.city_right);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[curentProvince]));
		wheelRight.setCurrentItem(curentCity);

		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the city list for the new province and returns to its first entry, so
				// the right index always fits the new row.
				wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[newValue]));
				wheelRight.setCurrentItem(0);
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
		ll_ok_bt = (LinearLayout) mMenuView.findViewById(R.id.ll_ok_bt);

		ll_ok_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currentPositionLeft = wheelLeft.getCurrentItem();
				int currentPositionRight = wheelRight.getCurrentItem();
				// Both lookups use the left wheel's current position, matching the row the right
				// adapter was built from.
				selectProvince = left[currentPositionLeft];
				selectCity = right[currentPositionLeft][currentPositionRight];

				String[] results = new String[2];
				results[0] = selectProvince;
				results[1] = selectCity;
				// obj carries {province, city} in that order, and what = Values.SELECT_CITY_RESULT
				// lets the Handler tell this result apart from its other messages.
				Message msg = new Message();
				msg.what = Values.SELECT_CITY_RESULT;
				msg.obj = results;
				// sendMessage only queues the message, so the receiver runs later on the Handler's
				// own looper, not inside this click.
				handlerInputResult.sendMessage(msg);
				dismiss();
			}
		});

		bt_ok = (Button) mMenuView.findViewById(R.id.bt_ok);

		bt_ok.setOnClickListener(new View.OnClickListener() {
			// Same steps as the ll_ok_bt row, so tapping either one gives the same result.
			public void onClick(View v) {
				int currentPositionLeft = wheelLeft.getCurrentItem();
				int currentPositionRight = wheelRight.getCurrentItem();
				selectProvince = left[currentPositionLeft];
				selectCity = right[currentPositionLeft][currentPositionRight];

				String[] results = new String[2];
				results[0] = selectProvince;
				results[1] = selectCity;
				Message msg = new Message();
				msg.what = Values.SELECT_CITY_RESULT;
				msg.obj = results;
				handlerInputResult.sendMessage(msg);
				dismiss();
			}
		});

		// Any action other than ACTION_UP and ACTION_CANCEL dims the row to 70%. Returning false
		// lets the click listener still fire.
		ll_ok_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha((float)1.0);
				} else {
					v.setAlpha((float) 0.7);
				}
				return false;
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take focus, so keys such as back reach it rather than the
		// Activity beneath.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// The ARGB value has alpha 0x80 and zero colour bits, which gives a roughly
		// half-transparent black behind the content.
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public String getSelectCity() {
		// Stays "" until a confirm tap; getSelectProvince behaves the same way.
		return selectCity;
	}

	// 数据
	private Resources resource;

	private void initData() {
		// Uses province_item2, whose entry order and count must match the rows below, one row per
		// province.
		left = resource.getStringArray(R.array.province_item2);
		// 34 rows, starting with beijin; CitySelectPopupWindow's table puts an extra quanguo row
		// first.
		right = new String[][] {
				resource.getStringArray(R.array.beijin_province_item),
				resource.getStringArray(R.array.tianjin_province_item),
				resource.getStringArray(R.array.hebei_province_item),
				resource.getStringArray(R.array.shanxi1_province_item),
				resource.getStringArray(R.array.neimenggu_province_item),
				resource.getStringArray(R.array.liaoning_province_item),
				resource.getStringArray(R.array.jilin_province_item),
				resource.getStringArray(R.array.heilongjiang_province_item),
				resource.getStringArray(R.array.shanghai_province_item),
				resource.getStringArray(R.array.jiangsu_province_item),
				resource.getStringArray(R.array.zhejiang_province_item),
				resource.getStringArray(R.array.anhui_province_item),
				resource.getStringArray(R.array.fujian_province_item),
				resource.getStringArray(R.array.jiangxi_province_item),
				resource.getStringArray(R.array.shandong_province_item),
				resource.getStringArray(R.array.henan_province_item),
				resource.getStringArray(R.array.hubei_province_item),
				resource.getStringArray(R.array.hunan_province_item),
				resource.getStringArray(R.array.guangdong_province_item),
				resource.getStringArray(R.array.guangxi_province_item),
				resource.getStringArray(R.array.hainan_province_item),
				resource.getStringArray(R.array.chongqing_province_item),
				resource.getStringArray(R.array.sichuan_province_item),
				resource.getStringArray(R.array.guizhou_province_item),
				resource.getStringArray(R.array.yunnan_province_item),
				resource.getStringArray(R.array.xizang_province_item),
				resource.getStringArray(R.array.shanxi2_province_item),
				resource.getStringArray(R.array.gansu_province_item),
				resource.getStringArray(R.array.qinghai_province_item),
				resource.getStringArray(R.array.ningxia_province_item),
				resource.getStringArray(R.array.xinjiang_province_item),
				resource.getStringArray(R.array.hongkong_province_item),
				resource.getStringArray(R.array.aomen_province_item),
				resource.getStringArray(R.array.taiwan_province_item)};
	}

	public interface ResultSelrectCallBack {
		void setResult(String province, String city);
	}

}
