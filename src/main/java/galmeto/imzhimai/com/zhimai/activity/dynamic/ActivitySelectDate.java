/*
 * Lets the user edit the feed filter stored on the current AVUser: a friends-only switch, a
 * company filter and a province/city region. onCreate copies flowOnlyFriends, flowCompany and
 * flowRegion into the switch, the company label and the static province/city fields. The city
 * popup reports its choice through the handler, and ProfessionChoice returns a company through
 * onActivityResult. The switch saves flowOnlyFriends at once. The save button writes company and
 * region only while friends-only is off, then returns the refresh result code and finishes. The
 * static province, city and area-label fields are shared by every instance.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.CitySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.view.dt.SelectDateSlideSwitch;

/**
 * Implements the BaseActivity hooks (findViews, addAction, call, onClick) and acts as the click
 * listener for its own views.
 */
public class ActivitySelectDate extends BaseActivity implements AVCloudCallback{
	private TextView tv_save;
	private TextView tv_cansel;
	private Resources resource;
	private SelectDateSlideSwitch selecWich;
	/**
	 * ll_for_gone is hidden while the friends-only switch is on and shown again when it is turned
	 * off.
	 */
	private LinearLayout ll_area, ll_company, ll_for_gone;

	private String[] province = null;
	private String[][] city = null;
	/**
	 * Set only by the slide listener callbacks; while true, save skips writing company and region.
	 */
	private boolean isOpenOnlyFriendes = false;
	private CitySelectPopupWindow popupWindow; // 城市选择弹出框
	/**
	 * The chosen company, or null for the "所有行业" (all industries) choice.
	 */
	private AVObject avCompany = null;
	private TextView tv_comany;
	private HashMap objectArea = null;
	View mainRootView;
	/**
	 * Static so that the static showCitySelect can update the label from the handler; onDestroy
	 * clears it.
	 */
	private static TextView tv_area;
	/**
	 * "全国" means the whole country; on save it is turned into null.
	 */
	private static String provinceSelect = "全国"; // 选择的省份
	private static String citySelect = ""; // 选择的城市
	private static String provinceSelectAndcitySelect = ""; // 省份和城市

