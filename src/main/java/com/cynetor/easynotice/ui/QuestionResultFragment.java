/*
 * Shows the results of one questionnaire, identified by a notice id, as a scrolling list of
 * per-question blocks. When the view is created the fragment restores the saved id, clears the
 * shared result list, binds its views and fetches the results over HTTP while a loading dialog is
 * up. The success callback parses the JSON into the static `questionResults` list and calls
 * `renderResults`, which inflates one block per question; `setListViewHeight` then sizes each
 * option list to its full content.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.QuestionResult;
import com.cynetor.easynotice.domain.SelectResult;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 问卷调查结果 */
public class QuestionResultFragment extends BaseFragment
{
	
	/**
	 * Defaults to -1 until the constructor or a saved state sets it; it is sent as the `noticeId`
	 * query parameter.
	 */
	Long noticeId = -1l;
	
	public QuestionResultFragment()
	{
	}
	
	public QuestionResultFragment(Long noticeId)
	{
		this.noticeId = noticeId;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The Long is unboxed by `putLong`, so a null id is skipped rather than saved.
		if (noticeId != null)
		{
			outState.putLong("noticeId", noticeId);
		}
	}
	
	private LinearLayout container;
	private TextView countTextView;  //本数据来自N份调查的文本框
	private static final String TAG = ViewQuestionResultActivity.class.getName();
	/**
	 * Static, so every instance of this fragment shares one list; `onCreateView` clears it and the
	 * success callback replaces it.
	 */
	public static List<QuestionResult> questionResults = new ArrayList<QuestionResult>(); //问卷调查结果列表
	LoadingDialogHelper progressDialog;
	private long argumentId;
	
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// A restored id takes precedence over the one passed to the constructor, which is lost
		// when the fragment is recreated through the no-argument constructor.
		if (savedInstanceState != null && savedInstanceState.containsKey("noticeId"))
		{
			noticeId = savedInstanceState.getLong("noticeId");
		}
		View view = inflater.inflate(R.layout.activity_view_question_result, null);
		questionResults.clear();
		initViews(view);
		requestResults();
		return view;
	}
	
	
	/**
	 * Must run before `requestResults`, since that method uses `progressDialog` and
	 * `renderResults` uses the views bound here.
	 */
	protected void initViews(View view)
	{
		progressDialog = new LoadingDialogHelper();
		Bundle bundle = getArguments();
		// `getArguments()` is dereferenced directly, so the fragment needs an arguments bundle; a
		// missing `id` key yields 0.
		argumentId = bundle.getLong("id", 0);
		LogUtils.log("req", "noticeIdsssssss=="+argumentId+"noticeId=="+noticeId);
		 container = (LinearLayout) view.findViewById(R.id.ll_container);
		 countTextView = (TextView) view.findViewById(R.id.count_question_result_tv);
		 container.removeAllViewsInLayout();
	}
	
	
	// 请求调查结果
	private void requestResults()
	{
		progressDialog.show(getActivity(), null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", "" + noticeId);
		// The current time is added so that each request URL differs from the previous one.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://api.example:81/ens/notice/open/getNaireResult", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				LogUtils.log("req", "问卷调查结果=="+arg0.result);
				try
				{
					// The dialog is dismissed first so it closes even when parsing or rendering
					// throws; any such exception is only logged.
					progressDialog.dismiss();
					questionResults.clear();
			    	if (StringUtils.isNotEmpty(arg0.result))
					{
			    		// Replaces the static list with the parsed list, so callers holding the
			    		// old list reference no longer see updates.
			    		questionResults = QuestionResult.jsonToObject(arg0.result);
			    		renderResults();
			    		
					}
			    	
				}
				catch (Exception e)
				{
					Log.e(TAG, "JSONException", e);
				}
			
			}
			
			
			@Override
			public void onFailure(HttpException e, String msg)
			{
				Log.e(TAG, msg, e);
				MessageUtils.show(context, msg);
				progressDialog.dismiss();
			}
			
			
			@Override
			public void onCancelled()
			{}
		});
	}
	
	
	
	private void renderResults()
	{
		container.removeAllViewsInLayout();
    	//渲染调查结果
		countTextView.setText("本数据来自：" + questionResults.get(0).getConfirmSize() + "份调查问卷");
		   for (int i = 0; i < questionResults.size(); i++)
		   {
			   QuestionResult questionResult = questionResults.get(i);
		       View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_question_result_item, null);
		       TextView tv_title = (TextView) view.findViewById(R.id.title);
		       // Categories 0 to 3 add a type label after the numbered title; any other category
		       // leaves the title as the layout defines it.
		       if (questionResult.getCategory() == 0) //问答题(0)
		       {
		    	   tv_title.setText((i + 1) + "、" + questionResult.getTitle()+"  (问答)");
		       }
		       else if (questionResult.getCategory() == 1) //单选(1)
		       {
		    	   tv_title.setText((i + 1) + "、" + questionResult.getTitle()+"  (单选)");
		       }
		       else if (questionResult.getCategory() == 2) //多选(2) 
		       {
		    	   tv_title.setText((i + 1) + "、" + questionResult.getTitle()+"  (多选)");
		       }
		       else if (questionResult.getCategory() == 3) //数值型(3) 
		       {
		    	   tv_title.setText((i + 1) + "、" + questionResult.getTitle()+"  (数值型)");
		       }

		       // One set of parameters (full width, wrapped height) is reused for the question
		       // block and for every answer row added below.
		       ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		       container.addView(view, layoutParams);
		        //获取控件定义，来自 view_question_result_item.xml
		       LinearLayout ll_answer = (LinearLayout) view.findViewById(R.id.ll_answer);
               //问答题(0)
		       LinearLayout ll_answer0 = (LinearLayout) view.findViewById(R.id.ll_answer_0);
		       // Free-text questions hide the option area and add one row per answer text to
		       // `ll_answer_0`.
		       if (questionResult.getCategory() == 0) //问答题(0)
		       {
		    	   ll_answer.setVisibility(View.GONE);
		    	   for (int j = 0; j < questionResult.getAnswers().size(); j++)
		    	   {
		    		   View anview = View.inflate(getActivity(), R.layout.question_answer_result, null);
		    		   TextView textView = (TextView) anview.findViewById(R.id.question_answer_result_tv);
		    		   textView.setText(questionResult.getAnswers().get(j));
		    		   
		    		   ll_answer0.addView(anview, layoutParams);
		    	   }
		       }
		       
		       // Numeric questions show all answers on one line plus a total; this branch is
		       // checked before the option list, so a numeric question never shows the list.
		       if (questionResult.getCategory() == 3) //数值型(3)
		       {
		    	   ll_answer.setVisibility(View.GONE);
		    	   View anview = View.inflate(getActivity(), R.layout.question_answer_number_result, null);
		    	   TextView totalNumberTv = (TextView) anview.findViewById(R.id.question_total_tv);
		    	   TextView anTv = (TextView) anview.findViewById(R.id.question_answer_number_result_tv);
		    	   String answer = questionResult.getAnswers().toString();
		    	   // The list's string form is `[a, b]`, so trimming its first and last character
		    	   // leaves the values; for answers [3, 5] the text becomes `3, 5`.
		    	   anTv.setText(answer.substring(1, answer.length()-1));
		    	   totalNumberTv.setText("合计："+questionResult.getNumberAnswer());
		    	   ll_answer0.addView(anview, layoutParams);
		       }
		       else if (questionResult.getSelectResultList() != null && questionResult.getSelectResultList().size() > 0)
		       {
		    	   // Choice results replace the free-text area with a ListView whose rows map
		    	   // option text, count and percentage, e.g. 40 gives `40%`.
		    	   ll_answer0.setVisibility(View.GONE);
		    	   List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		    	   Map<String, Object> map = null;
		    	   for (int j = 0; j < questionResult.getSelectResultList().size(); j++)
		    	   {
		    		   SelectResult optionsResult = questionResult.getSelectResultList().get(j);
		    		   map = new HashMap<String, Object>();
		    		   map.put("answer", optionsResult.getItemContent());
		    		   map.put("count", optionsResult.getCount());
		    		   map.put("percent", optionsResult.getPercentage() + "%");
		    		   mapList.add(map);
		    	   }
		    	   SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), mapList, R.layout.view_question_result_item_rows, new String[]
			   { "answer", "count", "percent" }, new int[]
			   { R.id.answer, R.id.count, R.id.percent });
		    	   ListView lv = (ListView) view.findViewById(R.id.lv);
		    	   lv.setAdapter(simpleAdapter);
		    	   // Called only when the list has at least one row, so the divider term is never
		    	   // negative here.
		    	   setListViewHeight(simpleAdapter, lv);
		    	   
		    	   
		       }
		       
		   }
	}
	
	/**
	 * Fixes the ListView's height to the sum of its rows so the whole list is shown at once inside
	 * the outer layout.
	 */
	private void setListViewHeight(SimpleAdapter simpleAdapter, ListView lv){
		int totalHeight = 0;
		for (int i = 0; i < simpleAdapter.getCount(); i++)
		{
			View listItem = simpleAdapter.getView(i, null, lv);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
		// Dividers sit only between rows, so there are count minus one of them; three 40px rows
		// with a 2px divider give 120 + 2 × 2 = 124px.
		layoutParams.height = totalHeight + (lv.getDividerHeight() * (simpleAdapter.getCount() - 1));
		lv.setLayoutParams(layoutParams);
	}
}
