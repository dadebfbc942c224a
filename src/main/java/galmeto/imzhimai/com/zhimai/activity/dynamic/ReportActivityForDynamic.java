/*
 * Lets the user report an article. The user picks one of six reasons from a single-choice list,
 * may attach a picture chosen through SelectPicPopupWindowActivity, and may add text. Submitting
 * saves an ArticleReport AVObject that holds the article parsed from the "Avobject" extra, the
 * current user, the reason name, the extra text and an optional image file. A loading view covers
 * the save, and the page closes on success.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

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

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.adapter.ReportAdapter;
import galmeto.imzhimai.com.zhimai.bean.ReportCheck;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.Utils;

public class ReportActivityForDynamic extends BaseActivity {

	private ListView listViewCheck;
	private ImageView imageViewReport;
	private TextView editTextAdd ;
	private ReportAdapter reportAdapter;
	private ArrayList<ReportCheck>reportCheckArrayList;
	private Button buttonOk;
	private final int START_ALBUM_REQUESTCODE = 1;     //从相册页面返回的请求码
	private final int CAMERA_WITH_DATA = 2;             //调用照相机
	private final int CROP_RESULT_CODE = 3;
	private View show_loading2;		
	/**
	 * Index in reportCheckArrayList of the chosen reason. It starts at 5, the last entry, so
	 * submitting without tapping a row still sends that reason.
	 */
	private int checkPoint = 5;
	private String picUrl = null;
	/**
	 * Scaled picture to attach, or null for none; onActivityResult sets it and a long press on the
	 * image clears it.
	 */
	private Bitmap bitmap = null; 
	private int reportType = 0;
	/**
	 * The article being reported, parsed from the "Avobject" string extra; it stays null when the
	 * extra is absent or parsing throws.
	 */
	private AVObject avObject = null;
	private String theFriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		// initData must come before findViews, which hands reportCheckArrayList to the adapter.
		initData();
		findViews();
		addAction();
		reportType = getIntent().getIntExtra("reportType", 0);
		if (getIntent().getStringExtra("Avobject") != null){
			try {
				avObject = AVObject.parseAVObject(getIntent().getStringExtra("Avobject"));
			} catch (Exception e) {
				e.printStackTrace();
			}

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
		reportAdapter.setReportCheckArrayList(reportCheckArrayList);
		reportAdapter.notifyDataSetChanged();
		show_loading2 = findViewById(R.id.show_loading2);
		
	}

	@Override
	public void addAction() {
		addBackAction();
		imageViewReport.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		imageViewReport.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Dropping the bitmap removes the attachment, and the placeholder icon comes back.
				bitmap = null;
				imageViewReport.setImageResource(R.drawable.report_updata_pic_icon);
				// Returning true consumes the long press, so the tap handler does not run on
				// release.
				return true;
			}
		});
		listViewCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single choice: the tapped row becomes checkPoint and is the only row left
				// checked.
				checkPoint = position;
		    	for (int i = 0; i < reportCheckArrayList.size(); i++) {
		    		if (i == position){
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
		if (v == imageViewReport){
			Intent intent = new Intent(ReportActivityForDynamic.this,SelectPicPopupWindowActivity.class);
			intent.putExtra("cropFlga", false);
			// The chosen picture comes back in onActivityResult under REQ_FOR_PHOTO_REPORT.
			startActivityForResult(intent,Values.REQ_FOR_PHOTO_REPORT);
		}else if(v == buttonOk){
			setReport();          //动态被举报
		}
	}
	

    /**
     * 上传图片和举报内容到服务器
     */
    private void setReport(){
    	final AVObject post = new AVObject("ArticleReport");
		try {
			// The loading view stays visible until the save callback hides it.
			show_loading2.setVisibility(View.VISIBLE);
			AVFile avFile = null;
			if(bitmap != null){
				// The file is named by the current epoch milliseconds, so 1234 gives 1234.jpg, and
				// its bytes come from Utils.Bitmap2Bytes.
				avFile = new AVFile(System.currentTimeMillis()+".jpg", Utils.Bitmap2Bytes(bitmap));
				avFile.saveInBackground();
			}
			post.put("article", avObject);
			post.put("owner", AVUser.getCurrentUser());
			post.put("additionalText", editTextAdd.getText().toString());
			// The reason sent is the name stored at index checkPoint.
			post.put("text", reportCheckArrayList.get(checkPoint).getReportName());
			// Null when no picture is attached.
			post.put("additionalImage", avFile);
			post.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					// On success the page closes; on error the server message is shown and the
					// form stays open for another try.
					show_loading2.setVisibility(View.GONE);
					if (e == null){
						showToastText("举报成功");
						finish();
					}else{
						showToastText(e.getMessage());
					}
				}
			});		
		} catch (Exception e) {
			
		}
    }

    /**
     * 初始化数据
     */
	private void initData(){
		// The order fixes indices 0 to 5, which match the list rows and checkPoint.
		reportCheckArrayList = new ArrayList<ReportCheck>();
		ReportCheck reportCheck0 = new ReportCheck();
		reportCheck0.setReportName("色情低俗");
		reportCheck0.setIsCheck(false);
		reportCheckArrayList.add(reportCheck0);
		ReportCheck reportCheck1 = new ReportCheck();
		reportCheck1.setReportName("骚扰");
		reportCheck1.setIsCheck(false);
		reportCheckArrayList.add(reportCheck1);
		ReportCheck reportCheck2 = new ReportCheck();
		reportCheck2.setReportName("政治敏感");
		reportCheck2.setIsCheck(false);
		reportCheckArrayList.add(reportCheck2);
		ReportCheck reportCheck3 = new ReportCheck();
		reportCheck3.setReportName("违法（暴力、恐怖、造谣）");
		reportCheck3.setIsCheck(false);
		reportCheckArrayList.add(reportCheck3);
		ReportCheck reportCheck4 = new ReportCheck();
		reportCheck4.setReportName("侵权举报（诽谤、抄袭）");
		reportCheck4.setIsCheck(false);
		reportCheckArrayList.add(reportCheck4);
		ReportCheck reportCheck5 = new ReportCheck();
		reportCheck5.setReportName("投诉");
		reportCheck5.setIsCheck(false);
		reportCheckArrayList.add(reportCheck5);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == Values.REQ_FOR_PHOTO_REPORT){
			if (resultCode==Values.IMAGE_RESULT_CODE) {
				 String picUrl = data.getStringExtra("imageUrl");
				 // Target size of the attached picture.
				 int w = 960;
				 int h = 960;
				 BitmapFactory.Options options = new BitmapFactory.Options();
				 // The first decode reads only the image size, without decoding pixels.
				 options.inJustDecodeBounds = true;
				 options.inPreferredConfig = Bitmap.Config.RGB_565;
				 BitmapFactory.decodeFile(picUrl, options);
				 int width = options.outWidth;
				 int height = options.outHeight;
				 float scaleWidth = 0;
				 float scaleHeight = 0;
				 // Only images larger than 960 on a side are subsampled. For example, 3000x2000
				 // gives ratios 3.125 and 2.083, and the larger one becomes inSampleSize 3, which
				 // the decoder rounds down to a power of two, 2, for about 1500x1000. Smaller
				 // images keep scale 0 and decode at full size.
				 if (width > w || height > h) {
				     scaleWidth = ((float) width) / w;
				     scaleHeight = ((float) height) / h;
				 }
				 options.inJustDecodeBounds = false;
				 float scale = Math.max(scaleWidth, scaleHeight);
				 options.inSampleSize = (int)scale;
				 Bitmap decoded = BitmapFactory.decodeFile(picUrl, options);
				 // An unreadable file decodes to null, and the previous picture stays.
				 if (decoded == null) {
				     return;
				 }
				 // The picture is always stretched to exactly 960x960, so its aspect ratio is not
				 // kept.
				 bitmap = Bitmap.createScaledBitmap(decoded, w, h, true);
				 imageViewReport.setImageBitmap(bitmap);
			}
    	}

    }
    
	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
	
	
}
