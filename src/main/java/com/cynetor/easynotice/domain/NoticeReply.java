/*
 * A serializable reply to a notice, holding its content, creation time, author and the notice it
 * answers. jsonToObject builds a list of these from a paged JSON object whose "rows" array holds
 * one reply each. Each row's author and notice are read in separate try blocks, so a row whose
 * nested data is broken is still returned, just with those parts left null.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知回复
 */

public class NoticeReply implements Serializable{

    /**
     * A fixed version ID keeps earlier serialized replies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 7896280617868530216L;

    private Long id;

    // 内容
    private String content;

    private Notice notice; // 通知

    private User user;

    private Long createTime;

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }


    /**
     * The top-level data must be an object with a "rows" array. If that fails, or if a row's own
     * id, content or createTime read throws, the loop stops and the replies already built are
     * returned.
     */
    public static List<NoticeReply> jsonToObject(String data)  {
        List<NoticeReply> list = new ArrayList<>();
        try {
            JSONObject object = JSON.parseObject(data);
            JSONArray dataList = object.getJSONArray("rows");
            for (int i = 0; i < dataList.size(); i++) {
                JSONObject dic = dataList.getJSONObject(i);
                NoticeReply noticeReply = new NoticeReply();
                noticeReply.setId(dic.getLong("id"));
                noticeReply.setContent(dic.getString("content"));
                noticeReply.setCreateTime(dic.getLong("createTime"));
                // A missing or malformed "user" object is logged here, and the reply keeps a null
                // user without aborting the row.
                try {
                    User user = new User();
                    JSONObject user_data = dic.getJSONObject("user");
                    user.setId(user_data.getLong("id"));
                    user.setUid(user_data.getString("uid"));
                    user.setUsername(user_data.getString("username"));
                    user.setPlainPassword(user_data.getString("plainPassword"));
                    user.setPhone(user_data.getString("phone"));
                    user.setEmail(user_data.getString("email"));
                    // getIntValue yields 0 for an absent key, so missing numeric fields read as 0
                    // rather than null.
                    user.setStatus(user_data.getIntValue("status"));
                    user.setCategory(user_data.getIntValue("category"));
                    user.setAvatar(user_data.getString("avatar"));
                    user.setJobPosition(user_data.getString("jobPosition"));
                    user.setJobTitle(user_data.getIntValue("jobTitle"));
                    user.setSex(user_data.getIntValue("sex"));
                    noticeReply.setUser(user);
                }catch (Exception ex){
                    Log.e(Organization.class.getName(), "jsonToObject", ex);
                }

                // The notice is built before the try but attached only at the end of it, so any
                // failure inside leaves the reply's notice null.
                Notice notice = new Notice();
                try{
                    JSONObject notice_data = dic.getJSONObject("notice");
                    notice.setId(notice_data.getLong("id"));
                    notice.setContent(notice_data.getString("content"));
                    notice.setTxtTitle(notice_data.getString("txtTitle"));
                    notice.setAttachment(notice_data.getString("attachment"));
                    notice.setFixedRate(notice_data.getIntValue("fixedRate"));
                    notice.setStatus(notice_data.getIntValue("status"));
                    notice.setCategory(notice_data.getIntValue("category"));
                    notice.setCreateTime(notice_data.getLong("createTime"));
                    notice.setSendTime(notice_data.getLong("sendTime"));
                    notice.setQuestionCount(notice_data.getIntValue("questionCount"));
                    // The notice's author is required for the notice to be attached. If "user" is
                    // absent under the notice, reading its id throws, and the whole notice is
                    // dropped from the reply.
                    JSONObject user_data =  notice_data.getJSONObject("user");

                    User user = new User();
                    user.setId(user_data.getLong("id"));
                    user.setUid(user_data.getString("uid"));
                    user.setUsername(user_data.getString("username"));
                    user.setPlainPassword(user_data.getString("plainPassword"));
                    user.setPhone(user_data.getString("phone"));
                    user.setEmail(user_data.getString("email"));
                    user.setStatus(user_data.getIntValue("status"));
                    user.setCategory(user_data.getIntValue("category"));
                    user.setAvatar(user_data.getString("avatar"));
                    user.setJobPosition(user_data.getString("jobPosition"));
                    user.setJobTitle(user_data.getIntValue("jobTitle"));
                    user.setSex(user_data.getIntValue("sex"));

                    notice.setUser(user);
                    // Attaching last means a reply never holds a half-filled notice.
                    noticeReply.setNotice(notice);
                }catch (Exception ex){
                    Log.e(NoticeReply.class.getName(), "jsonToObject", ex);
                }

                // Each row that gets this far is added, whatever happened in the two inner blocks.
                list.add(noticeReply);
            }
        } catch (Exception ex) {
            Log.e(NoticeReply.class.getName(), "jsonToObject", ex);
        }

        return list;
    }
}
