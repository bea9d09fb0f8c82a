/*
 * Lists requests from users to join a unit and lets the user approve, reject or delete them.
 * getView fills a recycled row through its ViewHolder with the applicant's name, avatar and the
 * unit applied to. Tapping the row opens LookMemberInfoActivity, long-pressing asks to delete, and
 * pending rows show an audit button. verifyReview and deleteReview send GET requests to the
 * member-review endpoints with the current user's id and the review id. On HTTP success each posts
 * a PageInfo with total 1 and enabled true on the default EventBus. Neither changes reviews, so
 * rows keep their old state until setReviews supplies a new list.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.UserOrganizationReview;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.ui.LookMemberInfoActivity;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserOrganizationReviewAdapter extends BaseAdapter {

    private static final String TAG = UserOrganizationReviewAdapter.class.getName();

    Activity activity;

    /**
     * The constructor overwrites this empty list, so the caller's list must not be null: getCount
     * and getItem read it directly.
     */
    public List<UserOrganizationReview> reviews = new ArrayList<UserOrganizationReview>();

    public UserOrganizationReviewAdapter(Activity activity, List<UserOrganizationReview> reviews) {
        this.activity = activity;
        this.reviews = reviews;
    }

    /**
     * Swaps the backing list without notifying observers; the caller has to refresh the view.
     */
    public void setReviews(List<UserOrganizationReview> reviews) {
        this.reviews = reviews;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int arg0) {
        return reviews.get(arg0);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the row id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The row's views are found once when it is inflated and kept in its tag; a recycled row
        // reads them back from there.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.activity_auth_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.authStatusTv = (TextView) convertView.findViewById(R.id.tv_auth);
            holder.avatarImg = (CircleImageView) convertView.findViewById(R.id.iv_img);
            holder.qytxlLayout = (LinearLayout) convertView.findViewById(R.id.ll_qytxl);
            holder.authLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth);
            holder.authBtn = (TextView) convertView.findViewById(R.id.btn_auth);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserOrganizationReview review = (UserOrganizationReview) getItem(position);
        holder.nameTv.setText(review.getUser().getUsername());
        // Only the parent unit is named. A failure such as a null parent is logged and the row
        // still shows. The text is set as a hint, so it appears only while the view has no text.
        try {
            holder.contentTv.setHint("申请加入单位[" + review.getParent().getName() + "]");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // Clearing the image when there is no avatar stops a recycled row from keeping the
        // previous applicant's picture.
        if(!StringUtils.isEmpty(review.getUser().getAvatar())){
            NoticeApi.displayAvatar("http://notice.example:81" + "/resource/" + review.getUser().getAvatar(), holder.avatarImg);
        }else{
            holder.avatarImg.setImageDrawable(null);
        }

        // Set on every call so the click uses this position's review, not the one the recycled row
        // held before.
        holder.qytxlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent frontUserDetailIntent = new Intent(activity, LookMemberInfoActivity.class);
                // The applicant's uid is passed to the detail screen under the extra key "id".
                frontUserDetailIntent.putExtra("id", review.getUser().getUid());
                activity.startActivity(frontUserDetailIntent);
            }
        });

        // Status 0 is pending and shows the audit button, 2 shows "rejected", and any other value,
        // e.g. 1, shows "approved". Every branch sets both the button and the status view, because
        // a recycled row may carry the other state.
        if (review.getStatus() == 0) {
            holder.authLayout.setVisibility(View.VISIBLE);
            holder.authStatusTv.setVisibility(View.GONE);
            holder.authBtn.setVisibility(View.VISIBLE);
            holder.authBtn.setText("审核");
        } else if (review.getStatus() == 2) {
            holder.authLayout.setVisibility(View.VISIBLE);
            holder.authBtn.setVisibility(View.GONE);
            holder.authStatusTv.setHint("已被拒绝");
            holder.authStatusTv.setVisibility(View.VISIBLE);
        } else {
            holder.authLayout.setVisibility(View.VISIBLE);
            holder.authBtn.setVisibility(View.GONE);
            holder.authStatusTv.setHint("已通过");
            holder.authStatusTv.setVisibility(View.VISIBLE);
        }
        holder.authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Approve" (positive) sends status 0, and "not approved" (negative) sends status
                // 1.
                new AlertDialog.Builder(activity).setTitle("审核") //设置对话框的标题
                        .setIcon(android.R.drawable.ic_dialog_alert) //设置对话框标题前的图标
                        .setPositiveButton("审核通过", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifyReview(review, 0);
                            }
                        }).setNegativeButton("审核不通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyReview(review, 1);
                    }
                }).show();//在按键响应事件中显示此对话框
            }

        });
        holder.qytxlLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity).setTitle("删除") //设置对话框的标题
                        .setMessage("确定要删除吗?") //设置显示的内容
                        .setIcon(android.R.drawable.ic_dialog_alert) //设置对话框标题前的图标
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteReview(review);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {//添加取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();//在按键响应事件中显示此对话框
                // Returning true consumes the long press, so the click listener does not run as
                // well.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Deletes one membership review by sending its id in userOrgReviewIds together with the
     * current user's id from PrefsManager.
     */
    private void deleteReview(UserOrganizationReview review) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("userOrgReviewIds", "" + review.getId());
        // The timestamp in milliseconds makes each request URL distinct.
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81" + "/ens/contacts/organization/open/userOrgReviewDelete", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onCancelled() {

                    }

                    // Any HTTP success posts the PageInfo event; the response body is not read.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            PageInfo pageInfo = new PageInfo();
                            pageInfo.setTotal(1);
                            pageInfo.setEnabled(true);
                            EventBus.getDefault().post(pageInfo);
                        } catch (Exception e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    // Logs the error and shows the message string the library passes.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e(TAG, s, e);
                        MessageUtils.showMessage(activity, s);
                    }
                });
    }

    /**
     * Sends the decision for one membership review under userOrgReviewId: 0 from the approve
     * button, 1 from the reject button.
     */
    private void verifyReview(UserOrganizationReview review, int status) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("userOrgReviewId", "" + review.getId());
        params.addQueryStringParameter("status", "" + status);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81" + "/ens/contacts/organization/open/verifyOrgMember", params,
                new RequestCallBack<String>() {


                    @Override
                    public void onCancelled() {

                    }

                    // As after a delete, the body is ignored and a PageInfo with total 1 is
                    // posted.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            PageInfo pageInfo = new PageInfo();
                            pageInfo.setTotal(1);
                            pageInfo.setEnabled(true);
                            EventBus.getDefault().post(pageInfo);
                        } catch (Exception e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e(TAG, s, e);
                        MessageUtils.showMessage(activity, s);
                    }
                });
    }

    /**
     * Holds the views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        CircleImageView avatarImg;
        TextView nameTv;
        TextView contentTv;
        LinearLayout qytxlLayout;
        LinearLayout authLayout;
        TextView authStatusTv;
        TextView authBtn;
    }

}
