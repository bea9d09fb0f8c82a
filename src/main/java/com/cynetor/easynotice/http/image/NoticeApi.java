/*
 * Gathers the server endpoint addresses for the notice service, static helpers that call some of
 * them, and image display presets. Each network helper builds xUtils RequestParams, sends them
 * through NoticeHttp.get or NoticeHttp.post, and wraps the reply in a RequestCallBack that
 * forwards to the caller's NoticeHttp.Callback: onSuccess gets the raw response, a parsed value or
 * the body text, and onError gets the error text. loadAndSaveUserInfo also writes the returned
 * user into the PrefsManager and UserManager singletons and pushes the nickname to the chat SDK.
 * The display helpers pass a URL and one of three DisplayImageOptions presets to the Universal
 * Image Loader singleton. The class keeps no state of its own; anything shared lives in those
 * singletons.
 */
package com.cynetor.easynotice.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Regist;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.net.NoticeHttp.Callback;
import com.cynetor.easynotice.utils.BitmapCompressor;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

import org.brisarex.widget.upgrade.http.DownloadManager;
import org.brisarex.widget.upgrade.http.DownloadService;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class NoticeApi {

	/**
	 * The constants from here to the last commented block spell out the scheme, host and port in
	 * full. They do not read HOST, so changing HOST alone leaves them pointing at the old server.
	 */
	public static final  String GROUP_MEMBER_LIST = "http://notice.example:81/ens/contacts/usergroup/open/memberlist";
	public static final  String DELETE_GROUP = "http://notice.example:81/ens/contacts/usergroup/open/deleteGroup";
	public static final  String SAVE_TEMPLATE = "http://notice.example:81/ens/notice/open/saveTemplet";
	public static final  String TEMPLATE_LIST = "http://notice.example:81/ens/notice/open/getTempletList";
	public static final  String ADD_ORG = "http://notice.example:81/ens/contacts/organization/open/addOrg";
	public static final  String UPDATE_ORG = "http://notice.example:81/ens/contacts/organization/open/updateOrg";
	public static final  String JOIN_ORG = "http://notice.example:81/ens/contacts/organization/open/joinOrg";
	public static final  String VALID_ORG_PASSWORD = "http://notice.example:81/ens/contacts/organization/open/validPassword";
	public static final  String INIT_ORG = "http://notice.example:81/ens/contacts/organization/open/initOrg";
	public static final  String USER_LIST_BY_UIDS = "http://notice.example:81/ens/contacts/organization/open/getUserListByUids";
	public static final  String USER_LIST_BY_IDS = "http://notice.example:81/ens/contacts/organization/open/getUserListByIds";
	public static final  String SELECT_USER_TO_ORG = "http://notice.example:81/ens/contacts/organization/open/selectUserToOrg";
	public static final  String LIST_ORG_USER = "http://notice.example:81/ens/contacts/organization/open/listUser";
	public static final  String USER_ORG_LIST = "http://notice.example:81/ens/contacts/organization/open/getUserOrgListById";
	public static final  String ALL_PROVINCES = "http://notice.example:81/ens/region/open/getAllProvince";
	public static final  String REGIONS_BY_PARENT = "http://notice.example:81/ens/region/open/getRegionsByParentId";
	public static final  String METADATA_LIST = "http://notice.example:81/ens/contacts/organization/open/getMetadataList";
	public static final  String ORG_JSON_EDIT = "http://notice.example:81/ens/contacts/organization/open/jsonedit";

	public static final  String MERGE_ORG = "http://notice.example:81/ens/contacts/organization/open/mergerOrg";
	public static final  String SPLIT_ORG = "http://notice.example:81/ens/contacts/organization/open/splitOrg";

	public static final  String CHANGE_APP_PASSWORD = "http://notice.example:81/ens/security/user/changeApppwd";
	public static final  String SEND_SMS = "http://notice.example:81/ens/security/user/open/sendSMS";
	public static final  String UPDATE_USER = "http://notice.example:81/ens/security/user/updateUser";
	public static final  String DELETE_USER_ORG = "http://notice.example:81/ens/contacts/organization/open/userOrgDelete";
	public static final  String DELETE_ORG = "http://notice.example:81/ens/contacts/organization/open/deleteOrg";
	public static final  String UPDATE_ORG_PASSWORD = "http://notice.example:81/ens/contacts/organization/open/updateOrgPwd";

	public static final String HTTP_PREFIX = "http://";

	// 保存上级逻辑组织
	public static final  String SAVE_SUPERIOR_ABORAL_DEPT = "http://notice.example:81/ens/api/organization/saveSuperiorAboralDept";
	// 查询待审核的上级逻辑组织
	public static final  String QUERY_AUDITING_SUPERIOR_DEPT = "http://notice.example:81/ens/api/organization/queryAuditingSuperiorAboralDept";
	// 审核上级逻辑组织申请
	public static final  String AUDIT_SUPERIOR_DEPT = "http://notice.example:81/ens/api/organization/auditSuperiorAboralDept";
	// 查询组织架构下的用户信息
	public static final  String QUERY_ORGAN_USER = "http://notice.example:81/ens/api/contacts/queryOrganUser";
	// 查询组织下的子部门和联系人
	public static final  String QUERY_SUB_DEPT_AND_CONTACTS = "http://notice.example:81/ens/api/organization/querySubAboralDeptAndContacts";
	// 查找当前组织的所有上级
	public static final  String GET_SUB_MASTERS = "http://notice.example:81/ens/api/contacts/getSubMasters";
	// 修改聊天关联群组信息
	public static final  String MODIFY_CHAT = "http://notice.example:81/ens/api/chat/modify";
	// 查询聊天群组关联信息
	public static final  String QUERY_CHAT = "http://notice.example:81/ens/api/chat/query";
	// 创建聊天群组关联
	public static final  String CREATE_CHAT = "http://notice.example:81/ens/api/chat/create";
	// 设置群屏蔽状态
	public static final  String SHIELD_CHAT = "http://notice.example:81/ens/api/chat/shield";
	// 判断群是否被屏蔽
	public static final  String IS_CHAT_SHIELDED = "http://notice.example:81/ens/api/chat/isShield";
	// 获取被屏蔽的群会话列表
	public static final  String SHIELD_GROUPS = "http://notice.example:81/ens/api/chat/shieldGroups";
	// 获取授权码
	public static final  String GET_AUTH_CODE = "http://notice.example:81/ens/api/security/getAuthCode";
	//  获取子群成员列表
	public static final  String GET_NOTICE_GROUP_MEMBERS = "http://notice.example:81/ens/api/noticeGroup/getGroupMembers";
	//  删除子群成员
	public static final  String DELETE_NOTICE_GROUP_MEMBERS = "http://notice.example:81/ens/api/noticeGroup/deleteGroupMembers";
	//  添加子群成员
	public static final  String ADD_NOTICE_GROUP_MEMBERS = "http://notice.example:81/ens/api/noticeGroup/addGroupMembers";
	//  更新uid 对应的clientId
	public static final  String UPDATE_CLIENT_ID = "http://notice.example:81/ens/notice/open/updateClientId";
	//  根据组织父id，查询组织列表
	public static final  String ORG_LIST_BY_PARENT = "http://notice.example:81/ens/contacts/organization/open/getOrgListByParentId";
	//  组织加入组织
	public static final  String ORG_JOIN_ORG = "http://notice.example:81/ens/contacts/organization/open/orgJoinOrg";
	//  根据用户标识查询uid
	public static final  String UID_BY_USER_MARK= "http://notice.example:81/ens/contacts/organization/open/getUidByUserMark";
	//  根据用户获取置顶组织
	public static final  String TOP_ORGS_BY_USER= "http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser";
	//  根据组织id 查询组织
	public static final  String ORGANIZATION_BY_ID= "http://notice.example:81/ens/contacts/organization/open/getOrganizationById";
	//  根据组织code 查询组织id
	public static final  String ORG_ID_BY_CODE= "http://notice.example:81/ens/contacts/organization/open/getOrgIdByCode";
	//  校验组织
	public static final  String VERIFY_ORG= "http://notice.example:81/ens/contacts/organization/open/verifyOrg";
	//  判断成员是否是组织人
	public static final  String VERIFY_ORG_MEMBER= "http://notice.example:81/ens/contacts/organization/open/verifyOrgMember";
	//  查询组织审核列表
	public static final  String ORG_REVIEW_LIST= "http://notice.example:81/ens/contacts/organization/open/getOrgReviewlist";
	//  查询用户审核列表
	public static final  String USER_ORG_REVIEW_LIST= "http://notice.example:81/ens/contacts/organization/open/getUserOrgReviewlist";
	//  用户删除加入组织的审核记录
	public static final  String DELETE_USER_ORG_REVIEW= "http://notice.example:81/ens/contacts/organization/open/userOrgReviewDelete";
	//  删除组织的审核记录
	public static final  String DELETE_ORG_REVIEW= "http://notice.example:81/ens/contacts/organization/open/orgReviewDelete";
	//  判断是否有审核消息
	public static final  String HAS_REVIEW_MSG= "http://notice.example:81/ens/contacts/organization/open/isHasReviewMsg";
	//  更新用户与组织的关联关系
	public static final  String UPDATE_USER_ORGS= "http://notice.example:81/ens/contacts/organization/open/updateUserOrgs";
	//  根据编码查询组织信息
	public static final  String QUERY_ORGAN_BY_CODE= "http://notice.example:81/ens/api/organization/queryOrganByCode";
	//  加入组织
	public static final  String JOIN_ORGAN= "http://notice.example:81/ens/api/organization/joinOrgan";
	//  创建系统组织
	public static final  String CREATE_SYSTEM_ORGAN= "http://notice.example:81/ens/api/system/createSystemOrgan";
	//  首页
	public static final  String HOMEPAGE= "http://notice.example:81/ens/api/contacts/homepage";
	//  解散组织
	public static final  String DISBAND_ORGAN= "http://notice.example:81/ens/api/organization/disbandOrgan";
	//  根据organID查询组织
	public static final  String ORGAN_BY_ID= "http://notice.example:81/ens/api/organization/getOrganById";
	//  修改密码
	public static final  String UPDATE_ORGAN_PASSWORD= "http://notice.example:81/ens/api/organization/updateOrganPassword";
	//  查询下级组织
	public static final  String SUBORDINATE_ORGAN_BY_ID= "http://notice.example:81/ens/api/organization/getSubordinateOrganById";
	//  查询下级逻辑组织
	public static final  String QUERY_SUBORDINATE_DEPT= "http://notice.example:81/ens/api/organization/querySubordinateAboralDept";
	//  保存下级逻辑组织
	public static final  String SAVE_SUBORDINATE_DEPT= "http://notice.example:81/ens/api/organization/saveSubordinateAboralDept";
	//  查询上级组织
	public static final  String SUPERIOR_ORGAN_BY_ID= "http://notice.example:81/ens/api/organization/getSuperiorOrganById";
	//  查询上级逻辑组织
	public static final  String QUERY_SUPERIOR_DEPT= "http://notice.example:81/ens/api/organization/querySuperiorAboralDept";

	/**
	 * Host and port with no scheme. RESOURCE_URL and the endpoint constants from REGISTER_URL to
	 * GROUP_LIST are built from this value.
	 */
	public static final  String HOST = "notice.example:81";
	/**
	 * The trailing slash lets a caller append a relative resource path directly, for example
	 * "a/b.png" becomes RESOURCE_URL + "a/b.png".
	 */
	public static final  String RESOURCE_URL = "http://" + HOST + "/resource/";

	public static final  String REGISTER_URL = "http://"+HOST+"/ens/webim/ajaxsignup";

	public static final  String ORG_JSON_LIST = "http://"+HOST+"/ens/contacts/organization/open/jsonlist";

	public static final  String ORG_LIST = "http://"+HOST+"/ens/contacts/organization/open/getorglist";
	public static final  String SENDER_ORG_LIST = "http://"+HOST+"/ens/contacts/organization/open/getsenderOrgList";

	public static final  String ORG_MEMBER_JSON_LIST = "http://"+HOST+"/ens/contacts/organization/open/jsonmemberlist";

	public static final  String NOTICE_BY_USER_LIST = "http://"+HOST+"/ens/notice/open/jsonByUserlist";

	public static final String UPLOAD_FILE = "http://" + HOST + "/ens/common/uploadFile";

	public static final  String RELEASE_NOTICE = "http://"+HOST+"/ens/notice/open/release";

	public static final  String RELEASE_QUESTIONNAIRE = "http://"+HOST+"/ens/notice/open/releaseQuest";

	public static final  String QUESTIONNAIRE_RESULT = "http://"+HOST+"/ens/notice/open/getNaireResult";

	public static final  String CONFIRM_NOTICE = "http://"+HOST+"/ens/notice/open/confirmNotice";

	public static final  String REPLY_NOTICE = "http://"+HOST+"/ens/notice/open/replyNotice";

	public static final  String VIEW_NOTICE = "http://"+HOST+"/ens/notice/open/view";

	public static final  String QUESTIONNAIRE_QUESTION = "http://"+HOST+"/ens/notice/open/getNaireQuestion";

	public static final  String ANSWER_QUESTIONS = "http://"+HOST+"/ens/notice/open/answerQuestions";

	public static final  String REPLY_LIST = "http://"+HOST+"/ens/notice/open/replyList";

	public static final  String NOTICE_USER_LIST = "http://"+HOST+"/ens/notice/open/getNoticeUserList";

	public static final  String SPEED_NOTICE = "http://"+HOST+"/ens/notice/open/speedNotice";

	public static final  String USER_INFO = "http://"+HOST+"/ens/notice/open/getUserInfo";

	public static final  String DELEGATION = "http://"+HOST+"/ens/notice/open/delegation";

	public static final  String SAVE_GROUP = "http://"+HOST+"/ens/notice/open/saveGroup";
	public static final  String CREATE_GROUP = "http://"+HOST+"/ens/notice/open/createGroup";

	public static final  String GROUP_LIST = "http://"+HOST+"/ens/contacts/usergroup/open/grouplist";


	/**
	 * Log tag shared by every callback in this class, so their log lines can be filtered together.
	 */
	private static final  String TAG = NoticeApi.class.getCanonicalName();


	/**
	 * Plain images are cached on disk only, never in memory. RGB_565 stores two bytes per pixel
	 * instead of four for ARGB_8888, but it drops the alpha channel, so transparent areas do not
	 * survive decoding.
	 */
	public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
	.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
	.build();

	/**
	 * cacheInMemory is called twice; the builder keeps the last value, so avatars are cached in
	 * memory (true) as well as on disk. RoundedBitmapDisplayer(100) rounds the corners with a
	 * 100-pixel radius, and the default avatar drawable is shown while loading, for an empty URI
	 * and on failure.
	 */
	public static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
	.cacheInMemory(false)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(100))
	.showImageOnLoading(R.drawable.default_useravatar)
	.showImageForEmptyUri(R.drawable.default_useravatar)
	.showImageOnFail(R.drawable.default_useravatar).cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	
	/**
	 * Logos show the launcher icon while loading, for an empty URI and on failure. They are cached
	 * in memory and on disk.
	 */
	public static final DisplayImageOptions LOGO_OPTIONS = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_launcher)
	.showImageForEmptyUri(R.drawable.ic_launcher)
	.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisk(true)
	.build();

	/**
	 * Hands everything to the image loader unchanged, so the caller's listeners receive its start,
	 * progress, completion and failure events. The ImageLoader singleton must already be
	 * initialised with a configuration, or the library throws.
	 */
	public static void displayImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options, 
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener, progressListener);
	}

	/**
	 * Sends a sign-up request to REGISTER_URL and reports the outcome through the callback:
	 * onSuccess with the raw response, or onError with a message.
	 */
	public static void register(Regist reg, final Callback<ResponseInfo<String>> callback) {
		RequestParams params = new RequestParams();
		// android, username and nickname travel in the query string, while the password is placed
		// in the request body by addBodyParameter.
		params.addQueryStringParameter("android", reg.getAndroid());
		params.addQueryStringParameter("username", reg.getUsername());
		params.addBodyParameter("password", reg.getPassword());
		params.addQueryStringParameter("nickname", reg.getNickname());

		NoticeHttp.post(REGISTER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				callback.onSuccess(arg0);
			}

			@Override
			public void onFailure(HttpException arg0, String errInfo) {
				Log.e(TAG, "onFailure---->"+arg0.getExceptionCode(), arg0);
				String msg = errInfo;
				// Exception code 419 is turned into a fixed message saying the number is already
				// registered. Any other code passes the library's errInfo through unchanged.
				if(arg0.getExceptionCode() == 419){
					msg = "号码已注册";
				}
				callback.onError(msg);
			}

			@Override
			public void onCancelled() {
				callback.onStart();
			}

		});
	}

	/**
	 * Fetches the user record for userName from USER_INFO, stores its fields locally, then passes
	 * the raw response to the callback. A null userName is sent as the text "null", because it is
	 * concatenated with an empty string.
	 */
	public static void loadAndSaveUserInfo(String userName, final Callback<ResponseInfo<String>> callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userInfo", ""+userName);
		// The current time in milliseconds makes each request URL different, so repeated calls
		// cannot be answered from a cached GET response.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

		NoticeHttp.get(USER_INFO, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(final ResponseInfo<String> arg0) {
				try {
					// For an empty or missing body nothing is saved, but onSuccess is still called
					// with that response.
					if(StringUtils.isNotEmpty(arg0.result)){
						final User user = User.jsonToVo(arg0.result);
						// The id, uid, phone and username of the parsed User are copied into
						// PrefsManager under id, uid, telnumber and nick. Later reads of those
						// preferences see this user.
						PrefsManager.getInstance().setId(user.getId());
						PrefsManager.getInstance().setUid(user.getUid());
						PrefsManager.getInstance().setTelnumber(user.getPhone());
						PrefsManager.getInstance().setNick(user.getUsername());
						// The role is read straight from the raw JSON's "role" key rather than
						// from the parsed User. If the key is absent, getString returns null, and
						// null is what gets stored.
						UserManager.getInstance().setRole(JSON.parseObject(arg0.result).getString("role"));
						// The chat SDK nickname update runs on a new background thread, so the
						// callback does not wait on it. A failure there is only logged and never
						// reaches the caller.
						new Thread(new Runnable() {
							public void run() {
								try {
									EMChatManager.getInstance().updateCurrentUserNick(user.getUsername());
								} catch (Exception e) {
									Log.e(TAG, "Exception", e);
								}
							}
						}).start();
					}
					// This call sits inside the try block. If parsing or any preference write
					// throws first, the exception is only logged, and the caller receives neither
					// onSuccess nor onError.
					callback.onSuccess(arg0);
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}

			}

			@Override
			public void onFailure(HttpException arg0, String errInfo) {
				Log.e(TAG, errInfo, arg0);
				callback.onError(errInfo);
			}

			@Override
			public void onCancelled() {
				callback.onStart();
			}
		});
	}

	/**
	 * Reads the same user record as loadAndSaveUserInfo but saves nothing. It hands the parsed
	 * User, or null, to the callback. No timestamp parameter is added here, so identical requests
	 * produce identical URLs.
	 */
	public static void fetchUserInfo(String userName, final Callback<User> callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userInfo", ""+userName);

		NoticeHttp.get(USER_INFO, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(final ResponseInfo<String> arg0) {
				try {
					User fetchUser = null;
					// An empty body gives onSuccess(null), so callers must handle a null User. A
					// parse exception is logged and no callback method runs.
					if(StringUtils.isNotEmpty(arg0.result)){
						final User user = User.jsonToVo(arg0.result);
						fetchUser = user;
					}
					callback.onSuccess(fetchUser);
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}

			}

			@Override
			public void onFailure(HttpException arg0, String errInfo) {
				Log.e(TAG, errInfo, arg0);
				callback.onError(errInfo);
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/**
	 * 
	 * @param file_type 为2时先压缩图片再上传
	 */
	public static void uploadFile(Context context, String filePath, String savePath, int file_type, final Callback<String> callback) {
		// Uploads one file as a multipart part named "file" to UPLOAD_FILE. savePath, the file's
		// base name and a timestamp go in the query string. The callback gets the response body
		// text, or onError with the library's error text.
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		File file = null;
		// When file_type is 2, the file at the path returned by BitmapCompressor.compress is
		// uploaded in place of the original. Every other value uploads filePath as given.
		if (file_type == 2) {
			file = new File(BitmapCompressor.compress(context, filePath));
		} else {
			file = new File(filePath);
		}
		FileBody fileBody = new FileBody(file);
		entity.addPart("file", fileBody);
		params.setBodyEntity(entity);
		params.addQueryStringParameter("savePath", savePath);
		// Strips only the last extension. "photo.v2.jpg" gives "photo.v2", and "README" has no dot
		// and stays "README". A name whose only dot comes first, such as ".cfg", has lastIndexOf 0
		// and becomes the empty string.
		params.addQueryStringParameter("filename", file.getName().lastIndexOf(".") < 0 ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf(".")));
		// A fresh millisecond timestamp makes each upload request URL unique.
		params.addQueryStringParameter("t", System.currentTimeMillis()+"");
		NoticeHttp.post(NoticeApi.UPLOAD_FILE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "upload file "+arg0.result);
				// The raw response body is passed on unparsed; the caller decides how to read it.
				callback.onSuccess(arg0.result);
			}

			@Override
			public void onFailure(HttpException arg0, String errInfo) {
				callback.onError(errInfo);
				Log.e(TAG, "", arg0);
			}

		});
	}
	

	/**
	 * Queues a download of fileUrl through the DownloadManager from DownloadService. The dir
	 * argument is used both as the target location and as the source of the task's name.
	 */
	public static void downloadFile(Context context, String fileUrl, String dir, final RequestCallBack<File> back) {
		DownloadManager downloadManager = DownloadService.getDownloadManager(context);
		// getName returns the last path segment, so "/sdcard/app/update.apk" gives "update.apk" as
		// the download name. A dir ending in a separator still yields its final segment.
		File file = new File(dir);
		try {
			downloadManager.addNewDownload(fileUrl, file.getName(),dir, true, true, back);
		} catch (DbException e) {
			// When a DbException is thrown while adding the task, it is only logged. The
			// RequestCallBack receives no failure notice, so the caller learns nothing from this
			// path.
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Posts the phone list and message text to SEND_SMS as query parameters, together with a
	 * timestamp. The raw response or the error text is returned through the callback. Any joining
	 * of several numbers into one string happens in the caller.
	 */
	public static void sendSms(String phones, String content, final Callback<ResponseInfo<String>> callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("t", System.currentTimeMillis()+"");
		params.addQueryStringParameter("phones", phones);
		params.addQueryStringParameter("content", content);

		NoticeHttp.post(SEND_SMS, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				callback.onSuccess(arg0);
			}

			@Override
			public void onFailure(HttpException arg0, String errInfo) {
				Log.e(TAG, "onFailure---->"+arg0.getExceptionCode(), arg0);
				callback.onError(errInfo);
			}

			@Override
			public void onCancelled() {
				callback.onStart();
			}

		});
	}

	/**
	 * Shows a plain image with DEFAULT_OPTIONS and no listeners, so the caller gets no load
	 * events.
	 */
	public static void displayImage(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv,DEFAULT_OPTIONS, null, null);
	}

	/**
	 * Shows a rounded user avatar with AVATAR_OPTIONS. A null or empty URL shows the default
	 * avatar.
	 */
	public static void displayAvatar(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv,AVATAR_OPTIONS, null, null);
	}
	
	/**
	 * Shows an image with LOGO_OPTIONS, so a missing or failed URL falls back to the launcher
	 * icon.
	 */
	public static void displayLogo(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv,LOGO_OPTIONS, null, null);
	}
}
