/*
 * Shows a pullable list of phone numbers returned by the getMobileNumbers cloud function for a
 * chosen province and city, lets the user tick rows, and writes the ticked numbers into the device
 * contacts. onCreate asks for contact-read permission and starts CheckMobileNoService, then wires
 * the views and loads the first page. Selection lives in shared state that must stay in step:
 * listData holds the rows, cbMap maps row position to checkbox state, choiceDataList holds the
 * picked Fans objects, and checkCount counts them. Adding first asks the requestWXFriendPermission
 * function for quota, then inserts contacts on a worker thread that reports progress and
 * completion to clearHandler on the main thread, while the city popup reports its pick through
 * handler.
 */
package galmeto.imzhimai.com.zhimai.addfans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.addfans.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.addfans.bean.Contact;
import galmeto.imzhimai.com.zhimai.addfans.bean.Fans;
import galmeto.imzhimai.com.zhimai.addfans.manage.ContactsManager;
import galmeto.imzhimai.com.zhimai.addfans.view.CircleProgressView;
import galmeto.imzhimai.com.zhimai.addfans.view.CircularImage;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.CitySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.service.CheckMobileNoService;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;

public class AddFans extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, used as the context for toasts, inflation and Glide.
     */
    private Context ctx = AddFans.this;
    private List list = new ArrayList();
    private MyAdapter adapter;
    private PullToRefreshView refreshView;
    private LinearLayout btnAdd, btnClear, ll_choce_city;
    private TextView fanscount, tv_clearCount, tv_select_ct;
    private ListView mlistview;
    /**
     * Rows currently shown. A refresh replaces this reference with a new list and a load-more
     * appends to it, and MyAdapter reads positions from it directly.
     */
    private List listData = new ArrayList();
    /**
     * Fans objects the user has ticked. Its size is the quota asked of the server and the loop
     * bound when contacts are inserted.
     */
    private List choiceDataList = new ArrayList();
    /**
     * Checkbox state keyed by list position. getView unboxes cbMap.get(position), so each shown
     * position needs an entry.
     */
    private Map<Integer, Boolean> cbMap = new HashMap<Integer, Boolean>();
    /**
     * checkCount is the ticked count shown on the add button; clearCount sums the contacts added
     * since the last clear, for the clear button label.
     */
    private int checkCount = 0, clearCount = 0;
    private ContactsManager cm;
    private CitySelectPopupWindow popupWindow;
    private Resources resource;
    /**
     * The default 全国 (whole country) means no province filter, so getData leaves the province
     * parameter out.
     */
    private String provinceSelect = "全国";  //选择的城市
    /**
     * An empty city, like 不限 (no limit), means no city filter.
     */
    private String citySelect = "";
    private static String provinceSelectAndcitySelect = "";
    private String[] province = null;
    private String[][] city = null;
    /**
     * TAG_REFRESH replaces the list and ticks every row; TAG_MORE appends unticked rows.
     */
    private int TAG_REFRESH = 1, TAG_MORE = 2;// 记录加载标识
    /**
     * Message codes handled by clearHandler, sent from the add and clear worker threads.
     */
    private final int CLEAR_SUCESS = 1;
    private final int CLEAR_FAIL = 0;
    private final int CLEAR_NO_DATA = 2;
    private final int ADD_SUCESS = 3;
    private final int PROGRESS_RESULT = 4;
    /**
     * Request code matched in onRequestPermissionsResult to start the service once reading
     * contacts is granted.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * The ring-progress dialog built by showProgressdialog and dismissed on ADD_SUCESS.
     */
    private Dialog dialog;
    private CircleProgressView mProgress;
    /**
     * Number of contacts inserted in the current add run; reset to 0 on ADD_SUCESS so the next run
     * starts its ring at zero.
     */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fans);
        // The status bar is made translucent only from KitKat on, then tinted with the main color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Runtime permissions exist only from Marshmallow on. Below that the install-time grant
        // applies and the service starts at once; when a request is made, the service is started
        // from onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Intent intent = new Intent(AddFans.this, CheckMobileNoService.class);
                startService(intent);
            }
        }else{
            Intent intent = new Intent(AddFans.this, CheckMobileNoService.class);
            startService(intent);
        }
        // cm must exist before any click can reach onClick; initView must run before setView,
        // which uses the views it finds, and both before getData, which needs the adapter.
        cm = new ContactsManager(getContentResolver());
        initView();
        setView();
        // First load uses the default nationwide filter and replaces the list, ticking every row.
        getData(provinceSelect, citySelect, TAG_REFRESH);
    }

    /**
     * Finds the views and routes the add, clear and city buttons to onClick.
     */
    private void initView() {
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        mlistview = (ListView) findViewById(R.id.fans_listview);
        btnAdd = (LinearLayout) findViewById(R.id.btn_addnow);
        btnClear = (LinearLayout) findViewById(R.id.btn_clear);
        fanscount = (TextView) findViewById(R.id.tv_fanscount);
        tv_clearCount = (TextView) findViewById(R.id.tv_clear_data);
        ll_choce_city = (LinearLayout) findViewById(R.id.ll_choice_city);
        tv_select_ct = (TextView) findViewById(R.id.tv_select_city);

        btnAdd.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        ll_choce_city.setOnClickListener(this);
    }

    /**
     * Binds the adapter to listData and wires scrolling and pull refresh. A header pull reloads
     * with TAG_REFRESH and a footer pull appends with TAG_MORE, both using the current province
     * and city.
     */
    private void setView() {
        adapter = new MyAdapter();
        adapter.setItems(listData);
        mlistview.setAdapter(adapter);
        mlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only when scrolling has stopped and the last row is visible is the footer
                // refresh state started, so reaching the bottom works like a footer pull.
                if (i == SCROLL_STATE_IDLE
                        && mlistview.getLastVisiblePosition() == mlistview
                        .getCount() - 1) {// 滑到底部后自动加载，判断listview
                    refreshView.footerRefreshing();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Ticking is handled by the click listener MyAdapter.getView sets on each row view, not by
        // this list-level listener.
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(ctx, "item click", Toast.LENGTH_SHORT).show();
            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getData(provinceSelect, citySelect, TAG_REFRESH);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getData(provinceSelect, citySelect, TAG_MORE);
            }
        });
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.fans_guize).setOnClickListener(this);
    }

    /**
     * Loads numbers for the given region. The spinner is cancelled when the call returns.
     */
    public void getData(final String province, final String city, final int tag) {
        // Empty strings and the sentinels 全国 and 不限 leave their key out, so province 全国 with city
        // empty sends an empty map. province and city are compared with equals first, so neither
        // may be null.
        showProgressDialog();
        Map<String, Object> parameters = new HashMap<String, Object>();
        if(!province.equals("全国")&&!"".equals(province)){
            parameters.put("province", province);
        }
        if(!city.equals("不限")&&!"".equals(city)){
            parameters.put("city", city);
        }
        AVCloud.callFunctionInBackground("getMobileNumbers",
                parameters, new FunctionCallback() {
                    @Override
                    public void done(Object object, AVException e) {
                        // Both branches cancel the spinner, so it closes whether the call succeeds
                        // or fails.
                        if (e == null) {
                            cancelProgressDialog();
                            try {
                                Gson gson = new Gson();
                                // The cloud result arrives as an untyped object, so it is
                                // serialised back to JSON and parsed into a typed List<Fans>.
                                String str = gson.toJson(object);
                                // Appended rows get false entries in cbMap and are not added to
                                // choiceDataList, so they start unticked and checkCount is
                                // unchanged.
                                if (tag == TAG_MORE) {
                                    List<Fans> mlist = gson.fromJson(str, new TypeToken<List<Fans>>() {
                                    }.getType());
                                    int dataSize = listData.size() + mlist.size();
                                    for (int i = 0; i < dataSize; i++) {
                                        cbMap.put(listData.size() + i, false);
                                    }
                                    listData.addAll(mlist);
                                } else {
                                    choiceDataList.clear();
                                    listData = gson.fromJson(str, new TypeToken<List<Fans>>() {
                                    }.getType());
                                    cbMap.clear();
                                    checkCount = listData.size();
                                    for (int i = 0; i < listData.size(); i++) {
                                        cbMap.put(i, true);
                                        choiceDataList.add(listData.get(i));
                                    }
                                }
                                // setItems is needed because a refresh swaps the listData
                                // reference that the adapter was given.
                                adapter.setItems(listData);
                                adapter.notifyDataSetChanged();
                                // Only a refresh scrolls back to the top; a load-more keeps the
                                // current position.
                                if (tag == TAG_REFRESH) {
                                    mlistview.setSelection(0);
                                }
                                fanscount.setText("立即加粉(" + checkCount + ")");
                            } catch (Exception e1) {
                                e1.printStackTrace();

                            }
                        } else {
                            cancelProgressDialog();
                            // Failure shows the cloud error message in braces and leaves the list
                            // unchanged.
                            Toast.makeText(ctx, "异常{" + e.getMessage() + "}",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // These run as soon as the request is queued rather than inside the callback, so the pull
        // header and footer close while data is still loading.
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
    }

    private void choceAll() {

    }

    private void notChoce() {

    }

    @Override
    public void onClick(View view) {
        // Dispatches the back, rules, city, add and clear buttons by view id.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.fans_guize:
                // The rules page URL comes from the AVAnalytics online config key wxjyFaqUrl and
                // is passed as the url extra.
                Intent intent = new Intent(AddFans.this,
                        ActivityMyWebViewForShareZhuShou.class);
                //加粉规则
                String url = AVAnalytics.getConfigParams(ctx, "wxjyFaqUrl");
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.ll_choice_city:
                // initData runs on each open. The popup receives handler, so its pick comes back
                // as SELECT_CITY_RESULT, and the current province and city are passed in to
                // preselect them.
                initData();
                popupWindow = new CitySelectPopupWindow(AddFans.this, handler, provinceSelect, citySelect);
                popupWindow.showAtLocation((View) findViewById(R.id.fans_rootview),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_addnow:
                // Adding needs WRITE_CONTACTS. With nothing ticked it only toasts; otherwise it
                // shows the spinner and asks the server for as many slots as there are ticked
                // rows, and insertion starts from that callback.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    if (choiceDataList.size() == 0) {
                        Toast.makeText(ctx, "请选择添加的人", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            showProgressDialog();
                            getFriendUserCount(choiceDataList.size());
                        } catch (Exception e) {
                            Log.e("addfans add", "" + e.getMessage());
                            cancelProgressDialog();
                        }
                    }
                }else{
                    Toast.makeText(ctx, "请设置联系人权限", Toast.LENGTH_SHORT).show();
                    // The system prompt is requested only when no rationale should be shown;
                    // request code 10 is not one that onRequestPermissionsResult acts on, so a
                    // grant here starts nothing by itself.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)){
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS},10);
                    }
                }
                break;
            case R.id.btn_clear:
                // Deletion runs on a worker thread and reports through clearHandler, which
                // re-enables the clear button; the button is made unclickable meanwhile so a
                // second tap cannot start another deletion.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    showProgressDialog();
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                cm.deleteContact();
                                clearHandler.sendEmptyMessage(CLEAR_SUCESS);
                            }
                        }).start();
                        btnClear.setClickable(false);
                    } catch (Exception e) {
                        Log.e("addfans delete", "" + e.getMessage());
                        clearHandler.sendEmptyMessage(CLEAR_FAIL);
                    }
                }else{
                    Toast.makeText(ctx, "请设置联系人权限", Toast.LENGTH_SHORT).show();
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)){
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS},10);
                    }
                }
                break;
        }
    }

    /**
     * 向服务器请求加粉名额，成功后开始加粉
     */
    private void getFriendUserCount(int count) {
        Map<String, Integer> parameters = new HashMap<String, Integer>();
        parameters.put("count", count);
        AVCloud.callFunctionInBackground("requestWXFriendPermission",
                parameters, new FunctionCallback() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null) {
                            try {
                                // A successful result is read as a map whose message entry becomes
                                // the text of the success dialog after insertion.
                                HashMap<String, String> map = (HashMap<String, String>) object;
                                final String msg = map.get("message");

                                // The plain spinner is swapped for the ring dialog before the
                                // worker starts, so mProgress exists when the first
                                // PROGRESS_RESULT arrives.
                                cancelProgressDialog();
                                showProgressdialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addFansNow(msg);
                                    }
                                }).start();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // On failure the exception message is parsed as JSON into ErrorObj.
                            // VIP users get a close-only dialog (tag 3), others get a button to
                            // the VIP centre (tag 4); if parsing throws, no dialog appears and
                            // only the spinner is cancelled.
                            try {
                                Gson gson = new Gson();
                                ErrorObj errorObj = gson.fromJson(e.getMessage(), ErrorObj.class);
                                if (AVUser.getCurrentUser().getBoolean("vip")) {
                                    showDialog("加粉名额不够", errorObj.getError(), "关闭", "", 3);
                                } else {
                                    showDialog("加粉名额不够", errorObj.getError(), "再看看", "去开通会员", 4);
                                }
                            } catch (Exception e1) {

                            }
                            cancelProgressDialog();
                        }
                    }
                });
    }

    //加粉
    private void addFansNow(String msg) {
        // Runs on a worker thread. Each picked Fans becomes a Contact whose number is the phone,
        // name is zm plus the phone and email is the fixed marker address, so added entries share
        // a recognisable pattern. One PROGRESS_RESULT per contact drives the ring, e.g. 4 picks
        // give 25, 50, 75, 100.
        for (int i = 0; i < choiceDataList.size(); i++) {
            Fans fans = (Fans) choiceDataList.get(i);
            Contact contact = new Contact();
            contact.setNumber(fans.getPhone());
            contact.setName("zm" + fans.getPhone());
            contact.setEmail("marker@fans.example");
            cm.addContact(contact);
            clearHandler.sendEmptyMessage(PROGRESS_RESULT);
        }
        // Sent after the loop, so the success dialog appears only once every contact has been
        // handed to addContact; obj carries the server message.
        clearHandler.sendMessage(clearHandler.obtainMessage(ADD_SUCESS, msg));
    }

    //清除粉丝
    private void clearFans() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Contact> deleteList = cm.getAllContacts();
                if (deleteList.size() == 0) {
                    clearHandler.sendEmptyMessage(CLEAR_NO_DATA);
                } else {
                    for (int i = 0; i < deleteList.size(); i++) {
                        if ("marker@fans.example".equals(deleteList.get(i).getEmail())) {
                            cm.deleteContact(deleteList.get(i));
                        }
                        if (deleteList.get(i).getName() != null) {
                            if (("zm" + deleteList.get(i).getName()).equals(deleteList.get(i).getName())) {
                                cm.deleteContact(deleteList.get(i));
                            }
                        }

                    }
                    clearHandler.sendEmptyMessage(CLEAR_SUCESS);
                }
            }
        }).start();
    }

    /**
     * 初始化省份city数据
     */
    private void initData() {
        resource = this.getResources();
        province = resource.getStringArray(R.array.province_item);
        city = new String[][]{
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

    /**
     * Renders one row per Fans in listData and, on each tap, keeps the row checkbox, cbMap,
     * choiceDataList, checkCount and the button label in step.
     */
    class MyAdapter extends BaseListAdapter<Fans> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row view carries its ViewHolder in its tag, so the child lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.fans_item, null);
                convertView.setFocusable(false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.img = (CircularImage) convertView.findViewById(R.id.fans_img);
                holder.cb = (CheckBox) convertView.findViewById(R.id.fans_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // Reads listData directly rather than the adapter's items; they are the same list
                // once setItems has run after each load.
                Fans fans = (Fans) listData.get(position);
                holder.tvName.setText(fans.getPhone());
                // A null city is stored as an empty string, so the description does not show the
                // text null after the province.
                if (fans.getCity() == null) {
                    fans.setCity("");
                }
                holder.tvDesc.setText(fans.getProvince() + fans.getCity());
                // The avatar is loaded with a cross-fade and falls back to the default icon on
                // error; an empty avatar uses the icon directly.
                if (!TextUtils.isEmpty(fans.getAvatar())) {
                    Glide.with(ctx).load(fans.getAvatar()).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.img);
                } else {
                    holder.img.setImageResource(R.drawable.fragment_people_back_list_icon);
                }
                final ViewHolder holder1 = holder;
                // The listener is set on the row view and captures this position, so a recycled
                // view gets a fresh listener bound to its new row.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Unticking always succeeds. Ticking stops at 100: with checkCount at 100,
                        // a tap on an unticked row only toasts and returns, leaving all state
                        // unchanged.
                        if (cbMap.get(position)) {
                            cbMap.put(position, false);
                            checkCount--;
                            holder1.cb.setChecked(false);
                        } else {
                            if (checkCount == 100) {
                                Toast.makeText(ctx, "最多只能选择100人", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                cbMap.put(position, true);
                                checkCount++;
                                holder1.cb.setChecked(true);
                            }
                        }
                        // choiceDataList is toggled by membership, using Fans equality, rather
                        // than by the new checkbox state.
                        if (choiceDataList.contains(listData.get(position))) {
                            choiceDataList.remove(listData.get(position));
                        } else {
                            choiceDataList.add(listData.get(position));
                        }
                        fanscount.setText("立即加粉(" + checkCount + ")");
                    }
                });
                // Set on every bind because a recycled view still shows the previous row's
                // checkbox state.
                holder.cb.setChecked(cbMap.get(position));
            }
            return convertView;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CLEAR_FAIL) {
                Toast.makeText(ctx, "清除失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == CLEAR_SUCESS) {
                // A finished clear resets the added-contacts counter and its label to 0.
                Toast.makeText(ctx, "清除成功", Toast.LENGTH_SHORT).show();
                tv_clearCount.setText("清除数据(0)");
                clearCount = 0;
            } else if (msg.what == CLEAR_NO_DATA) {
                Toast.makeText(ctx, "已清除", Toast.LENGTH_SHORT).show();
                tv_clearCount.setText("清除数据(0)");
            } else if (msg.what == ADD_SUCESS) {
                // Tag 1 for VIP users and 2 otherwise; showDialog treats both the same. clearCount
                // grows by checkCount, e.g. adding 20 and then 15 labels the clear button 20 and
                // then 35.
                if (AVUser.getCurrentUser().getBoolean("vip")) {
                    showDialog("加粉成功", msg.obj.toString(), "继续加粉", "打开微信", 1);
                } else {
                    showDialog("加粉成功", msg.obj.toString(), "继续加粉", "打开微信", 2);
                }
                clearCount += checkCount;
                tv_clearCount.setText("清除数据(" + clearCount + ")");
                // Resetting progress and dismissing the ring dialog lets the next add run start
                // from zero with a new dialog.
                progress = 0;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (msg.what == PROGRESS_RESULT) {
                // progress counts inserted contacts. The ring shows their share of
                // choiceDataList.size(), so the last insert reaches 100.
                // The list is never empty here, because adding only starts when choiceDataList has
                // entries.
                progress++;
                mProgress.setProgress(progress * 100 / choiceDataList.size());
            }
            cancelProgressDialog();
            btnClear.setClickable(true);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Values.SELECT_CITY_RESULT) {
                String[] results = (String[]) msg.obj;
                Log.e("------", results[0] + results[1]);
                // With city 不限 only the province is shown; otherwise both are joined. The new pick
                // then reloads the list from scratch.
                if (results[1].equals("不限")) {
                    tv_select_ct.setText("" + results[0]);
                } else {
                    tv_select_ct.setText(results[0] + results[1]);
                }
                provinceSelect = results[0];
                citySelect = results[1];
                getData(provinceSelect, citySelect, TAG_REFRESH);
            }
        }
    };

    /**
     * 显示消息提示对话框
     */
    public void showDialog(String title, String msg, String cancelBtnTxt, String sureBtnTxt, final int tag) {

        // tag selects the button actions: 1 and 2 follow a successful add, where right opens the
        // com.tencent.mm app if installed and left reloads the list; 3 has no button action beyond
        // closing; 4 sends the right button to VipCenterActivity.
        MyCustomDialog dialog = new MyCustomDialog(this, R.style.MyDialog,
                msg, cancelBtnTxt, sureBtnTxt, title,
                new MyCustomDialog.DialogClickListener() {

                    @Override
                    public void onRightBtnClick(Dialog d) {
                        d.dismiss();
                        //加粉成功打开微信
                        if (tag == 1 || tag == 2) {
                            if (isWeixinAvilible()) {
                                openWinX();
                            } else {
                                Toast.makeText(ctx, "请先安装微信", Toast.LENGTH_SHORT).show();
                            }
                        }
                        //充值提示，去会员中心
                        if (tag == 4) {
                            Intent intent = new Intent(ctx, VipCenterActivity.class);
                            intent.putExtra("url", "www.baidu.com");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onLeftBtnClick(Dialog d) {
                        d.dismiss();
                        //继续加粉，刷新列表
                        if (tag == 1 || tag == 2) {
                            // The refresh empties and refills the checkbox map for the new rows.
                            getData(provinceSelect, citySelect, TAG_REFRESH);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 验证是否安装微信
     */
    public boolean isWeixinAvilible() {
        // Scans the installed packages for com.tencent.mm and returns true on the first match; a
        // null list or no match gives false.
        final PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> pinfo = packageManager
                .getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openWinX() {
        // Starts the launcher activity of com.tencent.mm by explicit component in a new task; it
        // is reached only after isWeixinAvilible returns true.
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the contacts-read request from onCreate is acted on: a grant starts
        // CheckMobileNoService, a denial or empty result toasts that adding fans will not work.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(AddFans.this, CheckMobileNoService.class);
                startService(intent);
            } else {
                Toast.makeText(ctx, "访问通讯录被拒绝，直脉将不能为您加粉！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds one row's child views, stored in the row's tag by MyAdapter.getView.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvDesc;
        CircularImage img;
        CheckBox cb;
    }

    public void showProgressdialog() {
        // Builds a new non-cancellable dialog around the ring view at 0 and stores it in dialog
        // and mProgress for clearHandler to advance and dismiss. It differs from
        // showProgressDialog, the spinner used around the cloud calls.
        dialog = new Dialog(ctx, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.myprogressbar, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        mProgress = (CircleProgressView) dialog.findViewById(R.id.circleProgressbar);
        mProgress.setProgress(0);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics is told of resume here and of pause in onPause, so each visit to this screen
        // is reported as a pair.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    /**
     * Gson target for the cloud error JSON, which carries code and error fields; only error is
     * read, as the dialog text.
     */
    class ErrorObj {
        private int code;
        private String error;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
