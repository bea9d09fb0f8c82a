/*
 * Shows a searchable list of organizations and lets the user pick one as the app-wide current
 * organization. onCreate reads intent extras, builds the views in initTitleBar, wires the search
 * controls in setListeners, then calls loadData. loadData picks one of three requests: by
 * organization id, by parent id, or by the search text. Every response refills the same
 * organizations list that the OrganizationListAdapter was built with. Tapping a row stores that
 * organization in DemoApplication.currentOrganization and calls
 * DemoApplication.finishAllActivities.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationListAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOrganizationsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectOrganizationsActivity.class.getName();
    private ListView listView;
    /**
     * The adapter and the item-click handler both read this one list instance, so each callback
     * clears and refills it rather than replacing it. That keeps list positions matching adapter
     * rows.
     */
    List<Organization> organizations = new ArrayList<Organization>();
    private OrganizationListAdapter adapter;
    private TextView titleView;
    /**
     * Taken from the "parameter" intent extra; when non-empty and no orgId is given, loadData
     * fetches the children of this parent.
     */
    String parentId;
    /**
     * Taken from the "id" intent extra; when non-empty it takes precedence over parentId and
     * search in loadData.
     */
    String orgId;
    Organization parentOrganization;
    private ProgressDialog progressDialog;
    /**
     * Static, so all instances share it: onCreate sets it from the "isDisplaySearch" extra
     * (default true) and onDestroy sets it back to true.
     */
    static boolean displaySearch = true;
    protected EditText searchInput;
    protected ImageButton clearButton;
    LinearLayout searchLayout;
    Context activityContext;
    InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is inflated before super.onCreate and before initTitleBar, so the
        // findViewById calls that follow can find their views.
        setContentView(R.layout.actvity_select_orgzization);
        super.onCreate(bundle);
        // Adds this activity to the shared DemoApplication.activityStack.
        DemoApplication.activityStack.add(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        activityContext = this;
        parentId = getIntent().getStringExtra("parameter");
        orgId = getIntent().getStringExtra("id");
        // Set only when the "object" extra is present; otherwise it stays null and responses are
        // parsed with the overload that takes no parent id.
        if (getIntent().getSerializableExtra("object") != null) {
            parentOrganization = (Organization) getIntent().getSerializableExtra("object");
        }
        displaySearch = getIntent().getBooleanExtra("isDisplaySearch", true);
        if (displaySearch) {
            findViewById(R.id.include_ease_search_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.include_ease_search_bar).setVisibility(View.GONE);
        }
        // Order matters: initTitleBar assigns searchLayout, searchInput, clearButton, adapter and
        // progressDialog, which setListeners and loadData dereference, so moving it later would
        // cause a NullPointerException.
        initTitleBar();
        setListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the static default so the next instance starts from true until its own onCreate
        // reads the extra.
        displaySearch = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Precedence is orgId, then parentId, then search. For example, with both extras set only
     * loadOrganizationById runs. With neither set, the search box is still empty at startup, so
     * searchOrganizations just clears the list.
     */
    private void loadData() {
        if (StringUtils.isNotEmpty(orgId)) {
            loadOrganizationById();
        } else if (StringUtils.isNotEmpty(parentId)) {
            loadChildOrganizations();
        } else {
            searchOrganizations();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    protected void setListeners() {
        // Tapping the search bar area runs a search with the current input text; typing alone
        // sends no request.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                searchOrganizations();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear button shows only while there is text; INVISIBLE keeps its layout space,
            // so the input does not shift.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides the clear
                // button; the list keeps its old results until the next search.
                searchInput.getText().clear();
                hideKeyboard();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        // Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when no view has
        // focus, because hideSoftInputFromWindow needs the focused view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * With non-empty input, posts a filter built from the text and shows a spinner until a
     * callback cancels it. With empty input it sends nothing and empties the list.
     */
    private void searchOrganizations() {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
            try {
                JSONObject obj = new JSONObject();
                JSONArray rules = new JSONArray();
                {
                    if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
                        JSONObject obj0 = new JSONObject();
                        obj0.put("field", "name");
                        obj0.put("op", "cn");
                        obj0.put("data", searchInput.getText().toString());
                        rules.put(obj0);
                        JSONObject obj1 = new JSONObject();
                        obj1.put("field", "orgCode");
                        obj1.put("op", "eq");
                        obj1.put("data", searchInput.getText().toString());
                        rules.put(obj1);
                        JSONObject obj2 = new JSONObject();
                        obj2.put("field", "password");
                        obj2.put("op", "eq");
                        obj2.put("data", searchInput.getText().toString());
                        rules.put(obj2);
                    }
                }
                // The three rules are ORed: the name field contains the text, or orgCode equals
                // it, or the password field equals it. So a single box serves all three kinds of
                // lookup.
                obj.put("groupOp", "OR");
                obj.put("rules", rules);
                params.addBodyParameter("filters", obj.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Example with trimmed numeric input: "123456789012" (12 digits) sets 0 and
            // "1234567890" (10 digits) sets 1. Any other length or any non-digit text such as
            // "abc" leaves the default 2.
            DemoApplication.maxCount = 2;
            if (StringUtils.isNotEmpty(searchInput.getText().toString()) && isNumeric(searchInput.getText().toString().trim())) {
                if (searchInput.getText().toString().trim().length() == 12) {
                    DemoApplication.maxCount = 0;
                } else if (searchInput.getText().toString().trim().length() == 10) {
                    DemoApplication.maxCount = 1;
                }
            }
            params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
            // The current time makes each request's parameters differ, even for repeated identical
            // searches.
            params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
            progressDialog.setMessage("数据加载中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/jsonlist", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        organizations.clear();
                        if (StringUtils.isNotEmpty(responseInfo.result)) {
                            if (parentOrganization != null && parentOrganization.getId() != null) {
                                // When the parent organization carries an id, that id is passed to
                                // the parser along with the constant 1.
                                organizations.addAll(Organization.jsonToArray(responseInfo.result, parentOrganization.getId(), 1));
                            } else {
                                organizations.addAll(Organization.jsonToArray(responseInfo.result, 1));
                            }
                        }
                        // The adapter is handed the same list instance, then told to redraw.
                        adapter.setOrganizations(organizations);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                    } finally {
                        // The finally block cancels the spinner even if parsing throws, so the
                        // dialog never stays up after a response.
                        progressDialog.cancel();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, msg, error);
                    progressDialog.cancel();
                    // The server or transport message is shown to the user as well as logged.
                    MessageUtils.showMessage(context, msg);
                }

                @Override
                public void onCancelled() {
                    progressDialog.cancel();
                }
            });
        } else {
            // With empty input nothing is sent and the list is emptied.
            organizations.clear();
            adapter.setOrganizations(organizations);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches a single organization by orgId with no progress dialog. On success the list holds at
     * most one entry, and none when the response body is empty.
     */
    public void loadOrganizationById() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", "" + orgId);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        organizations.add(Organization.jsonToOrganization(responseInfo.result, 1));
                    }
                    adapter.setOrganizations(organizations);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure is only logged, so the list keeps whatever it showed before.
                Log.e(TAG, msg, error);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Fetches the top-level organizations of the logged-in user, parsed the same way as the search
     * results, without a progress dialog.
     */
    public void loadTopOrganizations() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        if (parentOrganization != null && parentOrganization.getId() != null) {
                            organizations.addAll(Organization.jsonToArray(responseInfo.result, parentOrganization.getId(), 1));
                        } else {
                            organizations.addAll(Organization.jsonToArray(responseInfo.result, 1));
                        }
                    }
                    adapter.setOrganizations(organizations);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Fetches the children of parentId for the current user, with adminAuth fixed at "0". Failures
     * are only logged and leave the list unchanged.
     */
    private void loadChildOrganizations() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parentId", "" + parentId);
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        params.addQueryStringParameter("adminAuth", "0");
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        if (parentOrganization != null && parentOrganization.getId() != null) {
                            organizations.addAll(Organization.jsonToArray(responseInfo.result, parentOrganization.getId(), 1));
                        } else {
                            organizations.addAll(Organization.jsonToArray(responseInfo.result, 1));
                        }
                    }
                    adapter.setOrganizations(organizations);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        // Besides the title, this builds the list, adapter, search views and progress dialog that
        // every later step relies on.
        super.initTitleBar();
        titleBar.setTitle("选择单位");
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the organizations list directly, which is valid because the
                // adapter was constructed on that same instance.
                DemoApplication.currentOrganization = organizations.get(position);
                DemoApplication.finishAllActivities();
            }
        });
        // The adapter is created once here; later loads change only the contents of organizations.
        adapter = new OrganizationListAdapter(this, organizations);
        listView.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.tv_title);
        searchInput = ((EditText) findViewById(R.id.query));
        searchInput.setHint("单位名/口令/组织码");
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.setVisibility(View.VISIBLE);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        // One dialog is created per activity and reused by every search.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Returns true only if the whole string is digits. The pattern also matches "", so callers
     * check for emptiness first. For example, "0123" gives true and "12a" gives false.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
