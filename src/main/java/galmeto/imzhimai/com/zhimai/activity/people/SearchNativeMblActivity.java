/*
 * Lists the phone's contacts grouped by the first letter of their names, with an alphabet bar to
 * jump to a letter and a search box to filter, and opens an SMS composer with an invite text when
 * a row is tapped. onCreate takes Global.allNativeMbls on a background thread, sorts it, and posts
 * CALL_UPDATA_ADDMONEY. call() handles that id by creating the adapter and attaching the search
 * listener. nativeMbls holds the full list and filterpersons the latest filter result. The click
 * handler picks from filterpersons when it is non-empty and otherwise from nativeMbls, so this
 * choice must match the list the adapter shows. initData can instead fill nativeMbls from the
 * contacts provider and post the same id.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.NativeMbl;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;

public class SearchNativeMblActivity extends BaseActivity{
	private AlphabetScrollBar2 m_asb;
	private TextView m_letterNotice;
	private EditText m_FilterEditText;
	private ListView m_contactslist;
	private TextView m_listEmptyText;
	private LayoutInflater inflater;
    private Cursor cursor;
    private CountingTask task;
    /**
     * 手机本地的联系人列表
     */
    private ArrayList<NativeMbl> nativeMbls = new ArrayList<NativeMbl>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_native);
		findViews();
		addAction();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);//启用状态栏着色
		tintManager.setStatusBarTintResource(R.color.main_color);//设置状态栏颜色
		new Thread(new Runnable() {
			@Override
			public void run() {
				nativeMbls =Global.allNativeMbls;
				if(nativeMbls != null && nativeMbls.size() != 0){
					// Sorting happens off the UI thread, and the adapter is only built after the
					// callback.
					Collections.sort(nativeMbls, new ComparatorPY());
					runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
				}else{
					// With no contacts, the screen shows a toast and closes.
					showToastText("没有本地手机号码！");
					finish();
				}

			}
		}).start();
	}

	@Override
	public void call(int callID, Object... args) {
		if (callID == Values.CALL_UPDATA_ADDMONEY) {
				// Until this runs the list has no adapter, and the search box has no listener.
				m_listadapter = new ListAdapter(SearchNativeMblActivity.this, nativeMbls);
				m_contactslist.setAdapter(m_listadapter);
				m_FilterEditText = (EditText) findViewById(R.id.pb_search_edit);
				m_FilterEditText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {

					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {

					}

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						if (!"".equals(s.toString().trim())) {
							filterContacts(s.toString().trim());
							// Letter jumps index the full sorted list, so the bar is hidden while
							// a filtered list is shown.
							m_asb.setVisibility(View.GONE);
						} else {
							m_asb.setVisibility(View.VISIBLE);
							// 清空过滤结果，点击时使用完整列表
							filterpersons.clear();
							m_listadapter.updateListView(nativeMbls);
						}
					}
				});
		}

	}

	@Override
	public void findViews() {
		initHead();
		setTitle("手机联系人");
		m_asb = ((AlphabetScrollBar2) findViewById(R.id.alphabetscrollbar));
		m_letterNotice = ((TextView) findViewById(R.id.pb_letter_notice));
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_asb.setTextView(m_letterNotice);
		m_contactslist = (ListView) findViewById(R.id.pb_listvew);
	}
	
	@Override
	public void addAction() {
		addBackAction();
		m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				NativeMbl nativeMbl;
				// An empty filter result also falls back to nativeMbls, but then the adapter shows
				// no rows to tap.
				if (null != filterpersons && filterpersons.size() > 0) {
					nativeMbl = filterpersons.get(arg2);
				} else {
					nativeMbl = nativeMbls.get(arg2);
				}
				Uri uri = Uri.parse("smsto:"+nativeMbl.getMbl());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				// The message body is shareStr, then shareUrl, then the current user's "zm" value.
				it.putExtra("sms_body", Global.shareStr+Global.shareUrl+ AVUser.getCurrentUser().get("zm"));
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private class CountingTask extends AsyncTask<Void, Integer, Integer> {
		CountingTask() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			initData();
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

	}
	
	private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener{
		@Override
		public void onTouch(String letter) {
			int position=0;
			for(int i=0;i<nativeMbls.size();i++){
				position=i;
				if(Utils.isPinYinAndZiMu(nativeMbls.get(i).getName())){
					String tempCapitalLetter = PinyinUtils.getFirstSpell(nativeMbls.get(i).getName()).substring(0, 1);
					if(tempCapitalLetter.compareToIgnoreCase(letter)==0){
						m_contactslist.setSelection(position);
						break;
					}
				}else{
					if("#".compareToIgnoreCase(letter)==0){
						m_contactslist.setSelection(position);
						break;
					}
				}
			}
		}
	}
	
	private ListAdapter m_listadapter;
	/**
	 * Holds whichever list was last passed in, the full one or a filter result. Its nativeMbls
	 * field shadows the activity's field of the same name.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater m_inflater;
		private ArrayList<NativeMbl> nativeMbls;
		private Context context;

		public ListAdapter(Context context, ArrayList<NativeMbl> nativeMbls) {
			m_inflater = LayoutInflater.from(context);
			this.nativeMbls = nativeMbls;
			this.context = context;
		}

		// 动态更新listview
		public void updateListView(ArrayList<NativeMbl> nativeMbls) {
			this.nativeMbls = nativeMbls;
			notifyDataSetChanged();
		}

		public int getCount() {
			return nativeMbls == null ? 0 : nativeMbls.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A letter header is shown only on the first row or where the first letter differs from
		 * the previous row's. This relies on the list being sorted by the same letter. Example:
		 * names starting A, A, B show tags A, hidden, B.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.item_native_mbl_list, null);
				holder.name = (TextView) convertView.findViewById(R.id.textViewName);
				holder.number = (TextView) convertView.findViewById(R.id.textViewMbl);
				holder.letterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			NativeMbl nativeMbl=nativeMbls.get(position);
			holder.name.setText(nativeMbl.getName());
			holder.number.setText(nativeMbl.getMbl());
			String firstLetter,firstLetterPre;
			if(Utils.isPinYinAndZiMu(nativeMbl.getName())){
				firstLetter=PinyinUtils.getFirstSpell(nativeMbl.getName()).substring(0, 1).toUpperCase();
			}else {
				firstLetter="#";
			}
			// 当前位置为0,设置显示字母
			if (position == 0) {
				holder.letterTag.setVisibility(View.VISIBLE);
				holder.letterTag.setText(firstLetter);
			} else {
				String fupname=nativeMbls.get(position-1).getName();
				if(Utils.isPinYinAndZiMu(fupname)){
					firstLetterPre=PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
				}else {
					firstLetterPre="#";
				}
				if (firstLetter.equals(firstLetterPre)) {
					holder.letterTag.setVisibility(View.GONE);
				} else {
					holder.letterTag.setVisibility(View.VISIBLE);
					holder.letterTag.setText(firstLetter);
				}

			}
			return convertView;
		}

		class ViewHolder {
			TextView letterTag;// 字母标签
			TextView name;
			TextView number;
		};
	}

	// 过滤之后的联系人数据
	ArrayList<NativeMbl> filterpersons = new ArrayList<NativeMbl>();

	private void filterContacts(String filterStr) {
		// A new list is built on every keystroke, so the click handler always sees the latest
		// result.
		filterpersons = new ArrayList<NativeMbl>();
		for (int i = 0; i < nativeMbls.size(); i++) {
			// 当用户名或者手机号码中包含我们刚才输入的字符时
			if (isStrInString(nativeMbls.get(i).getMbl(), filterStr)||nativeMbls.get(i).getName().contains(filterStr)) {
				// Copies only the name and number into a new entry for the filtered list.
				NativeMbl filterperson=new NativeMbl();
				filterperson.setMbl(nativeMbls.get(i).getMbl());
				filterperson.setName(nativeMbls.get(i).getName());
				filterpersons.add(filterperson);
			}
		}

		m_listadapter.updateListView(filterpersons);
	}

	/**
	 * Plain case-insensitive substring test. An empty smallStr always matches.
	 */
	public boolean isStrInString(String bigStr, String smallStr) {
		return bigStr.toUpperCase().indexOf(smallStr.toUpperCase()) > -1;
	}
	/**
	 * Each phone row becomes one entry, so a contact with two numbers appears twice. Rows are
	 * appended without clearing nativeMbls first.
	 */
	public void initData() {
		try {
			ContentResolver reResolver = getContentResolver();
			Uri contactsUrl = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursor = reResolver.query(contactsUrl, null, null, null,null);
			if (cursor != null && cursor.moveToFirst()) {
				int contactIdIndex = 0;// 用户ID
				int nameIndex = 0; // 姓名索引
				int phoneNumberIndex = 0;// 手机号索引
				contactIdIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);// 取得联系人ID
				nameIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);// 取得联系人名字
				phoneNumberIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String name, number;
				do {
					NativeMbl nativeMbl=new NativeMbl();
					name = cursor.getString(nameIndex);
					number = cursor.getString(phoneNumberIndex);
					nativeMbl.setName(name);
					nativeMbl.setMbl(number);
					nativeMbls.add(nativeMbl);
				} while (cursor.moveToNext());
				cursor.close();
			}
			runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);

		} catch (Exception e) {
		}
	}

	/**
	 * Compares only the first letter, and Collections.sort is stable, so names sharing a letter
	 * keep their previous relative order. Names that fail Utils.isPinYinAndZiMu map to "~", which
	 * sorts after every letter even when case is ignored. They are shown under "#".
	 */
	public class ComparatorPY implements Comparator<NativeMbl> {
		public int compare(NativeMbl lhs, NativeMbl rhs) {
			String str1 = "";
			String str2 = "";
			try {
				String namelhs=lhs.getName();
				String namerhs=rhs.getName();
				if(Utils.isPinYinAndZiMu(namelhs)){
					str1 = PinyinUtils.getFirstSpell(namelhs).substring(0, 1).toUpperCase();
				}else {
					str1="~";
				}
				if(Utils.isPinYinAndZiMu(namerhs)){
					str2 = PinyinUtils.getFirstSpell(namerhs).substring(0, 1).toUpperCase();
				}else {
					str2="~";
				}
			} catch (Exception e) {
			}
			return str1.compareToIgnoreCase(str2);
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