	/**
	 * Passed to CitySelectPopupWindow, which sends SELECT_CITY_RESULT with msg.obj holding a
	 * String[] of {province, city}.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Values.SELECT_CITY_RESULT) {
				String[] results = (String[]) msg.obj;
				// For example, {"广东", "不限"} stores both values, and showCitySelect then shows
				// "广东".
				ActivitySelectDate.setProvinceSelect(results[0]);
				ActivitySelectDate.setCitySelect(results[1]);
				ActivitySelectDate.showCitySelect();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_select_date);
		findViews();
		addAction();
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		boolean isOpen = false;
		// When flowOnlyFriends was never stored, the switch starts off.
		if(AVUser.getCurrentUser().has("flowOnlyFriends")){
			isOpen = AVUser.getCurrentUser().getBoolean("flowOnlyFriends"); 
		}
		selecWich.setState(isOpen);
		
		avCompany = AVUser.getCurrentUser().getAVObject("flowCompany");
		// The stored company's "sn" is shown only when it is non-null and non-empty; otherwise the
		// all-industries label is used.
		if(avCompany != null && avCompany.getString("sn") != null && !avCompany.getString("sn").equals("")){
			tv_comany.setText(avCompany.getString("sn"));
		}else{
			tv_comany.setText("所有行业");
		}
		
		// flowRegion is a map with "province" and an optional "city"; when it is absent the whole
		// country is assumed.
		Map jsonAreas = null;
		if (AVUser.getCurrentUser().get("flowRegion")!=null){
			jsonAreas = AVUser.getCurrentUser().getMap("flowRegion");

		}
		if (jsonAreas != null){
			provinceSelect = jsonAreas.get("province").toString();
			// A stored empty province is treated as the whole country.
			if (provinceSelect.equals("")){
				provinceSelect = "全国";
			}
			// The city is read only when the map holds exactly two entries. For example,
			// {province: "广东"} gives the label "广东" and an empty city.
			if (jsonAreas.size() == 2){
				citySelect = jsonAreas.get("city").toString();
			}else {
				citySelect = "";
			}
			tv_area.setText(provinceSelect + citySelect);
		}else {
			provinceSelect = "全国";
			citySelect = "";
			tv_area.setText("全国");
		}
		

		// Loads the province names and the city table from string-array resources.
		initData();
		
	}
	
	private void initData(){
		resource = ActivitySelectDate.this.getResources();
		
		province = resource.getStringArray(R.array.province_item);
		// One row for each listed resource array, in this fixed order, starting with the quanguo
		// array.
		city = new String[][] {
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
				resource.getStringArray(R.array.taiwan_province_item) };
	}

	@Override
	public void call(int callID, Object... args) {
		// No callback ID is handled.
		switch (callID) {

		default:
			break;
		}
	}

	@Override
	public void findViews() {
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_cansel = (TextView) findViewById(R.id.tv_cansel);
		selecWich = (SelectDateSlideSwitch) findViewById(R.id.switch_btn_on_off);
		ll_for_gone = (LinearLayout) findViewById(R.id.ll_for_gone);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_company = (LinearLayout) findViewById(R.id.ll_company);
		tv_comany = (TextView) findViewById(R.id.tv_comany);
		tv_area = (TextView) findViewById(R.id.tv_area);
		mainRootView = findViewById(R.id.mainRootView);
	}

	@Override
	public void addAction() {
		tv_save.setOnClickListener(this);
		tv_cansel.setOnClickListener(this);
		selecWich.setSlideListener(new SelectDateSlideSwitch.SlideListener() {

			@Override
			public void openInformation() {
				isOpenOnlyFriendes = true;
				AVUser avUser = AVUser.getCurrentUser();
				avUser.put("flowOnlyFriends", true);
				avUser.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(AVException parseException) {
						
					}
				});
				ll_for_gone.setVisibility(View.GONE);
			}

			@Override
			public void closeInformation() {
				isOpenOnlyFriendes = false;
				AVUser avUser = AVUser.getCurrentUser();
				avUser.put("flowOnlyFriends", false);
				avUser.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(AVException parseException) {
						
					}
				});
				ll_for_gone.setVisibility(View.VISIBLE);
			}
		});
		
		ll_area.setOnClickListener(this);
		ll_company.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_save) {
			// With friends-only on, nothing more is written, and the caller is still told to
			// refresh.
			if (!isOpenOnlyFriendes) {
				
				AVUser avUser = AVUser.getCurrentUser();
				
				if(avCompany != null){
					// Stores only a pointer to the Company object, built from its objectId.
					AVObject company = AVObject.createWithoutData("Company", avCompany.getObjectId());
					avUser.put("flowCompany", company);
				}else{
					avUser.put("flowCompany",null);
				}
				objectArea = new HashMap();
				// Maps the sentinels to null, rewriting the shared static fields: "全国" becomes
				// null and "" becomes null. For example, province "广东" with city "" becomes
				// {province: "广东"}.
				if (provinceSelect != null) {
					provinceSelect = (provinceSelect.equals("全国")) ? null : provinceSelect;

				}
				if (citySelect != null) {

					citySelect = (citySelect.equals("")) ? null : citySelect;
				}
				// When both are null, flowRegion is cleared instead of being stored as an empty
				// map.
				if (provinceSelect == null && citySelect == null) {
					objectArea = null;
				} else {
					objectArea.put("province", provinceSelect);
					if (citySelect != null) {

						objectArea.put("city", citySelect);
					}
				}
				
				avUser.put("flowRegion",objectArea);
				
				// On success it returns BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT and closes. On
				// failure it posts SHOW_TOAST_TEXT with the ErrorUtil message and stays open.
				avUser.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(AVException parseException) {
						if(parseException == null){
							
							setResult(Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT);
							ActivitySelectDate.this.finish();
						}else{
							sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(parseException));
						}
						
					}
				});
			}else{
				
				setResult(Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT);
				ActivitySelectDate.this.finish();
			}
			
		}else if (v == tv_cansel) {

			
			ActivitySelectDate.this.finish();
		
		}else if(v == ll_company){
			// The chosen company comes back through onActivityResult under COMPANY_REQUEST_CODE.
			Intent goCompanySelectActivity = new Intent(ActivitySelectDate.this, ProfessionChoice.class);
			goCompanySelectActivity.putExtra("showAllCompany", true);
			goCompanySelectActivity.putExtra("allIsGone", false);
			startActivityForResult(goCompanySelectActivity, Values.COMPANY_REQUEST_CODE);
		}else if(v == ll_area){ 
			// The popup gets the current province and city as its starting selection, plus the
			// handler to report back to.
			popupWindow = new CitySelectPopupWindow(ActivitySelectDate.this,
					handler, provinceSelect, citySelect);
			popupWindow.showAtLocation((View) ActivitySelectDate.this
					.findViewById(R.id.mainRootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	@Override
	public void onMessage(String s, Object object, AVException avException) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on COMPANY_RESULT_CODE. The "strComapany" extra is parsed into an AVObject,
		// and when parsing fails avCompany stays null, so the label shows "所有行业".
		if(requestCode == Values.COMPANY_REQUEST_CODE && resultCode == Values.COMPANY_RESULT_CODE){
			
			Bundle extras = data.getExtras();
			String strCompany = extras.getString("strComapany");
			avCompany = null;
			try {
				avCompany = AVObject.parseAVObject(strCompany);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(avCompany != null ){
				tv_comany.setText(avCompany.getString("sn"));
			}else{
				tv_comany.setText("所有行业");
			}
			
		}
	}
	/**
	 * Called from the handler to write the shared static selection.
	 */
	public static void setProvinceSelect(String provinceSelect) {
		ActivitySelectDate.provinceSelect = provinceSelect;
	}

	public static void setCitySelect(String citySelect) {
		ActivitySelectDate.citySelect = citySelect;
	}
	
	public static void showCitySelect(){
		// A city of "不限" (no limit) is stored as "", so the label shows only the province.
		citySelect = (citySelect.equals("不限")) ? "" : citySelect;
		tv_area.setText(provinceSelect + citySelect);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static label only if it still belongs to this instance, since a newer
		// instance may already have replaced it.
		if (tv_area != null && tv_area.getContext() == this) {
			tv_area = null;
		}
		// Reloads flowCompany on the current user in the background, with no callback.
		AVUser.getCurrentUser().refreshInBackground("flowCompany", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// AVAnalytics onResume and onPause are called as a pair to track the session of this
		// screen.
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
