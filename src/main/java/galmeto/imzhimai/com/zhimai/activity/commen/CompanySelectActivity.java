/*
 * Shows a pinyin-sorted list of companies read through cCompanyDBHelper and returns the picked
 * company to the calling activity. onCreate reads the "type", "title" and "code" extras, binds
 * views, wires listeners and builds the adapter over persons. getComponyData then fills persons
 * and sorts it. Typing in the search box swaps the adapter onto a fresh filterpersons list and
 * sets isSearch, which tells the item-click handler which list the clicked position belongs to.
 * The alphabet bar jumps within persons. A pick returns either a Company AVObject string under
 * "strComapany", or, from the ll_company row, an empty string plus code and name.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.Companys;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanyDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanys;
import galmeto.imzhimai.com.zhimai.utils.HideKeyBoardUtil;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar;

public class CompanySelectActivity extends BaseActivity {
    private ArrayList<Companys> companys;
    private EditText m_FilterEditText;
    private TextView m_letterNotice, m_listEmptyText;
    private ListView m_contactslist, pb_listvew;
    private ListAdapter m_listadapter;
    private AlphabetScrollBar m_asb;
    /**
     * Full company list, sorted by pinyin after loading; the adapter shows it whenever the search
     * box is blank.
     */
    private ArrayList<Persons> persons = new ArrayList<Persons>();
    private EditText et1;
    private String result = "";
    private final int SUCCESS = 1;
    private final int FAILURE = -2;
    private final int ERRORCODE = -3;
    private String[] imageUrls;
    private TextView textViewTitle;
    private TextView tv_company;
    private LinearLayout viewBack;
    private TextView name_tv;
    private String strSelectCompany = "";
    /**
     * True while the trimmed search text is non-blank; list positions then index filterpersons
     * instead of persons.
     */
    private boolean isSearch = false;
    List<cCompanys> companysList = new ArrayList<cCompanys>();
    private LinearLayout ll_company;
    /**
     * Rebuilt as a new list on every filter pass, so the adapter's old reference is dropped only
     * when updateListView is called.
     */
    ArrayList<Persons> filterpersons = new ArrayList<>();
    private String type = "";
    private String title = "";
    /**
     * Stays -1 only until onCreate overwrites it; Bundle.getInt yields 0 when "code" is absent,
     * which selects the first icon in addAction.
     */
    private int code = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_company);
        // getExtras() is dereferenced directly, so callers must start this activity with extras;
        // "type" may be missing or blank, and then every company is loaded.
        type = getIntent().getExtras().getString("type");
        title = getIntent().getExtras().getString("title");
        code = getIntent().getExtras().getInt("code");
        findViews();
        addAction();
        // Defaults to true, so the all-companies row shows unless the caller passes false.
        boolean showAllCompany = getIntent().getBooleanExtra("showAllCompany", true);
        if (showAllCompany) {
            ll_company.setVisibility(View.VISIBLE);
        } else {
            ll_company.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
        textViewTitle.setText(title);
        // The company load below runs synchronously on this thread, so the loading dialog is
        // dismissed as soon as it returns.
        showLoadingDialog();
        // The adapter must exist before getComponyData runs, because that method finishes by
        // calling m_listadapter.updateListView.
        m_listadapter = new ListAdapter(CompanySelectActivity.this, persons);
        m_contactslist.setAdapter(m_listadapter);
        getComponyData(type);
        cancleLoading();
    }

    public void call(int callID, final Object... args) {
        switch (callID) {
        }
    }

    public void findViews() {
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        m_asb = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
        m_letterNotice = (TextView) findViewById(R.id.pb_letter_notice);
        m_contactslist = (ListView) findViewById(R.id.pb_listvew);
        m_listEmptyText = (TextView) findViewById(R.id.pb_nocontacts_notice);
        m_FilterEditText = (EditText) findViewById(R.id.pb_search_edit);
        pb_listvew = (ListView) findViewById(R.id.pb_listvew);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        tv_company = (TextView) findViewById(R.id.tv_comany);
    }

    public void addAction() {
        tv_company.setText(title);
        // Codes 0 to 5 each choose a category icon; any other value, including the initial -1,
        // leaves the layout's own image.
        if (code == 0) {
            ((ImageView) findViewById(R.id.proimg)).setImageResource(R.drawable.icon_zhixiao);
        } else if (code == 1) {
            ((ImageView) findViewById(R.id.proimg)).setImageResource(R.drawable.icon_baoxian);
        } else if (code == 2) {
            ((ImageView) findViewById(R.id.proimg)).setImageResource(R.drawable.icon_xianxia);
        } else if (code == 3) {
            ((ImageView) findViewById(R.id.proimg)).setImageResource(R.drawable.icon_daili);
        } else if (code == 4) {
            ((ImageView) findViewById(R.id.proimg)).setImageResource(R.drawable.icon_jinrong);
        } else if (code == 5) {
            ((ImageView) findViewById(R.id.proimg)).setImageResource(R.drawable.icon_zonghe);
        }
        // Clicks on these two views go to onClick below, which either closes the screen or returns
        // the whole category.
        ll_company.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        m_asb.setTextView(m_letterNotice);
        m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVObject companyAvobj;
                // The position counts rows of whichever list the adapter currently holds, so it
                // must be read from the same list that was last passed to updateListView.
                if (isSearch) {
                    // Builds a Company reference from the object id alone and adds the display
                    // name as "sn"; its string form is what the caller receives.
                    companyAvobj = AVObject.createWithoutData("Company", filterpersons.get(position).objId);
                    companyAvobj.put("sn", filterpersons.get(position).Name);
                } else {
                    companyAvobj = AVObject.createWithoutData("Company", persons.get(position).objId);
                    companyAvobj.put("sn", persons.get(position).Name);
                }
                Intent intent = new Intent();
                intent.putExtra("strComapany", companyAvobj.toString());
                setResult(Values.COMPANY_RESULT_CODE, intent);
                finish();
            }
        });
        m_FilterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {  //焦点监听
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both icons are decoded on every focus change; setBounds is required because
                // setCompoundDrawables draws nothing for a drawable without bounds.
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.item_people_search_focus);
                Drawable drableButtom = new BitmapDrawable(getResources(), bm);
                drableButtom.setBounds(0, 0, drableButtom.getMinimumWidth(), drableButtom.getMinimumHeight());

                Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.item_people_search_unfocus);
                Drawable drableButtom2 = new BitmapDrawable(getResources(), bm2);
                drableButtom2.setBounds(0, 0, drableButtom2.getMinimumWidth(), drableButtom2.getMinimumHeight());
                if (hasFocus) {
                    m_FilterEditText.setCompoundDrawables(drableButtom, null, null, null);
                } else {
                    m_FilterEditText.setCompoundDrawables(drableButtom2, null, null, null);
                }
            }
        });
        m_asb.setOnTouchBarListener(new ScrollBarListener());
        m_FilterEditText.addTextChangedListener(new TextWatcher() {    //输入监听
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Whitespace-only input counts as empty: the full list comes back and the letter
                // bar is shown again. Any other input filters the list and hides the bar.
                if (!"".equals(s.toString().trim())) {
                    filterContacts(s.toString().trim());
                    m_asb.setVisibility(View.GONE);
                    isSearch = true;
                } else {
                    m_asb.setVisibility(View.VISIBLE);
                    m_listadapter.updateListView(persons);
                    isSearch = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            HideKeyBoardUtil.HideKeyboard(v);
            finish();
        } else if (v == ll_company) {
            Intent intent = new Intent();
            intent.putExtra("strComapany", "");
            intent.putExtra("code", code);
            intent.putExtra("name", tv_company.getText().toString());
            setResult(Values.COMPANY_RESULT_CODE, intent);
            finish();
        }
    }

    // AlphabetScrollBar Listener
    private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
        @Override
        public void onTouch(String letter) {
            // Linear scan for the first company whose pinyin starts with the touched letter,
            // ignoring case. For example, with pinyin "anhui", "beijing", "beihai", touching "B"
            // selects row 1. If no company matches, the selection stays where it was.
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).PY.substring(0, 1).compareToIgnoreCase(letter) == 0) {
                    m_contactslist.setSelection(i);
                    break;
                }
            }
        }
    }

    // filter the companies by name, pinyin or first letters
    private void filterContacts(String filterStr) {
        // Each pass starts from the full persons list, not from the previous result, so deleting
        // characters widens the match again.
        filterpersons = new ArrayList<Persons>();
        for (int i = 0; i < persons.size(); i++) {
            // Case-insensitive substring match on Number, full pinyin and first-letter spelling,
            // plus a case-sensitive match on Name. For example, "bj" matches a row whose
            // first-letter spelling contains "BJ".
            if (isStrInString(persons.get(i).Number, filterStr) || isStrInString(persons.get(i).PY, filterStr) || persons.get(i).Name.contains(filterStr) || isStrInString(persons.get(i).FisrtSpell, filterStr)) {
                Persons filterperson = new Persons();
                filterperson.Name = persons.get(i).Name;
                filterperson.PY = persons.get(i).PY;
                filterperson.Number = persons.get(i).Number;
                filterperson.FisrtSpell = persons.get(i).FisrtSpell;
                filterperson.ComapanyUrl = persons.get(i).ComapanyUrl;
                filterperson.objId = persons.get(i).objId;
                filterpersons.add(filterperson);
            }
        }
        // The empty-text view is attached only when a filter finds nothing, and it stays attached
        // afterwards.
        if (filterpersons.isEmpty())
            m_contactslist.setEmptyView(m_listEmptyText);
        m_listadapter.updateListView(filterpersons);
    }

    /**
     * Case-insensitive containment test done by upper-casing both sides; an empty smallStr always
     * matches, since indexOf returns 0 for it.
     */
    public boolean isStrInString(String bigStr, String smallStr) {
        if (bigStr.toUpperCase().indexOf(smallStr.toUpperCase()) > -1)
            return true;
        else
            return false;
    }

    /**
     * One list row: Name holds the company's sn, Number its name, PY and FisrtSpell the pinyin
     * forms of sn, ComapanyUrl the logo and objId the object id. index is the row's position
     * before sorting.
     */
    public static class Persons {
        public String Name;
        public String Number, PY, FisrtSpell, ComapanyUrl, objId;
        public int index;
    }

    private void backToRegist() {
        Bundle bundle = new Bundle();
        bundle.putString("strSelectCompany", strSelectCompany);
        setResult(1001, getIntent().putExtras(bundle));
        finish();
    }

    /**
     * A non-blank type is parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException before anything is shown.
     */
    private void getComponyData(String type) {
        if (type != null && !"".equals(type.trim())) {
            companysList = cCompanyDBHelper.getInstance(CompanySelectActivity.this).getCompanysByType(Integer.valueOf(type));
        } else {
            companysList = cCompanyDBHelper.getInstance(CompanySelectActivity.this).loadAll();
        }
        // Rows are appended to persons without clearing it first, so this load is expected to run
        // once per screen.
        for (int i = 0; i < companysList.size(); i++) {
            Persons person = new Persons();
            person.Name = companysList.get(i).getSn();
            person.Number = companysList.get(i).getName();
            person.PY = PinyinUtils.getPingYin(companysList.get(i).getSn());
            person.FisrtSpell = PinyinUtils.getFirstSpell(companysList.get(i).getSn());
            person.ComapanyUrl = companysList.get(i).getLogo();
            person.index = i;
            person.objId = companysList.get(i).getObjectId();
            persons.add(person);
        }
        // Sorting by pinyin gives the alphabetical order that the letter headers and the
        // scroll-bar jump both rely on.
        Collections.sort(persons, new ComparatorPY());
        m_listadapter.updateListView(persons);
    }

    // 按拼音排序后的公司列表
    public class ListAdapter extends BaseAdapter {
        private ArrayList<Persons> rows;
        private LayoutInflater m_inflater;
        private Context context;

        public ListAdapter(Context context, ArrayList<Persons> persons) {
            m_inflater = LayoutInflater.from(context);
            this.rows = persons;
            this.context = context;
        }

        /**
         * Keeps the passed list by reference, so later changes to that list show up on the next
         * redraw.
         */
        public void updateListView(ArrayList<Persons> persons) {
            this.rows = persons;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            convertView = m_inflater.inflate(R.layout.adapter_regist_company_list_item, null);
            name_tv = (TextView) convertView.findViewById(R.id.contacts_name);
            name_tv.setText(rows.get(position).Name);
            TextView number = (TextView) convertView.findViewById(R.id.contacts_number);
            number.setText(rows.get(position).Number);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.contacts_image);
            // Glide loads the logo URL into the row image and falls back to a fixed icon if the
            // load fails.
            Glide.with(CompanySelectActivity.this)
                    .load(rows.get(position).ComapanyUrl)
                    .error(R.drawable.icon_jinrong)
                    .crossFade()
                    .into(imageView);
            TextView letterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
            letterTag.setTextColor(Color.parseColor("#000000"));
            letterTag.getPaint().setFakeBoldText(true); // 字体加粗
            // A letter header is shown on the first row, and on any row whose pinyin initial
            // differs from the row above. For example, "anhui", "aomen", "beijing" show headers A,
            // none, B. In a filtered list, neighbours are compared within the filtered rows.
            String firstLetter = rows.get(position).PY.substring(0, 1).toUpperCase();
            if (position == 0) {  //第一个为字的设置字母索引可见，不是的设置不可见
                letterTag.setVisibility(View.VISIBLE);
                letterTag.setText(firstLetter);
            } else {
                String firstLetterPre = rows.get(position - 1).PY.substring(0, 1).toUpperCase();
                if (firstLetter.equals(firstLetterPre)) {
                    letterTag.setVisibility(View.GONE);
                } else {
                    letterTag.setVisibility(View.VISIBLE);
                    letterTag.setText(firstLetter);
                }
            }
            return convertView;
        }
    }

    // comparator of pinyin
    public class ComparatorPY implements Comparator<Persons> {

        @Override
        public int compare(Persons lhs, Persons rhs) {
            // Case-insensitive comparison of full pinyin strings, so "Beijing" and "beijing" sort
            // as equal.
            return lhs.PY.compareToIgnoreCase(rhs.PY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics session tracking needs onResume and onPause calls in pairs.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    boolean flagIsConnect = true;
}
