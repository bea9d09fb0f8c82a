/*
 * Aggregates one question's results: its id, category, title, answer count, confirm size,
 * free-text answers and per-option SelectResult tallies. jsonToObject turns a JSON array of such
 * rows into a list. It parses the nested answers and selectResultList arrays each in its own
 * guarded block, so a bad nested array costs only that part of the row.
 */
package com.cynetor.easynotice.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选项表
 * 
 */
public class QuestionResult {
	/**
	 * Defaults to 0, but jsonToObject replaces it with getLong's result, which is null when the
	 * key is missing.
	 */
	private Long numberAnswer=0L;
	private int category=0;
	private String title;
	private List<String> answers=new ArrayList<>();
	private Map<Long,SelectResult> selectResults=new HashMap<>();
	private List<SelectResult> selectResultList=new ArrayList<>();
	private Long questtionId;
	private int confirmSize;

	public Long getNumberAnswer() {
		return numberAnswer;
	}
	public void setNumberAnswer(Long numberAnswer) {
		this.numberAnswer = numberAnswer;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<String> getAnswers() {
		return answers;
	}
	public void setAnswers(List<String> answers) {
		this.answers = answers;
	}
	public Map<Long, SelectResult> getSelectResults() {
		return selectResults;
	}
	public void setSelectResults(Map<Long, SelectResult> selectResults) {
		this.selectResults = selectResults;
	}
	public Long getQuesttionId() {
		return questtionId;
	}
	public void setQuesttionId(Long questtionId) {
		this.questtionId = questtionId;
	}
	public List<SelectResult> getSelectResultList() {
		return selectResultList;
	}
	public void setSelectResultList(List<SelectResult> selectResultList) {
		this.selectResultList = selectResultList;
	}
	/**
	 * json array 转集合
	 * @param json
	 * @return
	 */
	public static List<QuestionResult> jsonToObject(String json) {
		// Returns this list, never null. Rows are appended as they parse. If a row throws outside
		// the nested blocks, or the array itself fails to parse, the loop ends and the rows
		// already added are returned; for example, three rows with an unreadable second row yield
		// one.
		List<QuestionResult> list = new ArrayList<QuestionResult>();

		try {
			JSONArray rowArray = JSON.parseArray(json);
			for (int i = 0; i < rowArray.size(); i++) {
				JSONObject obj = rowArray.getJSONObject(i);
				QuestionResult o = new QuestionResult();
				o.setQuesttionId(obj.getLong("questtionId"));
				o.setCategory(obj.getIntValue("category"));
				o.setTitle(obj.getString("title"));
				o.setNumberAnswer(obj.getLong("numberAnswer"));
				o.setConfirmSize(obj.getIntValue("confirmSize"));
				// An absent or malformed answers array throws here; the error is logged and the
				// default empty list is kept.
				try{
					List<String> answers=new ArrayList<>();
					JSONArray ai= obj.getJSONArray("answers");
					for (int j = 0; j < ai.size(); j++) {
						answers.add(ai.getString(j));
					}
					o.setAnswers(answers);
				}catch (Exception e){
					LogUtils.log("notice","11jsonToObject="+e.getMessage());
				}
				// Same guard for the option tallies: on failure this list stays empty, while the
				// answers already set are kept.
				try{
					List<SelectResult> selectResultList=new ArrayList<>();
					JSONArray sra= obj.getJSONArray("selectResultList");
					for (int k = 0; k < sra.size(); k++) {
						JSONObject jj= sra.getJSONObject(k);
						SelectResult sr=new SelectResult();
						sr.setCount(jj.getIntValue("count"));
						sr.setPercentage(jj.getIntValue("percentage"));
						sr.setItemContent(jj.getString("itemContent"));
						selectResultList.add(sr);
					}
					o.setSelectResultList(selectResultList);
				}catch (Exception e){
					LogUtils.log("notice","22jsonToObject="+e.getMessage());
				}
				// The row is added even when one or both nested blocks failed.
				list.add(o);
			}
		} catch (Exception e) {
			LogUtils.log("notice","33jsonToObject="+e.getMessage());
		}
		return list;
	}
	public int getConfirmSize() {
		return confirmSize;
	}
	public void setConfirmSize(int confirmSize) {
		this.confirmSize = confirmSize;
	}
}
