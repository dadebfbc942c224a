/*
 * Lets the user pick one of six industries from a grid and forwards the choice through a company
 * picker back to the caller. The grid is built only after CompanysModel reports through onMessage.
 * A tap maps the grid position to an industry type and starts CompanySelectActivity for a result.
 * That result, or the "all industries" row, is returned with Values.COMPANY_RESULT_CODE, and the
 * screen then finishes.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.MainPageAdapter;
import galmeto.imzhimai.com.zhimai.bean.MainPageItem;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.model.CompanysModel;

public class ProfessionChoice extends BaseActivity implements AVCloudCallback {
	private Context ctx = this;
	private GridView gridview;
	private MainPageAdapter adapter;
	private List<MainPageItem> list;
	private int REQUESTCODE = 200;
	private int RESULTCODE = 201;
	private CompanysModel companysModel;
	private boolean isAllGone = true;
	private boolean isShowAllCompany;
	private LinearLayout ll_profession_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_choice);
		// The company fetch starts before the views below are looked up; the menu is built only
		// when its callback arrives.
		companysModel = new CompanysModel(this, this);
		companysModel.getCompanyData();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);

		// getBoolean returns false for a missing key, and getExtras() itself must be non-null.
		// isAllGone hides the "all industries" row, and isShowAllCompany is passed on to the
		// company picker.
		isAllGone = getIntent().getExtras().getBoolean("allIsGone");
		isShowAllCompany = getIntent().getExtras().getBoolean("showAllCompany");
		ll_profession_main = (LinearLayout) findViewById(R.id.ll_profession_main);
		gridview = (GridView) findViewById(R.id.allclass);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Grid positions follow the item order in loadMenuList, while type codes follow
				// changePage, so the mapping is not direct: position 0 (offline merchants) opens
				// type 2, and position 3 (direct sales) opens type 0.
				switch (position) {
				case 0:
					// 线下商家界面
					changePage(2);
					break;
				case 1:
					// 分销代理界面
					changePage(3);
					break;
				case 2:
					// 投资金融界面
					changePage(4);
					break;
				case 3:
					// 直销行业界面
					changePage(0);
					break;
				case 4:
					// 保险行业界面
					changePage(1);
					break;
				case 5:
					// 综合其他界面
					changePage(5);
					break;
				default:
					break;
				}
			}
		});
		findViewById(R.id.allclass_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.ll_suoyou_hangye).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Choosing all industries returns an empty company and name with code -1,
						// the same code onActivityResult uses as its default.
						Intent intent = new Intent();
						intent.putExtra("strComapany", "");
						intent.putExtra("name", "");
						intent.putExtra("code", -1);
						setResult(Values.COMPANY_RESULT_CODE, intent);
						finish();
					}
				});
	}

	/**
	 * The order of these six items fixes the positions that the grid click handler switches on, so
	 * reordering them requires updating that switch.
	 */
	protected void loadMenuList() {
		list = new ArrayList<MainPageItem>();
		list.add(new MainPageItem("线下商家", R.drawable.icon_xianxia));
		list.add(new MainPageItem("微商代理", R.drawable.icon_daili));
		list.add(new MainPageItem("投资金融", R.drawable.icon_jinrong));
		list.add(new MainPageItem("直销行业", R.drawable.icon_zhixiao));
		list.add(new MainPageItem("保险行业", R.drawable.icon_baoxian));
		list.add(new MainPageItem("综合其他", R.drawable.icon_zonghe));

		adapter = new MainPageAdapter(ctx);
		adapter.setList(list);
		gridview.setAdapter(adapter);
		if (isAllGone) {
			((LinearLayout) findViewById(R.id.ll_suoyou_hangye))
					.setVisibility(View.GONE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.view2).setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewById(R.id.ll_suoyou_hangye))
					.setVisibility(View.VISIBLE);
		}
		// The main layout becomes visible only here, once the company data callback has run.
		ll_profession_main.setVisibility(View.VISIBLE);
	}

	public void changePage(int type) {
		// 设置公司
		Intent intent = new Intent(this, CompanySelectActivity.class);
		// The type is sent both as a string "type" and as an int "code", together with a display
		// title; a type outside 0 to 5 sends only "type".
		intent.putExtra("type", type + "");

		// 根据type传code和title
		if (type == 0) {
			intent.putExtra("title", "直销行业");
			intent.putExtra("code", 0);
		} else if (type == 1) {
			intent.putExtra("code", 1);
			intent.putExtra("title", "保险行业");
		} else if (type == 2) {
			intent.putExtra("code", 2);
			intent.putExtra("title", "线下商家");
		} else if (type == 3) {
			intent.putExtra("code", 3);
			intent.putExtra("title", "微商代理");
		} else if (type == 4) {
			intent.putExtra("code", 4);
			intent.putExtra("title", "投资金融");
			intent.putExtra("showAllCompany",false);
		} else if (type == 5) {
			intent.putExtra("code", 5);
			intent.putExtra("title", "综合其他");
			intent.putExtra("showAllCompany",false);
		}
		// Types 4 and 5 always send showAllCompany false; other types send it only when the caller
		// passed false. Whenever the extra is present, it is false.
		if (!isShowAllCompany) {
			intent.putExtra("showAllCompany", isShowAllCompany);
		}
		startActivityForResult(intent, REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results with Values.COMPANY_RESULT_CODE are forwarded; any other result
		// leaves this screen open.
		if (requestCode == REQUESTCODE && resultCode == Values.COMPANY_RESULT_CODE) {
			String strComapany = data.getStringExtra("strComapany");
			Intent intent = new Intent();
			// Name and code are copied only when no company string came back, with code defaulting
			// to -1; strComapany is always forwarded, even when null.
			if (strComapany == null || "".equals(strComapany)) {
				String name = data.getStringExtra("name");
				int code =  data.getIntExtra("code", -1);
				intent.putExtra("name", name);
				intent.putExtra("code", code);
			}
			intent.putExtra("strComapany", strComapany);
			setResult(Values.COMPANY_RESULT_CODE, intent);
			finish();
		}
	}

	@Override
	public void call(int callID, Object... args) {

	}

	@Override
	public void findViews() {
	}

	@Override
	public void addAction() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this); // 这样采集才能认为一个页面是结束的，由此统计时长和访问路径
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onMessage(String className, Object object, AVException e) {
		// The arguments, including the exception, are ignored, so the menu is built whether the
		// fetch succeeded or failed.
		loadMenuList();
	}
}
