/*
 * Lets the user report another user, passed in the "theFriend" intent extra, by choosing one of
 * six fixed reasons, optionally attaching a picture and adding text, then saving a "UserReport"
 * AVObject. initData builds the reason list, and the row click handler marks one row and stores
 * its index in checkPoint. onActivityResult downscales the chosen picture into the bitmap field,
 * and a long press clears it. setReport reads checkPoint, bitmap and the text field to build and
 * save the report. When the extra is missing, only the layout is set, and no views are bound or
 * listeners added.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.adapter.ReportAdapter;
import galmeto.imzhimai.com.zhimai.bean.ReportCheck;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.Utils;

public class ReportActivity extends BaseActivity{
	private ListView listViewCheck;//选择错误
	private ImageView imageViewReport;//图片
	private Button buttonOk;//确认提交按钮
	private TextView editTextAdd;//附加信息
	private ArrayList<ReportCheck> reportCheckArrayList;
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE = 3;
	private AVObject theFriend;//举报用户
	private ReportAdapter reportAdapter;
	/**
	 * Starts at 5, the last of the six reasons from initData, so submitting without tapping a row
	 * files the report under the sixth reason.
	 */
	private int checkPoint = 5;//当前点击的条目
	private String picUrl = null;
	private Bitmap bitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		theFriend = getIntent().getParcelableExtra("theFriend");
		if (theFriend != null && !theFriend.equals("")) {
			initData();
			findViews();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);//启用状态栏着色
			tintManager.setStatusBarTintResource(R.color.main_color);//设置状态栏颜色
			addAction();
		}
	}

	@Override
	public void call(int callID, Object... args) {
		
	}

	@Override
	public void findViews() {
		initHead();
		setTitle("举报");
		listViewCheck = (ListView)findViewById(R.id.listViewCheck);
		imageViewReport = (ImageView)findViewById(R.id.imageViewReport);
		buttonOk = (Button)findViewById(R.id.buttonOk);
		editTextAdd = (EditText)findViewById(R.id.editTextAdd);
		reportAdapter = new ReportAdapter(this);
		listViewCheck.setAdapter(reportAdapter);
		// The adapter gets the same list instance that the row click handler later changes, so
		// notifyDataSetChanged is enough to redraw the check marks.
		reportAdapter.setReportCheckArrayList(reportCheckArrayList);
		reportAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void addAction() {
		addBackAction();
		imageViewReport.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		imageViewReport.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Clearing bitmap here means setReport attaches no picture.
				bitmap = null;
				imageViewReport.setImageResource(R.drawable.report_updata_pic_icon);
				return false;
			}
		});
		listViewCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Keeps checkPoint equal to the list index read in setReport, and the loop below
				// leaves exactly one row flagged as checked.
				checkPoint = position;
				for (int i=0;i<reportCheckArrayList.size();i++){
				  if(i==position){
					  reportCheckArrayList.get(i).setIsCheck(true);
				  }else{
					  reportCheckArrayList.get(i).setIsCheck(false);
				  }
				}
				reportAdapter.setReportCheckArrayList(reportCheckArrayList);
				reportAdapter.notifyDataSetChanged();

			}
		});
	}


	@Override
	public void onClick(View v) {
		if(v == imageViewReport){
			//选择照片
			Intent intent = new Intent(ReportActivity.this, SelectPicPopupWindowActivity.class);
			intent.putExtra("cropFlga", false);
			// The picked image path comes back in onActivityResult under this same request code.
			startActivityForResult(intent,Values.REQ_FOR_PHOTO_REPORT);
		}else if (v == buttonOk) {
			setReport();
		}
	}

	//提交举报
	private void setReport() {
		final AVObject post = new AVObject("UserReport");
		try {
			// Only the current user may read or write the saved report.
			AVACL acl = new AVACL();
			acl.setReadAccess(AVUser.getCurrentUser(), true);
			acl.setWriteAccess(AVUser.getCurrentUser(), true);
			AVFile avFile=null;
			if(bitmap!=null){
				// The file name comes from the current time in milliseconds. The upload is started
				// here, and the post below refers to the same AVFile.
				avFile = new AVFile(System.currentTimeMillis()+".jpg", Utils.Bitmap2Bytes(bitmap));
				avFile.saveInBackground();
			}
			post.put("owner", AVUser.getCurrentUser());
			post.put("user", (AVUser) theFriend);
			post.put("additionalText", editTextAdd.getText().toString());
			post.put("text", reportCheckArrayList.get(checkPoint).getReportName());
			// avFile stays null when no picture was chosen or it was cleared by a long press.
			post.put("additionalImage",avFile);
			post.setACL(acl);
			showLoadingDialog();
			post.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					// The loading dialog is closed before either outcome is shown. On success the
					// screen closes; on failure it stays open with the server message, so the user
					// can submit again.
					cancleLoading();
					if (e == null) {
						showToastText("操作成功！");
						ReportActivity.this.finish();
					} else {
						showToastText(e.getMessage());
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles a result from the picture picker that also carries the image result code.
		if(requestCode == Values.REQ_FOR_PHOTO_REPORT && resultCode==Values.IMAGE_RESULT_CODE){
			// This local shadows the picUrl field, which stays null.
			String picUrl = data.getStringExtra("imageUrl");
			//处理图片
			int width = 960;
			int height = 960;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(picUrl, opts);
			int sourceWidth = opts.outWidth; // 获取图片的原始宽度
			int sourceHeight = opts.outHeight; // 获取图片原始高度
			float heightRate = 0f;
			float widthRate = 0f;
			// 计算缩放比例
			if (sourceWidth > width || sourceHeight > height) {
				widthRate = (float) sourceWidth / (float) width;
				heightRate = (float) sourceHeight / (float) height;
			}
			opts.inJustDecodeBounds = false; // 注意这里，一定要设置为false，因为上面我们将其设置为true来获取图片尺寸了
			float rate = Math.max(widthRate, heightRate);
			opts.inSampleSize = (int) rate;// 设置缩放比例
			WeakReference<Bitmap> bitmap2 = new WeakReference<Bitmap>(BitmapFactory.decodeFile(picUrl, opts));
			Bitmap decoded = bitmap2.get();
			// If decoding fails, the earlier picture, if any, is kept.
			if (decoded == null) {
				return;
			}
			// Always stretched to exactly 960x960, whatever the source aspect ratio.
			bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
			imageViewReport.setImageBitmap(bitmap);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The order here sets the row positions 0 to 5 that checkPoint indexes.
		reportCheckArrayList = new ArrayList<ReportCheck>();
		ReportCheck reportCheckOne = new ReportCheck();
		reportCheckOne.setReportName("色情低俗");
		reportCheckOne.setIsCheck(false);
		reportCheckArrayList.add(reportCheckOne);
		ReportCheck reportCheckTwo = new ReportCheck();
		reportCheckTwo.setReportName("骚扰");
		reportCheckTwo.setIsCheck(false);
		reportCheckArrayList.add(reportCheckTwo);
		ReportCheck reportCheckThree = new ReportCheck();
		reportCheckThree.setReportName("政治敏感");
		reportCheckThree.setIsCheck(false);
		reportCheckArrayList.add(reportCheckThree);
		ReportCheck reportCheckFour = new ReportCheck();
		reportCheckFour.setReportName("违法（暴力、恐怖、造谣）");
		reportCheckFour.setIsCheck(false);
		reportCheckArrayList.add(reportCheckFour);
		ReportCheck reportCheckFive = new ReportCheck();
		reportCheckFive.setReportName("侵权举报（诽谤、抄袭）");
		reportCheckFive.setIsCheck(false);
		reportCheckArrayList.add(reportCheckFive);
		ReportCheck reportCheckSix = new ReportCheck();
		reportCheckSix.setReportName("投诉");
		reportCheckSix.setIsCheck(false);
		reportCheckArrayList.add(reportCheckSix);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Paired with AVAnalytics.onPause below so each visit to this screen is measured.
        AVAnalytics.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
