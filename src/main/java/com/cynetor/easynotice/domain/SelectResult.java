/*
 * One option's count, percentage and text as filled by QuestionResult.jsonToObject. Count and
 * percentage start at 0, so unset values read as zero, not null.
 */
package com.cynetor.easynotice.domain;

public class SelectResult  {
	private Integer count=0;
	private Integer percentage=0;
	private String itemContent;
	public Integer getPercentage() {
		return percentage;
	}
	public void setPercentage(Integer percentage) {
		this.percentage = percentage;
	}
	public String getItemContent() {
		return itemContent;
	}
	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	
	

}
