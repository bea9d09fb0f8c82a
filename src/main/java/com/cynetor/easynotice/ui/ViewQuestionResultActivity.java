/*
 * Shows the collected answers of one notice's questionnaire. onCreate clears the shared results
 * list, sets the title and finds the container in initTitleBar, reads the notice id and calls
 * loadResults. Its asynchronous callback replaces results with the parsed reply and calls
 * renderResults, which inflates one item view per question. Each question is drawn by category:
 * free answers as text lines, a single number, or a choice table in a ListView whose height
 * adjustListHeight sets to fit every row.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.QuestionResult;
import com.cynetor.easynotice.domain.SelectResult;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewQuestionResultActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = ViewQuestionResultActivity.class.getName();

    /**
     * Static, so the list outlives this activity and is shared by all its instances; cleared on
     * create and on each reply, then replaced by the newly parsed list.
     */
    public static List<QuestionResult> results = new ArrayList<QuestionResult>();

    private LinearLayout container;

    /**
     * Holds -1 when the intent has no "id" extra, and that value is still sent.
     */
    Long noticeId = -1L;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_view_question_result);
        // Drops entries left by an earlier instance before the new request runs.
        results.clear();
        initTitleBar();
        initData();
        noticeId = this.getIntent().getLongExtra("id", -1L);
        // Must follow initTitleBar, because renderResults adds views to container, which
        // initTitleBar looks up.
        loadResults();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("结果详情");
        // The container is found here and emptied so only rendered questions appear.
        container = (LinearLayout) this.findViewById(R.id.ll_container);
        container.removeAllViewsInLayout();
    }

    protected void initData() {
    }

    private void loadResults() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeId", "" + noticeId);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        // No progress dialog here; the screen stays empty until a reply is rendered.
        NoticeHttp.get("http://notice-api.example:81/ens/notice/open/getNaireResult", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Cleared before parsing, but renderResults runs only for a non-empty body, so
                    // with an empty body the views already on screen stay as they were.
                    results.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        results = QuestionResult.jsonToObject(responseInfo.result);
                        renderResults();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showToast(context, msg);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void renderResults() {
        container.removeAllViewsInLayout();
        // Numbering starts at 1, e.g. the third question's title reads "3、" followed by its text.
        for (int i = 0; i < results.size(); i++) {
            QuestionResult q = results.get(i);
            View convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_question_result_item, null);
            TextView titleTv = (TextView) convertView.findViewById(R.id.title);
            titleTv.setText((i + 1) + "、" + q.getTitle());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(convertView, lp);
            LinearLayout answerLayout = (LinearLayout) convertView.findViewById(R.id.ll_answer);
            LinearLayout answersLl = (LinearLayout) convertView.findViewById(R.id.ll_answer_0);
            // Category 0 hides ll_answer and adds each entry of getAnswers as its own TextView
            // line in ll_answer_0.
            if (q.getCategory() == 0) {
                answerLayout.setVisibility(View.GONE);
                for (int j = 0; j < q.getAnswers().size(); j++) {
                    TextView tv = new TextView(answerLayout.getContext());
                    tv.setText((CharSequence) q.getAnswers().get(j));
                    answersLl.addView(tv, lp);
                }
            }
            // Category 3 shows the single numeric answer as text. Every other category, 0
            // included, reaches the else branch, which draws a choice table only when the question
            // has select results.
            if (q.getCategory() == 3) {
                answerLayout.setVisibility(View.GONE);
                TextView tv = new TextView(answerLayout.getContext());
                tv.setText("" + q.getNumberAnswer());
                answersLl.addView(tv, lp);
            } else {
                if (q.getSelectResultList() != null && q.getSelectResultList().size() > 0) { //选择题
                    // For choice questions the free-text area is hidden and each SelectResult
                    // becomes a row map of item text, count and percentage with "%" appended, e.g.
                    // 40 shows as "40%".
                    answersLl.setVisibility(View.GONE);
                    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
                    for (int k = 0; k < q.getSelectResultList().size(); k++) {
                        SelectResult r = q.getSelectResultList().get(k);
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("answer", r.getItemContent());
                        data.put("count", r.getCount());
                        data.put("percent", r.getPercentage() + "%");
                        dataList.add(data);
                    }
                    SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.view_question_result_item_rows,
                            new String[]{"answer", "count", "percent"}, new
                            int[]{R.id.answer, R.id.count, R.id.percent});
                    ListView answersListView = (ListView) convertView.findViewById(R.id.lv);
                    answersListView.setAdapter(adapter);
                    // The ListView is given a fixed height covering all rows, so every choice is
                    // visible without scrolling inside the list.
                    adjustListHeight(adapter, answersListView);
                }
            }
        }
    }

    /**
     * 按所有子项的高度和分隔线设置列表的高度
     */
    private void adjustListHeight(SimpleAdapter adapter, ListView listView) {
        //遍历所有子项
        int totalHeight = 0;
        // Each row is built fresh by the adapter and measured with measure(0, 0), an unspecified
        // size, so its natural height is used.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. 3 rows of 48 px with a 2 px divider
        // give 144 + 2 × 2 = 148 px; the caller only calls this for a non-empty list.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
