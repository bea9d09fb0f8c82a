/*
 * Gathers shared keys, message type codes, broadcast action names, storage paths and server error
 * texts used across the app, and extends EaseConstant so that class's constants are reachable
 * through this one too. Most members are fixed strings; questions and errorMessages are mutable
 * static collections shared by every caller.
 */
package com.cynetor.easynotice;

import android.os.Environment;

import com.easemob.easeui.EaseConstant;
import com.cynetor.easynotice.domain.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConstants extends EaseConstant {
    /**
     * Key strings only work when the writer and the reader of a value use the same one, so a
     * changed value must be changed on both sides.
     */
    public static final String AVATAR_KEY = "avatar";
    public static final String OBJECT_KEY = "object";
    // object type
    public static final String TYPE_KEY = "type";
    // object id
    public static final String ID_KEY = "id";
    /**
     * 问卷调查
     */
    public final static int MSG_TYPE_ONE = 1;
    /**
     * 正常通知
     */
    public final static int MSG_TYPE_TWO = 2;
    /**
     * 单向通知
     */
    public final static int MSG_TYPE_THREE = 3;
    /**
     * Type 8 has no description here; its meaning comes from the code that compares against it.
     */
    public final static int MSG_TYPE_EIGHT = 8;

    public static final String NEW_FRIENDS_ITEM = "item_new_friends";
    public static final String GROUPS_ITEM = "item_groups";
    public static final String CHATROOM_ITEM = "item_chatroom";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String CONFLICT = "conflict";
    public static final String ROBOTS_ITEM = "item_robots";
    public static final String MSG_TYPE_KEY = "msgtype";
    /**
     * A sender and its receivers match a broadcast only on the exact action string, so each of
     * these values must stay the same wherever it is sent or registered.
     */
    public static final String ACTION_GROUP_CHANGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
    public static final String ACTION_NOTICE_CHANGED = "action_notice_changed";
    public static final String ACTION_ORGANIZATION_CHANGED = "action_orgzniztion_changed";
    public static final String ACTION_ORGANIZATION_NAV_CHANGED = "action_orgzniztion_nav_changed";
    public static final String ACTION_ORGANIZATION_NAV_CHANGED2 = "action_orgzniztion_nav_changed2";
    public static final String ACTION_USER_ORGANIZATION_NAV_CHANGED = "action_user_orgzniztion_nav_changed";
    public static final String ACTION_PUSH_MESSAGE = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
    public static final String FILE_TYPE = "file";
    public static final String IMAGE_TYPE = "image";
    public static final String VOICE_TYPE = "voice";
    public static final boolean ENABLE_DEBUG = false;
    public static final String HREF_TAG = "[href]";
    /**
     * Holds a host and port with no scheme or path, so both must be added to build a full URL.
     */
    public static final String SERVER_ADDRESS = "notice.example:81";
    /**
     * Both cache paths are computed once, when the class first loads, from the external storage
     * root. Each ends in a slash so a file name can be appended directly.
     */
    public static final String imageCacheDir = Environment.getExternalStorageDirectory().getPath() + "/com.notifyto/img/";
    public static final String fileCacheDir = Environment.getExternalStorageDirectory().getPath() + "/com.notifyto/file/";
    /** Camera captures and cropped avatars are written here (the image cache folder). */
    public static final String imagePath = imageCacheDir;
    public static final String PARAMETER_KEY = "parameter";
    public static final String UID_KEY = "uid";
    public static final String PASSWORD_KEY = "password";
    // 问卷缓存
    public static List<Question> questions = new ArrayList<Question>();

    /**
     * Maps a server error code, held as a string, to its message; the anonymous HashMap subclass
     * fills itself in its instance initialiser. Codes are grouped by range: single digits for
     * request format, 1xx for the user account, 2xx for notices and questionnaires, 3xx for units
     * and their members. get returns null for a code not listed, and a numeric code must become a
     * string first, e.g. 205 becomes "205".
     */
    public static Map<String, String> errorMessages = new HashMap<String, String>() {
        {
            put("1", "数据格式错误");
            put("2", "字段不完整");
            put("101", "用户不存在");
            put("102", "更新clienId失败");
            put("103", "原密码错误");
            put("104", "修改密码失败");
            put("105", "修改用户信息失败");
            put("106", "默认催促周期只能是1-2880数字");
            put("107", "性别格式错误");
            put("108", "职级格式错误");
            put("201", "通知确认失败");
            put("202", "委托失败");
            put("203", "新建调查问卷失败");
            put("204", "新建通知失败");
            put("205", "问卷至少要加一道题目");
            put("206", "接收人不能为空");
            put("207", "答案不能为空");
            put("208", "联系人不能为空");
            put("209", "答题失败");
            put("210", "通知不存在");
            // 211 has the same text as 201, and 212 the same as 202, so a message alone does not
            // identify its code.
            put("211", "通知确认失败");
            put("212", "委托失败");
            put("213", "通知删除失败");
            put("214", "催促失败");
            put("215", "模板名称为空");
            put("216", "保存模板失败");
            put("301", "新建单位失败");
            put("302", "口令不存在");
            put("303", "用户加入单位失败");
            put("304", "单位不存在");
            put("305", "更新单位失败");
            put("306", "更改上级单位失败");
            put("307", "口令已失效");
            put("308", "拆分组织失败");
            put("309", "单位成员不存在");
            put("310", "修改单位成员信息失败");
            put("311", "初始码不存在");
            put("312", "初始码已失效");
            put("313", "初始单位失败");
            put("314", "删除单位成员失败");
            put("315", "删除单位失败");
            put("316", "您已经加入了该单位，不能重新加入！");
            put("317", "内部机构不存在");
            put("318", "同一个单位内不能挂靠\t");
            put("319", "申请加入上级单位时，原单位和上级单位不能是同一个单位");
            put("320", "更改上级单位时，原单位不能是一级单位");
            put("321", "更改上级单位时，原单位和上级单位只能是同一个单位");
            put("322", "更改上级单位时，上级单位不能是原单位或其下级单位");
            put("323", "不能指派管理员为发报员");
            put("324", "自己不能修改自己的单位权限");
            put("325", "审核单位失败");
            put("326", "该单位成员已经审核，不能重复审核");
            put("327", "待审核单位不存在");
            put("328", "待审核单位成员不存在");
            put("329", "该单位已经审核，不能重复审核");
            put("330", "单位成员审核记录删除失败");
            put("331", "单位审核记录删除失败");
            put("332", "原单位待审核中，不能更改上级单位");
            put("333", "上级单位待审核中，不能作为上级单位");
            put("334", "删除通知群失败");
            put("335", "更新单位口令失败");
            put("336", "您已经申请加入该单位");
        }
    };
}
