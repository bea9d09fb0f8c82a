/*
 * Lets a user registering as a quality observer pick brands under the industries chosen on the
 * previous screen, and add new brands, before submitting. onCreate reads the previous screen's
 * values from the Intent, then submitRegister fetches the industries with their brands and fills a
 * list in which each row holds a brand grid. Selection state lives in each BrandInfo's checked
 * flag inside the shared industries list, so rebuilding the rows keeps it. addBrand appends a
 * server-created brand to one industry. The submit button calls submitObserver, which sends only
 * the checked brands and, on success, closes this screen and two earlier ones.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.BrandInfo;
import com.cynetor.easynotice.domain.IndustryInfo;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.MyGridView;
import com.cynetor.easynotice.widget.MyListView;
import com.cynetor.easynotice.widget.dialog.DeptNameDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistObserverNextActivity extends BaseActivity {

    /**
     * Holds one row per industry; each row contains its own brand grid.
     */
    private MyListView brandListView; //品牌列表
    private Button beObserverButton; //成为观察员的按钮
    private IndustryListAdapter industryAdapter; //行业
    private BrandGridAdapter brandAdapter; //品牌
    /**
     * Every industry returned by the brand query, with its full brand list; brand checks and added
     * brands change this list in place.
     */
    private List<IndustryInfo> industries = new ArrayList<>();
    /**
     * Rebuilt on each submit as copies of the industries that carry only their checked brands.
     */
    private List<IndustryInfo> checkedIndustries = new ArrayList<>();


    /**
     * Industry ids passed from the previous screen and sent unchanged as the "ids" query
     * parameter.
     */
    private String industryIds;
    private String industryNames;
    private String sex;
    private String birthday;
    private String city;
    private String score;
    /**
     * Created in submitRegister and reused by addBrand and submitObserver, so submitRegister must
     * run before either of them.
     */
    private LoadingDialogHelper loadingDialog;

    /**
     * Set while scanning brands in submitObserver and reset before a request is sent, so a later
     * submit scans again from false.
     */
    private boolean hasCheckedBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_observer_next);
        initViews();
        // Must follow initViews, because the query reads industryIds and fills brandListView,
        // which are both set there.
        submitRegister();
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleBar.setTitle("注册质量观察员");

        brandListView = (MyListView) findViewById(R.id.brand_lv);
        beObserverButton = (Button) findViewById(R.id.btn_be_observer);

        // All of these values come from the Intent extras put by the previous screen.
        industryIds = getIntent().getStringExtra("industryIds");
        industryNames = getIntent().getStringExtra("industryNames");
        sex = getIntent().getStringExtra("sex");
        birthday = getIntent().getStringExtra("birthday");
        city = getIntent().getStringExtra("city");
        score = getIntent().getStringExtra("score");

        LogUtils.log("req","获取到industryIds="+industryIds+":::industryNames="+industryNames
        +"sex="+sex+"birthday="+birthday+"city="+city);


        beObserverButton.setOnClickListener(this);
    }

    /**
     * 查询所选行业下的品牌
     */
    private void submitRegister() {

        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(this,null);
        //构建加密参数

            JSONObject jsonObject = new JSONObject();
            // The plain JSON is signed, while only its encrypted string travels as params, next to
            // the signature.
            jsonObject.put("ids",industryIds);
            jsonObject.put("userId", UserManager.getInstance().getUserId());

            String sig = SignUtils.sign(jsonObject);

            BaseReq baseReq = new BaseReq();
            baseReq.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
            baseReq.setSignature(sig);


            String param = baseReq.toJsonString();
            LogUtils.log("task1", "请求json==" + param);

            RetrofitClient.getInstance().create(ApiService.class).queryBrands(param).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    loadingDialog.dismiss();
                    String body = response.body();
                    LogUtils.log("req", "body==" + body);

                    // The list is filled only when the body is non-empty, status is "0" and data
                    // is non-empty; in every other case only the dialog is dismissed.
                    if (!StringUtils.isEmpty(body)) {
                        JSONObject jobj = JSONObject.parseObject(body);

                        //获取全部行业的信息
                        String data = jobj.getString("data");
                        String code = jobj.getString("status");
                        if ("0".equals(code) && !StringUtils.isEmpty(data)) {

                            // The decrypted data is a JSON array of industries, each with id,
                            // industryName, userId and a brandList array of brands.
                            String decrypt = CryptoUtils.decrypt(data);

                            List<IndustryInfo> industrys = new ArrayList<>();
                            LogUtils.log("req","查询品牌信息："+decrypt+"industryInfos.size="+industrys.size());
                            JSONArray jsonArray = JSON.parseArray(decrypt);
                            IndustryInfo industryInfo;
                            for (int i=0;i<jsonArray.size();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                industryInfo = new IndustryInfo();

                                industryInfo.setId(jsonObject.getIntValue("id"));
                                industryInfo.setIndustryName(jsonObject.getString("industryName"));
                                industryInfo.setUserId(jsonObject.getLongValue("userId"));

                                JSONArray jsonArray1 = jsonObject.getJSONArray("brandList");
                                List<BrandInfo> brands = new ArrayList<>();
                                BrandInfo brandInfo;
                                for (int j=0;j<jsonArray1.size();j++){
                                    JSONObject jb = jsonArray1.getJSONObject(j);
                                    brandInfo = new BrandInfo();
                                    brandInfo.setId(jb.getIntValue("id"));
                                    brandInfo.setUserId(jb.getLongValue("userId"));
                                    brandInfo.setBrandName(jb.getString("brandName"));
                                    brands.add(brandInfo);
                                }
                                industryInfo.setBrandList(brands);
                                industrys.add(industryInfo);
                            }


                            for (int i=0;i<industrys.size();i++){
                                LogUtils.log("req",industrys.get(i).getIndustryName()+"行业下有如下品牌：");
                                for (int j=0;j<industrys.get(i).getBrandList().size();j++){
                                    LogUtils.log("req",industrys.get(i).getBrandList().get(j).getBrandName());
                                }
                            }


                            // If no industries come back, no adapter is set and industryAdapter
                            // stays null.
                            if (industrys !=null && industrys.size() !=0){
                                industries.addAll(industrys);
                                // Clearing the temporary list after copying leaves industries
                                // untouched, since addAll already copied the references.
                                industrys.clear();
                                industryAdapter = new IndustryListAdapter();
                                brandListView.setAdapter(industryAdapter);
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    loadingDialog.dismiss();
                }
            });

    }

    /**
     * Row n shows industries[n]: its name plus a grid of that industry's brands.
     */
    private class IndustryListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return industries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and a new BrandGridAdapter, so a notifyDataSetChanged
            // redraws every grid from the checked flags in industries.
            View view = View.inflate(context, R.layout.listview_interested_brand_item, null);
            TextView industryNameTv = (TextView) view.findViewById(R.id.industry_name_tv);
            MyGridView brandGridView = (MyGridView) view.findViewById(R.id.interest_brand_gv);

            industryNameTv.setText(industries.get(position).getIndustryName()+"行业：");
            // The row index is passed so the grid's add button knows which industry a new brand
            // belongs to.
            brandAdapter = new BrandGridAdapter(position,industries.get(position).getBrandList());
            brandGridView.setAdapter(brandAdapter);

            return view;
        }
    }

    /**
     * Shows one cell per brand and one extra last cell holding the add-brand button; e.g. 3 brands
     * give 4 cells, with the button at position 3.
     */
    private class BrandGridAdapter extends BaseAdapter{
        private List<BrandInfo> brands;
        /**
         * Index of the owning industry in industries, not a cell position.
         */
        private int position;


        public BrandGridAdapter(int position,List<BrandInfo> brands) {
            this.position = position;
            this.brands = brands;
        }

        @Override
        public int getCount() {
            return brands.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = View.inflate(context, R.layout.gridview_regist_observer_item2, null);
            TextView cb = (TextView) view.findViewById(R.id.industry_cb);
            Button addBtn = (Button) view.findViewById(R.id.add_industry_btn);
            LogUtils.log("req","品牌下brandList.size=="+brands.size());
            //最后一格显示添加品牌按钮
            if (this.getCount() == 1 || position == (brands.size())){
                addBtn.setVisibility(View.VISIBLE);
                cb.setVisibility(View.GONE);
            }else {
                addBtn.setVisibility(View.GONE);
                cb.setVisibility(View.VISIBLE);
                // The cell's background shows its checked state from BrandInfo, so a rebuilt cell
                // looks the same as before.
                BrandInfo brandName = brands.get(position);

                if (brandName.isChecked()) {
                    cb.setBackgroundResource(R.drawable.regist_observer_pressed_shape);
                }else {
                    cb.setBackgroundResource(R.drawable.regist_observer_normal_shape);
                }

                cb.setText(brandName.getBrandName());
            }

            // Toggles the brand's checked flag and background; the flag is what submitObserver
            // later reads.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("req","position="+position +",,,,brandList.size()="+brands.size());
                    BrandInfo brandName = brands.get(position);
                    if (brandName.isChecked()) {

                        brandName.setChecked(false);

                        v.setBackgroundResource(R.drawable.regist_observer_normal_shape);
                    }else {

                        brandName.setChecked(true);

                        v.setBackgroundResource(R.drawable.regist_observer_pressed_shape);
                    }

                    // Refreshes the outer list, which rebuilds every row and grid from the flags
                    // just changed.
                    industryAdapter.notifyDataSetChanged();

                }
            });
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DeptNameDialog inputDialog = new DeptNameDialog(context).build();
                    inputDialog.setTitle("品牌名称");
                    inputDialog.setListener(new DeptNameDialog.OnInputListener() {
                        @Override
                        public void cancel() {

                        }
                        @Override
                        public void onConfirm(String content) {
                            // BrandGridAdapter.this.position is used because getView's own
                            // position parameter, a cell index, hides the industry-index field.
                            LogUtils.log("req","添加的行业名称："+industries.get(BrandGridAdapter.this.position).getIndustryName()+"行业id="+industries.get(BrandGridAdapter.this.position).getId());

                            // Passes the industry id as parent and the industry index so the new
                            // brand is appended to the right list.
                            addBrand(industries.get(BrandGridAdapter.this.position).getId(),content,BrandGridAdapter.this.position);

                        }
                    });
                    inputDialog.show();
                }
            });
            return view;
        }
    }

    /**
     * Asks the server to create brandName under industry parentId and, on success, appends the
     * returned brand to industries[position] and redraws; the new brand starts unchecked and the
     * add cell moves one step right.
     */
    private void addBrand(int parentId, String brandName,final int position) {
        loadingDialog.show(this,null);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",parentId);
            jsonObject.put("name",brandName);
            jsonObject.put("bid","");
            // Built and sent in the same signed, encrypted form as the brand query.
            jsonObject.put("userId", UserManager.getInstance().getUserId());

            String sig = SignUtils.sign(jsonObject);

            BaseReq baseReq = new BaseReq();
            baseReq.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
            baseReq.setSignature(sig);


            String param = baseReq.toJsonString();
            LogUtils.log("task1", "请求json==" + param);

            RetrofitClient.getInstance().create(ApiService.class).addBrand(param).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    loadingDialog.dismiss();
                    String body = response.body();
                    LogUtils.log("req","body=="+body);

                    if (!StringUtils.isEmpty(body)) {
                        JSONObject jobj = JSONObject.parseObject(body);

                        String data = jobj.getString("data");
                        String code = jobj.getString("status");
                        // The brand is added only when status is "0" and data is non-empty; other
                        // replies dismiss the dialog without a message.
                        if ("0".equals(code) && !StringUtils.isEmpty(data)) {

                            String decrypt = CryptoUtils.decrypt(data);
                            LogUtils.log("req","添加品牌："+decrypt);
                            JSONObject jsonObject1 = JSON.parseObject(decrypt);
                            //新添加一个品牌
                            BrandInfo brand = new BrandInfo();
                            brand.setBrandName(jsonObject1.getString("brandName"));
                            brand.setUserId(jsonObject1.getLongValue("userId"));
                            brand.setId(jsonObject1.getIntValue("id"));

                            industries.get(position).getBrandList().add(brand);
                            industryAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    ToastUtils.showShort(context,"添加失败");
                    loadingDialog.dismiss();
                }
            });

    }

    /**
     * Collects the checked brands per industry and submits them with the user's details; without
     * any checked brand it only shows a toast.
     */
    private void submitObserver() {
        int[] userType = {11,12,13,14};
        // Sent next to userType in the same index order, with birthday and city taken from the
        // previous screen.
        String[] resources = {birthday,"1","",city};

        checkedIndustries.clear();
        // Every industry is copied, even one with no checked brand; e.g. A:[x checked, y] and
        // B:[z] become [A:[x], B:[]].
        for (int i=0;i<industries.size();i++){
            IndustryInfo newInfo = new IndustryInfo();

            IndustryInfo industryInfo = industries.get(i);
            newInfo.setId(industryInfo.getId());
            newInfo.setIndustryName(industryInfo.getIndustryName());
            newInfo.setUserId(industryInfo.getUserId());

            List<BrandInfo> brands = industryInfo.getBrandList();
            List<BrandInfo> checkedBrands = new ArrayList<>();

            for (int j=0;j<brands.size();j++){
                if (brands.get(j).isChecked()){
                    checkedBrands.add(brands.get(j));
                    hasCheckedBrand = true;
                }
            }

            newInfo.setBrandList(checkedBrands);
            checkedIndustries.add(newInfo);
        }

        if (!hasCheckedBrand){
            ToastUtils.showShort(context,"请至少选择一个关注的品牌");
        }else {
            loadingDialog.show(this,null);
            hasCheckedBrand = false;
            // The copies are serialized to JSON and sent as one string parameter.
            String checkedJsonStr = JSON.toJSONString(checkedIndustries);

            LogUtils.log("req","获取到industryIds="+industryIds+":::industryNames="+industryNames
                    +"sex="+sex+"birthday="+birthday+"city="+city+"checkedJsonStr:"+checkedJsonStr);

            RetrofitClient.getInstance().create(ApiService.class)
                    .becomeObserver(userType,resources, UserManager.getInstance().getUserId(),checkedJsonStr)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            loadingDialog.dismiss();

                            String body = response.body();
                            LogUtils.log("req","body=="+body);
                            // Only a body exactly equal to "200" counts as success; any other
                            // body, including null, shows the failure toast.
                            if ("200".equals(body)){
                                // The screens are finished only when both earlier screens' static
                                // references are set; otherwise all three stay open.
                                if (RegistObserverActivity.currentActivity !=null && BecomeObserverActivity.instance !=null){

                                    RegistObserverActivity.currentActivity.finish();
                                    BecomeObserverActivity.instance.finish();
                                    finish();
                                }

                            }else {
                                ToastUtils.showShort(context,"成为观察员失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            ToastUtils.showShort(context,"成为观察员失败");

                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The submit button is the only view handled here; other clicks go to the base class.
            case R.id.btn_be_observer:
                submitObserver();
                break;
        }
    }
}
