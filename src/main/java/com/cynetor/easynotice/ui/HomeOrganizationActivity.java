/*
 * Shows one organization unit as a drill-down screen: a breadcrumb of the units visited, the child
 * units fetched from the server, and the unit's members, with admin controls shown only when the
 * screen is opened in manage mode. The unit arrives as the "parameter" extra and becomes
 * currentOrganization. Its auth flag (1 in manage mode, 0 otherwise) decides which controls are
 * visible and is sent as adminAuth on list requests. Tapping a breadcrumb entry, or deleting a
 * unit, sends an app-internal broadcast; this screen's own receiver handles it by swapping
 * currentOrganization, trimming navStack and reloading. loadOrganizations always chains into
 * loadMembers, which dismisses the shared loading dialog, and parent-unit changes end in a POST to
 * orgJoinOrg.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationAdapter;
import com.cynetor.easynotice.adapter.OrganizationMemberAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.QrCode;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.MyListView;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织机构页面：显示下级单位和成员
 */
public class HomeOrganizationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "needJudgeLeaderMode" intent extra on every onCreate; public and static, so
     * other code sees the value of the most recently created instance.
     */
    public static boolean needJudgeLeaderMode = false;
    public static boolean isPendingReload = false;
    /**
     * Points at the live instance between onCreate and onDestroy so other code can reach it; it is
     * null again once the screen is destroyed.
     */
    public static Activity currentActivity = null;
    /**
     * Request codes for startActivityForResult; they must stay distinct because onActivityResult
     * switches on the code alone.
     */
    private static final int REQUEST_ADD_DEPARTMENT = 1;
    private static final int REQUEST_EDIT_DEPARTMENT = 2;
    private static final int REQUEST_EDIT_ORGANIZATION = 3;
    private static final int REQUEST_SELECT_ORGANIZATION = 5;
    private static final int REQUEST_SELECT_PARENT = 6;
    private static final int REQUEST_DELETE_ORGANIZATION = 7;
    private static final int REQUEST_SCAN_QR = 9;
    public static final int REQUEST_SELECT_MEMBERS = 4;
    public static final int REQUEST_ADD_MEMBER = 8;

    public static final int REQUEST_PICK_CONTACT = 111;
    public static final int REQUEST_PICK_PHOTO = 112;
    public static final int REQUEST_PICK_FILE = 113;


    private static final String TAG = HomeOrganizationActivity.class.getName();
    MyListView listview;
    TextView parentOrgNameView;
    TextView tipTextView;
    TitlePopupWindow actionMenu;

    /**
     * Full child-unit list from the last successful getorglist reply; the parser replaces this
     * list object on each successful non-empty reply.
     */
    List<Organization> organizations = new ArrayList<Organization>();
    /**
     * Subset shown when filterOrg is set: only units whose code passes StringUtils.isValidCode.
     */
    List<Organization> filteredOrganizations = new ArrayList<Organization>();
    Organization currentOrganization;
    OrganizationAdapter organizationAdapter;
    private MyListView memberListView = null;
    /**
     * Sent as pageNum on member requests; nothing in this class moves it from 1, and isPaged is
     * sent as 0 alongside it.
     */
    private int pageNum = 1;
    OrganizationMemberAdapter memberAdapter;
    /**
     * Same list object handed to memberAdapter in initMemberList; loadMembers clears and refills
     * it in place, so the adapter keeps seeing the current contents without being rebuilt.
     */
    List<UserOrganization> members = new ArrayList<UserOrganization>();
    LinearLayout navLayout;
    ScrollView scrollView;
    LinearLayout operationLayout;
    LinearLayout parentOrgLayout;
    EditText searchInput;
    /**
     * Breadcrumb path from the first opened unit to the current one; an entry's index here is the
     * "type" its breadcrumb broadcast carries.
     */
    public List<Organization> navStack = new ArrayList<Organization>();
    BroadcastReceiver navReceiver;
    /**
     * Index in navStack to trim back to, taken from the last nav broadcast; -1 means push
     * currentOrganization instead. Static, so onCreate resets it.
     */
    public static int navType = -1;
    private TextView delDepartmentView;
    private View editDeptLine;

    /**
     * Choices for the change-parent dialog: index 0 opens the unit search screen, index 1 opens
     * the QR scanner.
     */
    final String[] items = new String[]{"按搜索", "扫一扫"};
    /**
     * Last checked choice in that dialog; being a field, it survives between openings, so the
     * dialog reopens with the same item selected.
     */
    int posi = 0;
    /**
     * Manage mode from the launching intent; onCreate, the nav receiver and reloadOrganizationById
     * copy it into auth as 1 or 0. Static, so the most recently created instance sets it for all.
     */
    static boolean isManage = false;
    /**
     * When true, the edit-department entry stays visible even at the root of navStack.
     */
    private boolean isDeptComeIn;

    /**
     * Shown by loadOrganizations and dismissed by loadMembers' callbacks, so one dialog spans the
     * whole two-request chain.
     */
    private LoadingDialogHelper loadingDialog = new LoadingDialogHelper();

    /**
     * When true, child units are filtered to those with a valid code before they reach the
     * adapter.
     */
    private boolean filterOrg = false;

    /**
     * Entry point: reads the unit and mode flags from the intent, builds the views, starts the
     * first load and registers the nav receiver.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home_organization);
        currentActivity = this;
        DemoApplication.currentOrganization = null;
        // Required extra: the unit to show. A null here fails at setAuth just below.
        currentOrganization = (Organization) getIntent().getSerializableExtra("parameter");
        isDeptComeIn = getIntent().getBooleanExtra("isDeptComeIn", false);
        isManage = getIntent().getBooleanExtra("isManage", false);
        filterOrg = getIntent().getBooleanExtra("filterOrg", false);
        needJudgeLeaderMode = getIntent().getBooleanExtra("needJudgeLeaderMode", false);
        // Auth 1 turns on the admin controls and makes requests send adminAuth=1; auth 0 hides the
        // controls and sends 0.
        if (!isManage) {
            currentOrganization.setAuth(0);
        } else {
            currentOrganization.setAuth(1);
        }
        // Clears a value left over from an earlier instance, so refreshNavigation pushes this unit
        // as the first breadcrumb instead of trimming.
        navType = -1;
        // Order matters: initTitleBar finds navLayout and the list views, bindClickListeners finds
        // the department views, and initMemberList builds memberAdapter, all before
        // refreshNavigation and loadOrganizations touch them.
        initTitleBar();
        bindClickListeners();
        initMemberList();
        refreshNavigation();
        loadOrganizations();
        refreshOperationViews();
        // Created after loadOrganizations starts; the request completes asynchronously, so its
        // callback runs after onCreate has set the adapter.
        organizationAdapter = new OrganizationAdapter(this);
        listview.setAdapter(organizationAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_orgzniztion_nav_changed");
        // Handles breadcrumb taps and post-delete navigation. The broadcast carries the target
        // unit and its navStack index as "type"; refreshNavigation uses that index to drop the
        // deeper entries before reloading.
        navReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                currentOrganization = (Organization) intent.getSerializableExtra("parameter");
                LogUtils.log("notice", "点击机构名称==" + currentOrganization.getName());
                if (!isManage) {
                    currentOrganization.setAuth(0);
                } else {
                    currentOrganization.setAuth(1);
                }
                navType = intent.getIntExtra("type", -1);
                refreshNavigation();
                loadOrganizations();
                refreshOperationViews();
            }
        };
        // Android 13 (API 33) and later take an export flag; RECEIVER_NOT_EXPORTED limits delivery
        // to this app, matching the setPackage calls on the sending side.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(navReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(navReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 根据权限刷新界面显示
     */
    void refreshOperationViews() {
        // Hidden first, so a non-admin view never shows the parent-unit row.
        parentOrgLayout.setVisibility(View.GONE);
        if (currentOrganization.getAuth() == 1) {
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            // The parent row stays hidden when a parent exists and either code is empty or both
            // codes match. Example: parent code "A1" with own code "B2" shows the row; both "A1"
            // hides it. With no parent, the row shows.
            if (currentOrganization.getParent() != null
                    && (!StringUtils.isNotEmpty(currentOrganization.getParent().getOrgCode())
                    || !StringUtils.isNotEmpty(currentOrganization.getOrgCode())
                    || currentOrganization.getParent().getOrgCode().equals(currentOrganization.getOrgCode()))) {
                parentOrgLayout.setVisibility(View.GONE);
            } else {
                parentOrgLayout.setVisibility(View.VISIBLE);
            }
        } else {
            titleBar.getRightLayout().setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen reloads the child units and, through loadMembers, the
        // members.
        loadOrganizations();
    }

    /**
     * Rebuilds the breadcrumb row from navStack and sets the visibility of the department-edit
     * entry; each name tap broadcasts that entry's unit and index.
     */
    private void refreshNavigation() {
        navLayout.removeAllViews();
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: with stack [A, B, C], a tap on A broadcasts type 0, so the loop removes indices
        // 2 and 1 and leaves [A]. A type of -1 appends currentOrganization instead.
        if (navType != -1) {
            // 删除子节点
            for (int index = navStack.size() - 1; navType < index; index--) {
                navStack.remove(index);
            }
        } else {
            navStack.add(currentOrganization);
        }
        if (CollectionUtils.isCollectionNotEmpty(navStack)) {
            // When opened from a department, the edit entry always shows; otherwise it is hidden
            // only at the root, where navStack holds one unit.
            if (isDeptComeIn) {
                editDeptLine.setVisibility(View.VISIBLE);
                delDepartmentView.setVisibility(View.VISIBLE);
            } else {
                if (navStack.size() == 1) { // 说明是第一个
                    delDepartmentView.setVisibility(View.GONE);
                    editDeptLine.setVisibility(View.GONE);
                } else {
                    editDeptLine.setVisibility(View.VISIBLE);
                    delDepartmentView.setVisibility(View.VISIBLE);
                }
            }

            // 刷新导航部分
            for (int index = 0; index < navStack.size(); index++) {
                final Organization org = navStack.get(index);
                View view = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.organiztion_nav_item, null);
                TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                TextView rightView = (TextView) view.findViewById(R.id.tv_right);
                // The trailing marker is hidden on the entry whose id matches the current unit,
                // and shown on every other entry.
                if (org.getId().equals(currentOrganization.getId())) {
                    rightView.setVisibility(View.GONE);
                } else {
                    rightView.setVisibility(View.VISIBLE);
                }
                // The last entry gets the black font color and earlier ones the blue color, so the
                // tappable ancestors stand out.
                if (index == navStack.size() - 1) {
                    nameView.setTextColor(getResources().getColor(R.color.commont_black_font));
                } else {
                    nameView.setTextColor(getResources()
                            .getColor(R.color.login_text_blue_normal));
                }
                nameView.setText(org.getName());
                // Copied into a final local so each listener broadcasts its own entry's index as
                // "type".
                final int i = index;
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("action_orgzniztion_nav_changed");
                        // setPackage keeps the broadcast inside this app, so the not-exported
                        // receiver still gets it.
                        intent.setPackage(getPackageName());
                        intent.putExtra("id", org.getId());
                        intent.putExtra("parameter", org);
                        intent.putExtra("type", i);
                        sendBroadcast(intent);
                    }
                });
                navLayout.addView(view, layoutParams);
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadOrganizations();
    }

    /**
     * Fetches the child units of currentOrganization. From both success and failure it then starts
     * loadMembers, which closes the loading dialog shown here.
     */
    public void loadOrganizations() {
        if (currentOrganization.getParent() != null) {
            titleBar.setTitle(currentOrganization.getName());
        } else {
            titleBar.setTitle(currentOrganization.getName());
        }
        loadingDialog.show(context, null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parentId", currentOrganization.getId() + "");
        params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
        // The timestamp makes each request URL distinct, so a cached reply is never reused.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        params.addQueryStringParameter("adminAuth", currentOrganization.getAuth() == 1 ? "1" : "0");
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Started before parsing, so members still load, and the dialog still closes, even
                // if parsing throws.
                loadMembers();
                try {
                    organizations.clear();
                    filteredOrganizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        // Replaces the list object; the current auth value is handed to the parser
                        // along with the JSON.
                        organizations = Organization.jsonToArray(responseInfo.result, currentOrganization.getAuth());
                        // Either way the adapter is pointed at the displayed list and notified,
                        // and then the list height is recomputed for the new rows.
                        if (filterOrg) {
                            for (int i = 0; i < organizations.size(); i++) {
                                Organization org = organizations.get(i);
                                if (StringUtils.isValidCode(org.getOrgCode())) {
                                    filteredOrganizations.add(org);
                                }
                            }
                            organizationAdapter.setOrganizations(filteredOrganizations);
                            organizationAdapter.notifyDataSetChanged();
                            measureOrganizationList();
                        } else {
                            organizationAdapter.setOrganizations(organizations);
                            organizationAdapter.notifyDataSetChanged();
                            measureOrganizationList();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                // Shows the error to the user, and still loads members so the dialog gets
                // dismissed.
                MessageUtils.showError(context, msg);
                loadMembers();
            }

            @Override
            public void onCancelled() {
                // A cancel skips loadMembers, so the dialog is closed here instead.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sets the list height to the sum of all row heights plus the dividers between rows, so the
     * list shows every row without scrolling itself. Example: three rows of 100 px with a 2 px
     * divider give 300 + 2 × 2 = 304 px.
     */
    private void measureOrganizationList() {
        int totalHeight = 0;
        for (int i = 0; i < organizationAdapter.getCount(); i++) {
            View view = organizationAdapter.getView(i, null, listview);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, which lets each row report its
            // natural height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * (organizationAdapter.getCount() - 1));
        listview.setLayoutParams(params);
    }

    /**
     * Same height calculation for the member list, with one divider counted per member.
     */
    private void measureMemberList() {
        int totalHeight = 0;
        for (int i = 0; i < members.size(); i++) {
            View view = memberAdapter.getView(i, null, memberListView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
            if (i == (members.size() - 1)) {
                totalHeight += view.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = memberListView.getLayoutParams();
        params.height = totalHeight + (memberListView.getDividerHeight() * (members.size()));
        memberListView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Clearing currentActivity leaves no static
        // reference to the finished screen.
        unregisterReceiver(navReceiver);
        currentActivity = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update_parent_org:
                showOperationMenu();
                break;
            case R.id.tv_add_member:
                // The extras configure the member picker; the chosen users come back under
                // REQUEST_ADD_MEMBER.
                startActivityForResult(new Intent(this, ConfirmMemberActivity.class)
                        .putExtra("type", 3)
                        .putExtra("isShowContact", true)
                        .putExtra("addMemberComein", true), REQUEST_ADD_MEMBER);
                break;
            case R.id.tv_add_department:
                // The current unit goes along as "parameter"; the screen is started under
                // REQUEST_ADD_DEPARTMENT.
                Intent intent = new Intent(this, AddDepartmentActivity.class);
                intent.putExtra("parameter", currentOrganization);
                startActivityForResult(intent, REQUEST_ADD_DEPARTMENT);
                break;
            case R.id.tv_del_department:
                Intent intent1 = new Intent(this, EditDeptActivity.class);
                intent1.putExtra("", currentOrganization.getId());
                intent1.putExtra("name", currentOrganization.getName());
                // Opened with startActivity, so nothing from this screen comes back to
                // onActivityResult.
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Beyond the title, this method also looks up views used later (the lists, search box, nav
     * row, and operation and parent rows). It must run before refreshNavigation and
     * loadOrganizations.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.GONE);
        if (currentOrganization != null) {
            titleBar.setTitle(currentOrganization.getName());
        }

        //titleBar右侧图标点击事件  -- 显示弹出菜单
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.showAt(titleBar);
            }
        });
        // The menu is for admins only, following the same auth rule as refreshOperationViews.
        if (currentOrganization.getAuth() != 1) {
            titleBar.getRightLayout().setVisibility(View.GONE);
        } else {
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
        }

        listview = (MyListView) findViewById(R.id.list);
        initPopupMenu();
        searchInput = (EditText) findViewById(R.id.query);
        // Every text change reloads the members, using the typed text as a name filter.
        searchInput.addTextChangedListener(new SearchTextWatcher());
        navLayout = (LinearLayout) findViewById(R.id.ll_organization_nav);
        operationLayout = (LinearLayout) findViewById(R.id.ll_op);
        parentOrgLayout = (LinearLayout) findViewById(R.id.ll_parent_org);
        parentOrgNameView = (TextView) findViewById(R.id.tv_parent_org);
    }

    /**
     * Also stores delDepartmentView and editDeptLine, which refreshNavigation toggles, so it must
     * run before refreshNavigation.
     */
    protected void bindClickListeners() {
        findViewById(R.id.tv_update_parent_org).setOnClickListener(this);
        findViewById(R.id.tv_add_department).setOnClickListener(this);
        delDepartmentView = (TextView) findViewById(R.id.tv_del_department);
        editDeptLine = findViewById(R.id.edit_dept_line);
        delDepartmentView.setOnClickListener(this);
        findViewById(R.id.tv_add_member).setOnClickListener(this);
    }

    /**
     * Field initializers run before onCreate, so this listener exists when initPopupMenu registers
     * it. Position 0 is the single "组织信息维护" item.
     */
    private TitlePopupWindow.OnPopupItemClickListener menuItemListener = new TitlePopupWindow.OnPopupItemClickListener() {
        @Override
        public void onItemClick(IconText item, int position) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(HomeOrganizationActivity.this, EditOrganizationActivity.class);
                    intent.putExtra("parameter", currentOrganization);
                    startActivityForResult(intent, REQUEST_EDIT_ORGANIZATION);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the edit, add-member and QR-scan results; a result that is not RESULT_OK is ignored
     * in each case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_EDIT_ORGANIZATION:
                if (resultCode == RESULT_OK) {
                    // The edit screen returns the new name under "data". The title updates at
                    // once, and the full unit is then re-fetched from the server.
                    String name = data.getStringExtra("data");
                    titleBar.setTitle(name);
                    refreshCurrentOrganization();
                }
                break;

            case REQUEST_ADD_MEMBER:
                if (resultCode == RESULT_OK) {
                    // Keys are user ids; the values are not read. Each key is posted with joinType
                    // "2", and each successful join reloads the members, so N picks give up to N
                    // reloads.
                    Map<String, String> sourceDataMap = (Map<String, String>) data.getSerializableExtra("SelectedSourceDataMap");
                    if (sourceDataMap != null && !sourceDataMap.isEmpty()) {
                        if (sourceDataMap.size() > 0) {
                            for (Map.Entry<String, String> entry : sourceDataMap.entrySet()) {
                                joinOrganization(entry.getKey(), "2");
                            }
                        }
                    }
                }
                break;
            case REQUEST_SCAN_QR:
                if (resultCode == RESULT_OK) {
                    // 扫描结果
                    QrCode qrCode = QrCode.jsonToObject(data.getExtras().getString("result"));
                    if (qrCode == null) {
                        ToastUtils.showShort(context, "您扫的二维码不能识别！");
                        return;
                    }
                    if (qrCode.isExpiration()) {
                        ToastUtils.showShort(context, "您扫的二维码已经过期！");
                        return;
                    }

                    // Only type 1, a unit code, is handled: it goes to a lookup, then to a
                    // confirmation dialog.
                    if (qrCode.getType() == 1) {
                        // 机构的二维码
                        lookupOrgByCode(qrCode.getUniqueCode());
                    } else {
                        ToastUtils.showShort(context, "您扫的二维码不能识别！");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据组织机构编码找到对应的组织机构
     */
    private void lookupOrgByCode(String orgCode) {
        // Resolves a scanned unit code to an id. A non-empty reply body is taken as the id text
        // and handed to showParentOrgDialog; failures are only logged.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orgCode", orgCode);
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getOrgIdByCode", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        String orgId = responseInfo.result;
                        showParentOrgDialog(orgId);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
            }
        });
    }

    /**
     * Fetches the scanned unit so the confirmation can show its name. On OK, the id is posted as
     * the new parent with joinType "3"; no dialog appears if the parsed unit has no id.
     */
    private void showParentOrgDialog(final String organizationId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", organizationId);
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Parsed with auth 1; this object is only used for the id check and the dialog
                    // title.
                    final Organization newparentOrg = Organization.jsonToOrganization(responseInfo.result, 1);

                    if (newparentOrg.getId() != null) {
                        new AlertDialog.Builder(context).setTitle("您确认要更改上级单位为[" + newparentOrg.getName() + "]吗?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        changeParentOrg(organizationId, "3");
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
            }
        });
    }

    /**
     * Re-reads the current unit after a parent change and shows the new parent's name in the
     * parent row.
     */
    private void reloadOrganizationById(String id) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", id);
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Auth is set on the old object first, because its value is passed into the
                    // parser that builds the replacement.
                    if (!isManage) {
                        currentOrganization.setAuth(0);
                    } else {
                        currentOrganization.setAuth(1);
                    }
                    currentOrganization = Organization.jsonToOrganization(responseInfo.result, currentOrganization.getAuth());
                    if (currentOrganization.getParent() != null) {
                        parentOrgNameView.setText(currentOrganization.getParent().getName());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
            }
        });
    }

    /**
     * Replaces currentOrganization with a fresh server copy that keeps its auth. Views other than
     * the title, which the caller already set, are not redrawn here.
     */
    public void refreshCurrentOrganization() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", currentOrganization.getId() + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    currentOrganization = Organization.jsonToOrganization(responseInfo.result, currentOrganization.getAuth());
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
            }
        });
    }

    /**
     * Adds one user to the current unit. A reply body of exactly "200" means success and reloads
     * the members; any other body is treated as a message and shown through
     * ToastUtils.showTranslated.
     */
    public void joinOrganization(String userId, String joinType) {
        // "utf-8" sets the charset for the body parameters of this POST.
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("orgPartId", currentOrganization.getId() + "");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        params.addBodyParameter("joinType", joinType);
        NoticeHttp.post("http://notice-server.example:81/ens/contacts/organization/open/joinOrg", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if ("200".equals(responseInfo.result)) {
                        // 刷新组织机构成员列表.
                        loadMembers();
                    } else {
                        LogUtils.log("task1", "添加人员问题==" + responseInfo.result);
                        ToastUtils.showTranslated(context, responseInfo.result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showError(context, msg);
            }
        });
    }

    /**
     * Holds one item, so position 0 in menuItemListener is the only action.
     */
    private void initPopupMenu() {
        actionMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        actionMenu.setOnItemClickListener(menuItemListener);

        actionMenu.addItem(new IconText(this, "组织信息维护"));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onCreate nulls the pending unit, so this only fires on later starts, when other code has
        // left a unit in DemoApplication.currentOrganization while this screen was stopped.
        if (DemoApplication.currentOrganization != null) {
            confirmPendingParent();
        }
    }

    /**
     * Asks for confirmation, showing the unit's name, then calls deleteOrganization on the current
     * unit.
     */
    private void showDeleteConfirm() {
        new AlertDialog.Builder(context).setTitle("删除")
                .setMessage("确定要删除单位[" + currentOrganization.getName() + "]以及其下的成员吗?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrganization(currentOrganization);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Deletes the unit on the server, then navigates back one breadcrumb, or closes the screen
     * when only the root remains.
     */
    private void deleteOrganization(Organization organization) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", organization.getId() + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/deleteOrg", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any body other than "200" is a server message; it is shown, and the screen
                    // stays put.
                    if (!"200".equals(responseInfo.result)) {
                        ToastUtils.showTranslated(context, responseInfo.result);
                        return;
                    }
                    // 跳转到上一页面.
                    int size = navStack.size() - 1;
                    if (size > 0) {
                        Intent intent = new Intent("action_orgzniztion_nav_changed");
                        intent.setPackage(getPackageName());
                        intent.putExtra("id", navStack.get(size - 1).getId());
                        intent.putExtra("parameter", navStack.get(size - 1));
                        intent.putExtra("type", size - 1);
                        sendBroadcast(intent);
                    } else {
                        finish();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showError(context, msg);
            }
        });
    }

    /**
     * Posts the current unit with the given parentId and joinType. On a "200" reply the unit is
     * re-read to show the new parent; the pending unit in DemoApplication is cleared on "200" and
     * on any other reply alike.
     */
    public void changeParentOrg(String parentId, String joinType) {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
        params.addBodyParameter("organizationId", currentOrganization.getId() + "");
        params.addBodyParameter("parentId", parentId);
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        params.addBodyParameter("joinType", joinType);
        NoticeHttp.post("http://notice-server.example:81/ens/contacts/organization/open/orgJoinOrg", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if ("200".equals(responseInfo.result)) {
                        reloadOrganizationById(currentOrganization.getId() + "");
                        DemoApplication.currentOrganization = null;
                        ToastUtils.showShort(context, "更改上级单位成功！");
                    } else {
                        DemoApplication.currentOrganization = null;
                        ToastUtils.showTranslated(context, responseInfo.result);
                        Log.e(TAG, responseInfo.result);
                        Log.e(TAG, responseInfo.reasonPhrase);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showError(context, msg);
            }
        });
    }

    /**
     * Confirms the pending parent held in DemoApplication.currentOrganization. When maxCount is 0
     * and that unit has expired, the request is refused with a toast; otherwise
     * submitPendingParent posts it.
     */
    public void confirmPendingParent() {
        new AlertDialog.Builder(context)
                .setTitle("您确认要更改上级单位为[" + DemoApplication.currentOrganization.getName() + "]吗?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DemoApplication.maxCount == 0
                                && DemoApplication.currentOrganization.isExpiration()) {
                            ToastUtils.showShort(context, "口令已经过期！");
                            return;
                        }
                        submitPendingParent();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    /**
     * Uses the same endpoint as changeParentOrg, but takes the parent from the pending unit and
     * sends maxCount as joinType.
     */
    public void submitPendingParent() {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
        params.addBodyParameter("organizationId", currentOrganization.getId() + "");
        params.addBodyParameter("parentId", DemoApplication.currentOrganization.getId() + "");
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        params.addBodyParameter("joinType", "" + DemoApplication.maxCount);
        NoticeHttp.post("http://notice-server.example:81/ens/contacts/organization/open/orgJoinOrg", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if ("200".equals(responseInfo.result)) {
                        // The name is read before the next line nulls the pending unit; swapping
                        // the two lines would throw.
                        parentOrgNameView.setText(DemoApplication.currentOrganization.getName());
                        DemoApplication.currentOrganization = null;
                        // The toast depends on maxCount: 0 reports the change as done, any other
                        // value reports that a request to join was filed.
                        if (DemoApplication.maxCount == 0) {
                            ToastUtils.showShort(context, "更改上级单位成功！");
                        } else {
                            ToastUtils.showShort(context, "已申请加入该单位");
                        }
                    } else {
                        // Only a reply clears the pending unit; after a failure or cancel it stays
                        // set, so the next onStart asks again.
                        DemoApplication.currentOrganization = null;
                        ToastUtils.showTranslated(context, responseInfo.result);
                        Log.e(TAG, responseInfo.result);
                        Log.e(TAG, responseInfo.reasonPhrase);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showError(context, msg);
            }
        });
    }

    /**
     * Must run before the first loadMembers, which uses memberAdapter and the shared members list.
     */
    protected void initMemberList() {
        memberAdapter = new OrganizationMemberAdapter(this, currentOrganization, members);
        memberListView = (MyListView) findViewById(R.id.member_list);
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Queries the members of the current unit, optionally filtered by the search text, and
     * replaces the list contents with the reply.
     */
    public void loadMembers() {
        RequestParams params = new RequestParams();
        // Example: typing "li" sends
        // filters={"groupOp":"AND","rules":[{"field":"username","op":"cn","data":"li"}]}; an empty
        // box sends no filter at all.
        if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray rulesArray = new JSONArray();
                JSONObject rule = new JSONObject();
                rule.put("field", "username");
                rule.put("op", "cn");
                rule.put("data", searchInput.getText().toString());
                rulesArray.put(rule);
                jsonObject.put("groupOp", "AND");
                jsonObject.put("rules", rulesArray);
                params.addQueryStringParameter("filters", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.addQueryStringParameter("pageNum", pageNum + "");
        params.addQueryStringParameter("isPaged", "0");
        params.addQueryStringParameter("organizationIds", currentOrganization.getId() + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        params.addQueryStringParameter("adminAuth", currentOrganization.getAuth() == 1 ? "1" : "0");

        LogUtils.log("task1", "id值等于等于=====organization.getId()=" + currentOrganization.getId() + "=organization.getAuth()=" + currentOrganization.getAuth());
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/jsonmemberlist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Closes the dialog opened by loadOrganizations. The list is cleared before
                // parsing, so an empty reply leaves it empty.
                loadingDialog.dismiss();
                members.clear();
                try {
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        fetchedMembers = UserOrganization.jsonToObject(responseInfo.result);
                        members.addAll(fetchedMembers);
                    }

                    // The height is recomputed from the refilled list, and then the adapter is
                    // told to redraw.
                    measureMemberList();
                    memberAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onCancelled() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Holds the most recently parsed reply; members receives its entries through addAll.
     */
    List<UserOrganization> fetchedMembers = new ArrayList<UserOrganization>();

    /**
     * Only the member list follows the search box; child units are not filtered by it.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Fires on each keystroke, so each change sends its own member request.
            loadMembers();
        }
    }

    /**
     * Lets the admin choose how to find a new parent unit: by search or by scanning a QR code.
     */
    private void showOperationMenu() {


        new AlertDialog.Builder(context).setTitle("请选择")
                .setSingleChoiceItems(items, posi, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        posi = which;
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (posi == 0) {
                            // The search screen gets an empty "parameter" and the current unit as
                            // "object"; it is started with startActivity, so no result comes back
                            // here.
                            Intent intent = new Intent(context, SelectOrganizationsActivity.class);
                            intent.putExtra("parameter", "");
                            intent.putExtra("object", currentOrganization);
                            startActivity(intent);
                        } else if (posi == 1) {
                            // 扫一扫.
                            Intent intent = new Intent();
                            intent.setClass(context, CaptureActivity.class);
                            // If a scanner is already in the task, CLEAR_TOP closes the screens
                            // above it and reuses it; the scan result returns under
                            // REQUEST_SCAN_QR.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, REQUEST_SCAN_QR);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

}
