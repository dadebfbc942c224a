/*
 * A PopupWindow with a province wheel and a dependent city wheel, filled from string-array
 * resources in which the first left entry pairs with a quanguo row and the remaining entries pair
 * with one row per province. The constructor loads the tables, converts the default province and
 * city names to wheel indices, builds the wheels at those indices, and then links them so that
 * changing the province rebuilds the city list. Confirming from the ll_ok_bt row or from bt_ok
 * stores the chosen names, posts them to the caller's Handler as a two-element array and dismisses
 * the popup.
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
 * 省市二级联动选择器
 * 
 */
public class CitySelectPopupWindow extends PopupWindow {
	// 控件公用
	private View mMenuView;
	private static AlertDialog dialog;
	private Button bt_ok;
	private LinearLayout ll_ok_bt;
	private Activity context;

	// 选择结果
	private String[] left;
	/**
	 * right[i] lists the second-level names for left[i], so both arrays must have the same length
	 * and order; any left index the wheel can reach must exist here.
	 */
	private String[][] right;
	private String selectProvince = "";
	private String selectCity = "";
	/**
	 * Wheel indices derived from the defaults; each stays 0 when its name is not found.
	 */
	private int curentProvince = 0;
	private int curentCity = 0;

	private String defaultProvince = "";
	private String defaultCity = "";

	public String getSelectProvince() {
		return selectProvince;
	}

	public CitySelectPopupWindow(Activity context, final Handler handlerInputResult, String defaultProvince, String defaultCity) {
		super(context);
		this.context = context;
		this.defaultProvince = defaultProvince;
		this.defaultCity = defaultCity;

		// initData reads this field, so it has to be assigned first; the field is declared after
		// the constructor.
		resource = context.getResources();
		initData();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.adapter_city_custom_popwindow,
				null);


		// 找到默认值所在的下标
		for (int i = 0; i < left.length; i++) {
			// equals against a null or unknown defaultProvince is false for every entry, so the
			// index stays 0, the entry paired with the quanguo row, and the city search then scans
			// that row.
			if (left[i].equals(defaultProvince)) {
				curentProvince = i;
				break;
			}else {
				curentProvince = 0;
			}
		}

		// 找到默认值所在的下标
		for (int i = 0; i < right[curentProvince].length; i++) {
			// Searches only the row of the province found above; a city missing from that row
			// selects index 0.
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
		// Runs before addChangingListener, so this initial positioning leaves the right wheel
		// where it is set next, at the default city.
		wheelLeft.setCurrentItem(curentProvince);

		final WheelView wheelRight = (WheelView) mMenuView.findViewById(R.id.city_right);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[curentProvince]));
		wheelRight.setCurrentItem(curentCity);

		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Swaps in the new province's row and moves to index 0, which exists in any
				// non-empty row, so the old city index cannot run past the new row.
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
				// The city is taken from the row of the left wheel's current position, the row the
				// right adapter currently shows.
				selectProvince = left[currentPositionLeft];
				selectCity = right[currentPositionLeft][currentPositionRight];

				String[] results = new String[2];
				results[0] = selectProvince;
				results[1] = selectCity;
				// The Handler receives what = Values.SELECT_CITY_RESULT and obj =
				// String[]{province, city}.
				Message msg = new Message();
				msg.what = Values.SELECT_CITY_RESULT;
				msg.obj = results;
				// Queues the message for the Handler's looper; the caller's handling happens after
				// this click returns.
				handlerInputResult.sendMessage(msg);
				dismiss();
			}
		});

		bt_ok = (Button) mMenuView.findViewById(R.id.bt_ok);

		bt_ok.setOnClickListener(new View.OnClickListener() {
			// Identical to the row listener above, so either control confirms with the same
			// result.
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

		// Touches other than ACTION_UP and ACTION_CANCEL dim the row to 70% alpha. Returning false keeps the click
		// listener working.
		ll_ok_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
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
		// Being focusable lets the popup take input focus, such as the back key, away from the
		// Activity below.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0x80 with zero colour bits is about half-transparent black behind the content.
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public String getSelectCity() {
		// Empty until a confirm tap has set it, as with getSelectProvince.
		return selectCity;
	}

	// 数据
	private Resources resource;

	private void initData() {
		// province_item must list the quanguo entry first, followed by the provinces in the same
		// order as the rows below.
		left = resource.getStringArray(R.array.province_item);
		// 35 rows: the quanguo row at index 0, then one row per province, so each index lines up
		// with left.
		right = new String[][] {
				resource.getStringArray(R.array.quanguo),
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
