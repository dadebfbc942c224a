/*
 * Activity that sets no layout: onCreate only calls the superclass, and the call, findViews,
 * addAction and onClick hooks that BaseActivity requires have empty bodies.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.os.Bundle;
import android.view.View;

import galmeto.imzhimai.com.zhimai.activity.BaseActivity;

public class DanamicArticleAllActivity extends BaseActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

}
