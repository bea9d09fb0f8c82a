package com.cynetor.easynotice.net;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 应用服务器的 Retrofit 接口.
 * 除 setGroupAdmin 和 becomeObserver 外, 参数都是 BaseReq.toJsonString() (签名并加密), 以表单字段 param 发送;
 * 返回 {"status", "msg", "data": CryptoUtils 加密的数据}.
 */
public interface ApiService {

    /** 管理员认证申请: organId, name, telephone, mobilePhone, userId, id */
    @FormUrlEncoded
    @POST("ens/api/recognised/v3/apply")
    Call<String> applyAuth(@Field("param") String param);

    /** 查询自己的认证申请: userId, organId -> UserOrganizationReview */
    @FormUrlEncoded
    @POST("ens/api/recognised/v3/query")
    Call<String> queryAuthApply(@Field("param") String param);

    /** 转让管理员: userId, organId, transferUserId */
    @FormUrlEncoded
    @POST("ens/api/organization/transferAdmin")
    Call<String> transferAdmin(@Field("param") String param);

    /** 手机号是否已注册: phone (逗号分隔) -> [{phoneNo, isRegistered, uid}] */
    @FormUrlEncoded
    @POST("ens/api/contacts/checkRegistered")
    Call<String> checkRegistered(@Field("param") String param);

    /** 群管理的 token: userId -> {token, date} */
    @FormUrlEncoded
    @POST("ens/api/chat/token")
    Call<String> getChatToken(@Field("param") String param);

    /** 群成员的用户信息: uid 逗号列表 -> 用户数组 */
    @FormUrlEncoded
    @POST("ens/api/chat/groupMembers")
    Call<String> getGroupMembers(@Field("uids") String uids);

    /** 设置群管理员 (IM REST 接口): body {"newadmin": uid} */
    @POST("http://a1.easemob.com/YOUR_EASEMOB_ORG/YOUR_EASEMOB_APP/chatgroups/{groupId}/admin")
    Call<String> setGroupAdmin(@Body RequestBody body, @Header("Authorization") String authorization, @Path("groupId") String groupId);

    /** 行业列表: id, userId -> [IndustryInfo] */
    @FormUrlEncoded
    @POST("ens/api/observer/queryIndustry")
    Call<String> queryIndustry(@Field("param") String param);

    /** 新增行业: id, name, userId -> IndustryInfo */
    @FormUrlEncoded
    @POST("ens/api/observer/addIndustry")
    Call<String> addIndustry(@Field("param") String param);

    /** 行业下的品牌: ids, userId -> [{id, industryName, userId, brandList}] */
    @FormUrlEncoded
    @POST("ens/api/observer/queryBrands")
    Call<String> queryBrands(@Field("param") String param);

    /** 新增品牌: id (行业), name, bid, userId -> BrandInfo */
    @FormUrlEncoded
    @POST("ens/api/observer/addBrand")
    Call<String> addBrand(@Field("param") String param);

    /** 申请成为观察员 (不加密), 成功时返回 200 */
    @FormUrlEncoded
    @POST("ens/api/observer/becomeObserver")
    Call<String> becomeObserver(@Field("userType") int[] userType, @Field("resources") String[] resources,
                                @Field("userId") Long userId, @Field("checkedJson") String checkedJson);
}
