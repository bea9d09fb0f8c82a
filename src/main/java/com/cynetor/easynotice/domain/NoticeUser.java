/*
 * Holds one recipient row of a notice and builds such rows from fastjson text in three shapes: a
 * paged object with "count" and "rows" (jsonToObject), a bare array (jsonToList) and a single
 * object (jsonToVo). Each parser fills the row's own numbers first, then the recipient user, the
 * notice with its author, and the notifying user. Each nested object is read in its own try block,
 * so a bad nested object leaves only that reference unset and the row is still produced.
 * jsonToObject copies optional strings only when non-empty and skips the notifying user for notice
 * category 3, while the other two copy every field as given. questionnaireResults and confirmSize
 * are never filled by these parsers and keep their defaults unless set through their setters.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收人.
 */
public class NoticeUser implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized NoticeUser streams fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7896280617868530216L;

    private Long id; // 主键
    private Notice notice; // 公告
    private User user;     // 通知用户
    private int type;      // 操作方式
    /**
     * Starts at 0, which is also what the parsers store when "status" is absent, because
     * getIntValue yields 0 for a missing key.
     */
    private int status = 0; // 状态
    private int receiverType; // 通知方式
    /**
     * Starts at 0 rather than null, so a row whose confirmTime read throws still holds 0. When
     * getLong returns without throwing, its result replaces this value as is, so a null can still
     * end up here.
     */
    private Long confirmTime = Long.valueOf(0);
    /**
     * None of the parsers in this class fill this list, so on parsed rows it stays null unless a
     * caller sets it.
     */
    private List<QuestionnaireResult> questionnaireResults;// 公告对应的调查的题目集合
    private User userByNotice; // 通知人
    /**
     * Not set by any parser here; parsed rows carry 0 until set through setConfirmSize.
     */
    private int confirmSize;  //被确认阅读的人数
    /**
     * Total reported by the paged response, copied unchanged into every row by jsonToObject. It is
     * not the number of rows in the page, and rows from jsonToList or jsonToVo keep 0.
     */
    private int count;

    public int getConfirmSize() {
        return confirmSize;
    }

    public void setConfirmSize(final int confirmSize) {
        this.confirmSize = confirmSize;
    }

    public User getUserByNotice() {
        return userByNotice;
    }

    public void setUserByNotice(final User userByNotice) {
        this.userByNotice = userByNotice;
    }


    public Long getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(final Long confirmTime) {
        this.confirmTime = confirmTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(final int receiverType) {
        this.receiverType = receiverType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(final Notice notice) {
        this.notice = notice;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public List<QuestionnaireResult> getQuestionnaireResults() {
        return questionnaireResults;
    }

    public void setQuestionnaireResults(final List<QuestionnaireResult> questionnaireResults) {
        this.questionnaireResults = questionnaireResults;
    }

    /**
     * Parses a paged response {"count": n, "rows": [...]} into one NoticeUser per row. The method
     * never throws: any failure is logged and the rows built so far are returned, so an unreadable
     * input gives an empty list.
     */
    public static List<NoticeUser> jsonToObject(String str) {
        List<NoticeUser> list = new ArrayList<>();
        try {
            JSONObject obj = JSON.parseObject(str);
            // Read once before the loop so every row gets the same total, e.g. count 42 with 10
            // rows gives ten rows whose getCount() is 42.
            int count = obj.getIntValue("count");
            // If "rows" is absent this is null and the size() call below throws, which the outer
            // catch turns into an empty result.
            JSONArray jsonArray = obj.getJSONArray("rows");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject noticeObj = jsonArray.getJSONObject(i);
                NoticeUser noticeUser = new NoticeUser();
                // Only this parser fills count, since only the paged shape carries it.
                noticeUser.setCount(count);
                noticeUser.setId(noticeObj.getLong("id"));
                noticeUser.setReceiverType(noticeObj.getIntValue("receiverType"));
                noticeUser.setType(noticeObj.getIntValue("type"));
                noticeUser.setStatus(noticeObj.getIntValue("status"));
                // A confirmTime that cannot be read as a long is dropped silently, leaving the
                // field at its initial 0 instead of losing the whole row.
                try {
                    noticeUser.setConfirmTime(noticeObj.getLong("confirmTime"));
                } catch (Exception e) {

                }

                // Recipient user. If "user" is absent, userObj is null and the first getLong call
                // throws, so the row keeps a null user and the failure is logged.
                try {
                    User user = new User();
                    JSONObject userObj = noticeObj.getJSONObject("user");
                    user.setId(userObj.getLong("id"));
                    user.setUid(userObj.getString("uid"));
                    user.setUsername(userObj.getString("username"));
                    // Optional strings are copied only when StringUtils.isEmpty reports them
                    // non-empty, so an empty or missing value leaves whatever the User already
                    // holds.
                    if (!StringUtils.isEmpty(userObj.getString("plainPassword"))) {
                        user.setPlainPassword(userObj.getString("plainPassword"));
                    }
                    if (!StringUtils.isEmpty(userObj.getString("email"))) {
                        user.setEmail(userObj.getString("email"));
                    }
                    if (!StringUtils.isEmpty(userObj.getString("remark"))) {
                        user.setRemark(userObj.getString("remark"));
                    }
                    if (!StringUtils.isEmpty(userObj.getString("jobPosition"))) {
                        user.setJobPosition(userObj.getString("jobPosition"));
                    }
                    if (!StringUtils.isEmpty(userObj.getString("remark"))) {
                        user.setRemark(userObj.getString("remark"));
                    }
                    if (!StringUtils.isEmpty(userObj.getString("officePhone"))) {
                        user.setOfficePhone(userObj.getString("officePhone"));
                    }
                    // Numeric user fields use getIntValue, so absent keys become 0 rather than
                    // failing the block.
                    user.setStatus(userObj.getIntValue("status"));
                    user.setCategory(userObj.getIntValue("category"));
                    user.setAvatar(userObj.getString("avatar"));
                    user.setJobTitle(userObj.getIntValue("jobTitle"));
                    user.setSex(userObj.getIntValue("sex"));
                    // Attached only after every read above succeeds, so a half-filled User is
                    // never stored on the row.
                    noticeUser.setUser(user);
                } catch (Exception e) {
                    LogUtils.log("notice", "1e.getmessage=" + e.getMessage().toString());
                }

                // Starts at -1 so that when the notice block fails before reading its category,
                // the notifying-user block below still runs.
                int category = -1;
                try {
                    Notice notice = new Notice();
                    //公告设置

                    JSONObject noticeObjss = noticeObj.getJSONObject("notice");
                    // Read before the other notice fields so the category check below still sees
                    // it even when a later read in this block throws.
                    category = noticeObjss.getIntValue("category");
                    notice.setId(noticeObjss.getLong("id"));
                    notice.setContent(noticeObjss.getString("content"));
                    notice.setTxtTitle(noticeObjss.getString("txtTitle"));
                    // The attachment, send time and category are only passed to LogUtils.log
                    // here. Nothing in this method uses the returned value.
                    LogUtils.log("notice", "jsonObject.getString(\"attachment\")===" + noticeObjss.getString("attachment") + "jsonObject.getLong(\"sendTime\")=" + noticeObjss.getLong("sendTime") + "=jsonObject.getInt(\"category\")=" + noticeObjss.getIntValue("category"));
                    notice.setFixedRate(noticeObjss.getIntValue("fixedRate"));
                    notice.setStatus(noticeObjss.getIntValue("status"));
                    notice.setCategory(noticeObjss.getIntValue("category"));
                    notice.setCreateTime(noticeObjss.getLong("createTime"));
                    notice.setSendTime(noticeObjss.getLong("sendTime"));
                    notice.setAttachment(noticeObjss.getString("attachment"));
                    notice.setQuestionCount(noticeObjss.getIntValue("questionCount"));
                    notice.setNoticePersons(noticeObjss.getIntValue("noticePersons"));
                    notice.setConfirmPersons(noticeObjss.getIntValue("confirmPersons"));

                    // Author of the notice. It is built inside the notice block, so if it is
                    // missing the whole Notice is discarded even though its category was already
                    // read.
                    JSONObject uuu = noticeObjss.getJSONObject("user");
                    User aUser = new User();
                    aUser.setId(uuu.getLong("id"));
                    aUser.setUid(uuu.getString("uid"));
                    aUser.setUsername(uuu.getString("username"));

                    aUser.setPhone(uuu.getString("phone"));
                    aUser.setStatus(uuu.getIntValue("status"));
                    aUser.setCategory(uuu.getIntValue("category"));
                    aUser.setAvatar(uuu.getString("avatar"));
                    if (!StringUtils.isEmpty(uuu.getString("officePhone"))) {
                        aUser.setOfficePhone(uuu.getString("officePhone"));
                    }
                    if (!StringUtils.isEmpty(uuu.getString("plainPassword"))) {
                        aUser.setPlainPassword(uuu.getString("plainPassword"));
                    }
                    if (!StringUtils.isEmpty(uuu.getString("email"))) {
                        aUser.setEmail(uuu.getString("email"));
                    }
                    if (!StringUtils.isEmpty(uuu.getString("remark"))) {
                        aUser.setRemark(uuu.getString("remark"));
                    }
                    if (!StringUtils.isEmpty(uuu.getString("jobPosition"))) {
                        aUser.setJobPosition(uuu.getString("jobPosition"));
                    }
                    if (!StringUtils.isEmpty(uuu.getString("remark"))) {
                        aUser.setRemark(uuu.getString("remark"));
                    }
                    aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                    aUser.setSex(uuu.getIntValue("sex"));
                    notice.setUser(aUser);
                    // Stored last, so a failure anywhere in this block leaves the row's notice
                    // null.
                    noticeUser.setNotice(notice);
                } catch (Exception e) {
                    LogUtils.log("notice", "2e.getmessage=" + e.getMessage().toString());
                }

                // The notifying user is skipped for category 3. For example, a notice with
                // category 3 leaves userByNotice null, while category 1, or -1 after a failed
                // notice read, parses it.
                if (category != 3) {
                    try {
                        User aUsers = new User();
                        /*   通知人字段设置 */
                        JSONObject userByNoticeObj = noticeObj.getJSONObject("userByNotice");
                        // A missing or empty "userByNotice" object is skipped without logging, so
                        // userByNotice stays null for that row.
                        if (userByNoticeObj == null || userByNoticeObj.isEmpty()) {

                        } else {
                            aUsers.setId(userByNoticeObj.getLong("id"));
                            aUsers.setUid(userByNoticeObj.getString("uid"));
                            aUsers.setUsername(userByNoticeObj.getString("username"));
                            aUsers.setPhone(userByNoticeObj.getString("phone"));
                            aUsers.setStatus(userByNoticeObj.getIntValue("status"));
                            aUsers.setCategory(userByNoticeObj.getIntValue("category"));
                            aUsers.setAvatar(userByNoticeObj.getString("avatar"));
                            if (!StringUtils.isEmpty(userByNoticeObj.getString("officePhone"))) {
                                aUsers.setOfficePhone(userByNoticeObj.getString("officePhone"));
                            }
                            if (!StringUtils.isEmpty(userByNoticeObj.getString("plainPassword"))) {
                                aUsers.setPlainPassword(userByNoticeObj.getString("plainPassword"));
                            }
                            if (!StringUtils.isEmpty(userByNoticeObj.getString("email"))) {
                                aUsers.setEmail(userByNoticeObj.getString("email"));
                            }
                            if (!StringUtils.isEmpty(userByNoticeObj.getString("remark"))) {
                                aUsers.setRemark(userByNoticeObj.getString("remark"));
                            }
                            if (!StringUtils.isEmpty(userByNoticeObj.getString("jobPosition"))) {
                                aUsers.setJobPosition(userByNoticeObj.getString("jobPosition"));
                            }
                            if (!StringUtils.isEmpty(userByNoticeObj.getString("remark"))) {
                                aUsers.setRemark(userByNoticeObj.getString("remark"));
                            }
                            aUsers.setJobTitle(userByNoticeObj.getIntValue("jobTitle"));
                            aUsers.setSex(userByNoticeObj.getIntValue("sex"));
                            noticeUser.setUserByNotice(aUsers);
                        }
                    } catch (Exception e) {
                        LogUtils.log("notice", "3e.getmessage=" + e.getMessage().toString());
                    }
                }

                // Added whatever the nested blocks did, so a row can come back with any of user,
                // notice or userByNotice null.
                list.add(noticeUser);
            }
        } catch (Exception e) {
            // Reached when the top level is not a JSON object, "rows" is missing, or a top-level
            // row field throws. Rows added before the failure are kept in the returned list.
            Log.e(NoticeUser.class.getName(), "jsonToObject", e);
        }

        // Never null; empty when nothing could be parsed.
        return list;
    }

    /**
     * Parses a bare JSON array of recipient rows. Unlike jsonToObject it copies every string field
     * as given, including empty ones, also reads phone1 and phone2, and always tries the notifying
     * user whatever the notice category.
     */
    public static List<NoticeUser> jsonToList(String str) {
        List<NoticeUser> list = new ArrayList<NoticeUser>();
        try {
            // The input must be a top-level array; an object here makes parseArray throw and the
            // outer catch returns an empty list.
            JSONArray array = JSON.parseArray(str);
            for (int i = 0; i < array.size(); i++) {
                JSONObject noticeObj = array.getJSONObject(i);
                NoticeUser noticeUser = new NoticeUser();
                // Count is not set, so rows from this parser report getCount() as 0.
                noticeUser.setId(noticeObj.getLong("id"));
                noticeUser.setReceiverType(noticeObj.getIntValue("receiverType"));
                noticeUser.setType(noticeObj.getIntValue("type"));
                noticeUser.setStatus(noticeObj.getIntValue("status"));
                // Same silent fallback as in jsonToObject: an unreadable confirmTime leaves 0.
                try {
                    noticeUser.setConfirmTime(noticeObj.getLong("confirmTime"));
                } catch (Exception e) {

                }

                // The recipient block writes every field without empty checks, so empty strings
                // from the server reach the User as they are.
                try {
                    User aUser = new User();
                    JSONObject uuu = noticeObj.getJSONObject("user");
                    aUser.setId(uuu.getLong("id"));
                    aUser.setUid(uuu.getString("uid"));
                    aUser.setUsername(uuu.getString("username"));
                    aUser.setPlainPassword(uuu.getString("plainPassword"));
                    aUser.setPhone(uuu.getString("phone"));
                    aUser.setEmail(uuu.getString("email"));
                    aUser.setStatus(uuu.getIntValue("status"));
                    aUser.setCategory(uuu.getIntValue("category"));
                    aUser.setAvatar(uuu.getString("avatar"));
                    aUser.setOfficePhone(uuu.getString("officePhone"));
                    aUser.setPhone1(uuu.getString("phone1"));
                    aUser.setPhone2(uuu.getString("phone2"));
                    aUser.setRemark(uuu.getString("remark"));
                    aUser.setJobPosition(uuu.getString("jobPosition"));
                    aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                    aUser.setSex(uuu.getIntValue("sex"));
                    noticeUser.setUser(aUser);
                } catch (Exception e) {
                    Log.e(Organization.class.getName(), "jsonToObject", e);
                }
                // Notifying user. A missing "userByNotice" makes uuu null and the first read
                // throw; the exception is swallowed without logging and userByNotice stays null.
                try {
                    //通知人
                    User aUser = new User();
                    JSONObject uuu = noticeObj.getJSONObject("userByNotice");
                    aUser.setId(uuu.getLong("id"));
                    aUser.setUid(uuu.getString("uid"));
                    aUser.setUsername(uuu.getString("username"));
                    aUser.setPlainPassword(uuu.getString("plainPassword"));
                    aUser.setPhone(uuu.getString("phone"));
                    aUser.setEmail(uuu.getString("email"));
                    aUser.setStatus(uuu.getIntValue("status"));
                    aUser.setCategory(uuu.getIntValue("category"));
                    aUser.setAvatar(uuu.getString("avatar"));
                    aUser.setOfficePhone(uuu.getString("officePhone"));
                    aUser.setPhone1(uuu.getString("phone1"));
                    aUser.setPhone2(uuu.getString("phone2"));
                    aUser.setRemark(uuu.getString("remark"));
                    aUser.setJobPosition(uuu.getString("jobPosition"));
                    aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                    aUser.setSex(uuu.getIntValue("sex"));
                    noticeUser.setUserByNotice(aUser);
                } catch (Exception e) {

                }

                // Notice block. Unlike jsonToObject, no category is kept outside it and nothing
                // later depends on it.
                try {
                    Notice notice = new Notice();
                    //公告设置

                    JSONObject noticeObjss = noticeObj.getJSONObject("notice");
                    notice.setId(noticeObjss.getLong("id"));
                    notice.setContent(noticeObjss.getString("content"));
                    notice.setTxtTitle(noticeObjss.getString("txtTitle"));
                    notice.setAttachment(noticeObjss.getString("attachment"));
                    notice.setFixedRate(noticeObjss.getIntValue("fixedRate"));
                    notice.setStatus(noticeObjss.getIntValue("status"));
                    notice.setCategory(noticeObjss.getIntValue("category"));
                    notice.setCreateTime(noticeObjss.getLong("createTime"));
                    notice.setSendTime(noticeObjss.getLong("sendTime"));
                    notice.setQuestionCount(noticeObjss.getIntValue("questionCount"));
                    notice.setNoticePersons(noticeObjss.getIntValue("noticePersons"));
                    notice.setConfirmPersons(noticeObjss.getIntValue("confirmPersons"));

                    // The author is read inside the notice block, so a missing "user" here
                    // discards the whole Notice for this row.
                    JSONObject uuu = noticeObjss.getJSONObject("user");
                    User aUser = new User();
                    aUser.setId(uuu.getLong("id"));
                    aUser.setUid(uuu.getString("uid"));
                    aUser.setUsername(uuu.getString("username"));
                    aUser.setPlainPassword(uuu.getString("plainPassword"));
                    aUser.setPhone(uuu.getString("phone"));
                    aUser.setEmail(uuu.getString("email"));
                    aUser.setStatus(uuu.getIntValue("status"));
                    aUser.setCategory(uuu.getIntValue("category"));
                    aUser.setAvatar(uuu.getString("avatar"));
                    aUser.setOfficePhone(uuu.getString("officePhone"));
                    aUser.setPhone1(uuu.getString("phone1"));
                    aUser.setPhone2(uuu.getString("phone2"));
                    aUser.setRemark(uuu.getString("remark"));
                    aUser.setJobPosition(uuu.getString("jobPosition"));
                    aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                    aUser.setSex(uuu.getIntValue("sex"));
                    notice.setUser(aUser);
                    // Stored last, so any earlier failure in this block leaves the row's notice
                    // null.
                    noticeUser.setNotice(notice);
                } catch (Exception e) {
                    Log.e(Organization.class.getName(), "jsonToObject", e);
                }
                // Each array element yields one row even if every nested block failed.
                list.add(noticeUser);
            }
        } catch (Exception e) {
            // Failures at the top level or in a row's own fields end the loop; the rows already
            // added are still returned.
            Log.e(NoticeUser.class.getName(), "jsonToObject", e);
        }

        return list;
    }

    /**
     * Parses a single recipient object into one NoticeUser. It returns null only when the
     * top-level parse or the row's own fields fail; nested failures still give a row with some
     * references null.
     */
    public static NoticeUser jsonToVo(String str) {
        // Stays null when the outer try fails before or during construction, which is what callers
        // get back on bad input.
        NoticeUser noticeUser = null;
        try {
            JSONObject noticeObj = JSON.parseObject(str);
            noticeUser = new NoticeUser();
            noticeUser.setId(noticeObj.getLong("id"));
            noticeUser.setReceiverType(noticeObj.getIntValue("receiverType"));
            noticeUser.setType(noticeObj.getIntValue("type"));
            noticeUser.setStatus(noticeObj.getIntValue("status"));
            // Same silent fallback as the list parsers: an unreadable confirmTime leaves 0.
            try {
                noticeUser.setConfirmTime(noticeObj.getLong("confirmTime"));
            } catch (Exception e) {

            }
            // The recipient user is copied with every field, empty values included, matching
            // jsonToList.
            try {
                User aUser = new User();
                JSONObject uuu = noticeObj.getJSONObject("user");
                aUser.setId(uuu.getLong("id"));
                aUser.setUid(uuu.getString("uid"));
                aUser.setUsername(uuu.getString("username"));
                aUser.setPlainPassword(uuu.getString("plainPassword"));
                aUser.setPhone(uuu.getString("phone"));
                aUser.setEmail(uuu.getString("email"));
                aUser.setStatus(uuu.getIntValue("status"));
                aUser.setCategory(uuu.getIntValue("category"));
                aUser.setAvatar(uuu.getString("avatar"));
                aUser.setOfficePhone(uuu.getString("officePhone"));
                aUser.setPhone1(uuu.getString("phone1"));
                aUser.setPhone2(uuu.getString("phone2"));
                aUser.setRemark(uuu.getString("remark"));
                aUser.setJobPosition(uuu.getString("jobPosition"));
                aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                aUser.setSex(uuu.getIntValue("sex"));
                noticeUser.setUser(aUser);
            } catch (Exception e) {
                Log.e(Organization.class.getName(), "jsonToObject", e);
            }
            // Notifying user. An absent object makes the reads throw, and the exception is dropped
            // without logging, leaving userByNotice null.
            try {
                //通知人
                User aUser = new User();
                JSONObject uuu = noticeObj.getJSONObject("userByNotice");
                aUser.setId(uuu.getLong("id"));
                aUser.setUid(uuu.getString("uid"));
                aUser.setUsername(uuu.getString("username"));
                aUser.setPlainPassword(uuu.getString("plainPassword"));
                aUser.setPhone(uuu.getString("phone"));
                aUser.setEmail(uuu.getString("email"));
                aUser.setStatus(uuu.getIntValue("status"));
                aUser.setCategory(uuu.getIntValue("category"));
                aUser.setAvatar(uuu.getString("avatar"));
                aUser.setOfficePhone(uuu.getString("officePhone"));
                aUser.setPhone1(uuu.getString("phone1"));
                aUser.setPhone2(uuu.getString("phone2"));
                aUser.setRemark(uuu.getString("remark"));
                aUser.setJobPosition(uuu.getString("jobPosition"));
                aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                aUser.setSex(uuu.getIntValue("sex"));
                noticeUser.setUserByNotice(aUser);
            } catch (Exception e) {

            }
            // Notice block. It matches jsonToList's and also reads three extra counters that the
            // list parsers do not fill.
            try {
                Notice notice = new Notice();
                //公告设置
                JSONObject noticeObjss = noticeObj.getJSONObject("notice");
                notice.setId(noticeObjss.getLong("id"));
                notice.setContent(noticeObjss.getString("content"));
                notice.setTxtTitle(noticeObjss.getString("txtTitle"));
                notice.setAttachment(noticeObjss.getString("attachment"));
                notice.setFixedRate(noticeObjss.getIntValue("fixedRate"));
                notice.setStatus(noticeObjss.getIntValue("status"));
                notice.setCategory(noticeObjss.getIntValue("category"));
                notice.setCreateTime(noticeObjss.getLong("createTime"));
                notice.setSendTime(noticeObjss.getLong("sendTime"));
                notice.setQuestionCount(noticeObjss.getIntValue("questionCount"));
                // These three totals are read only by this single-object parser; notices from the
                // list parsers keep their defaults.
                notice.setDoddleTotal(noticeObjss.getIntValue("doddleTotal"));
                notice.setNoconfirmTotal(noticeObjss.getIntValue("noconfirmTotal"));
                notice.setReplyCount(noticeObjss.getIntValue("replyCount"));
                notice.setNoticePersons(noticeObjss.getIntValue("noticePersons"));
                notice.setConfirmPersons(noticeObjss.getIntValue("confirmPersons"));
                JSONObject uuu = noticeObjss.getJSONObject("user");
                User aUser = new User();
                aUser.setId(uuu.getLong("id"));
                aUser.setUid(uuu.getString("uid"));
                aUser.setUsername(uuu.getString("username"));
                aUser.setPlainPassword(uuu.getString("plainPassword"));
                aUser.setPhone(uuu.getString("phone"));
                aUser.setEmail(uuu.getString("email"));
                aUser.setStatus(uuu.getIntValue("status"));
                aUser.setCategory(uuu.getIntValue("category"));
                aUser.setAvatar(uuu.getString("avatar"));
                aUser.setOfficePhone(uuu.getString("officePhone"));
                aUser.setPhone1(uuu.getString("phone1"));
                aUser.setPhone2(uuu.getString("phone2"));
                aUser.setRemark(uuu.getString("remark"));
                aUser.setJobPosition(uuu.getString("jobPosition"));
                aUser.setJobTitle(uuu.getIntValue("jobTitle"));
                aUser.setSex(uuu.getIntValue("sex"));
                notice.setUser(aUser);
                // Stored only when every notice and author field was read, so a missing author
                // leaves the notice null.
                noticeUser.setNotice(notice);
            } catch (Exception e) {
                Log.e(Organization.class.getName(), "jsonToObject", e);
            }
        } catch (Exception e) {
            // Logs the failure and resets to null, so a row half-built before the exception is
            // never returned.
            Log.e(NoticeUser.class.getName(), "jsonToObject", e);
            noticeUser = null;
        }
        // Either a row, possibly with null user, notice or notifying user, or null when the
        // top-level read failed.
        return noticeUser;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
