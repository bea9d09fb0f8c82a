/*
 * Renders a list of notice entries (each a NoticeUser wrapping a notice) as rows, and turns clicks
 * in those rows into screen launches and server calls. Most rows are bound by getView; category 1
 * is treated as a questionnaire, 3 as a system guide entry and any other value as a plain notice.
 * getView decides the wording, colour and target of the confirm button from receiver type, type
 * and status. It also builds the attachment strip, where images, files and links open through
 * openAttachment. Voice attachments share one adapter-wide playback state (playingPosition,
 * currentPlayer, playingAnimation), so only one row plays at a time; notifyDataSetChanged redraws
 * every row from that state.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.ui.AnswerNoticeDetailsActivity;
import com.cynetor.easynotice.ui.ChatActivity;
import com.cynetor.easynotice.ui.TransferSendNotifyQuestionnaireActivity;
import com.cynetor.easynotice.ui.TransferSendNotifyToActivity;
import com.cynetor.easynotice.ui.ViewNoticeDetailsActivity;
import com.cynetor.easynotice.ui.ViewNoticeReceiverDetailsActivity;
import com.cynetor.easynotice.ui.ViewReceiverDetailsActivity;
import com.cynetor.easynotice.ui.WebViewActivity;
import com.cynetor.easynotice.widget.ImageClickListener;
import com.cynetor.easynotice.widget.NetworkImageView;
import com.cynetor.easynotice.utils.AudioPlayer;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.FileOpenUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose row views hold click listeners that capture the bound NoticeUser and row
 * position, so they are replaced each time a recycled view is bound again.
 */
public class NoticeListAdapter extends BaseAdapter {
    private static final String TAG = "NofityToListAdapater";
    private Activity activity;
    /**
     * Backing list shared by reference with whoever calls getNoticeUsers or setNoticeUsers;
     * getCount and getNoticeUser both read it directly.
     */
    private List<NoticeUser> noticeUsers = new ArrayList<>();
    /**
     * Row index of the voice attachment that is playing, or -1 when nothing is playing; getView
     * checks or unchecks the play box and starts or stops the animation by comparing this with
     * each row's position.
     */
    private int playingPosition = -1;
    /**
     * Animation of the row that last started playback, kept so it can be stopped when another row
     * starts playing.
     */
    private AnimationDrawable playingAnimation;
    /**
     * The single player that owns current playback; it is nulled when playback completes and
     * replaced when a different row starts.
     */
    public AudioPlayer currentPlayer;

    @Override
    public Object getItem(int position) {
        // Delegates to getNoticeUser, so a position at or past the end yields null rather than an
        // exception.
        return getNoticeUser(position);
    }


    /**
     * The activity is used to inflate rows, read resources and colours, start screens, send
     * broadcasts and show dialogs, so the adapter must not outlive it.
     */
    public NoticeListAdapter(Activity activity) {
        this.activity = activity;
    }


    public List<NoticeUser> getNoticeUsers() {
        return noticeUsers;
    }

    /**
     * Stores the given list itself without copying it; the caller still has to call
     * notifyDataSetChanged for the list view to pick up the change.
     */
    public void setNoticeUsers(List<NoticeUser> noticeUsers) {
        this.noticeUsers = noticeUsers;
    }

    @Override
    public int getCount() {
        return noticeUsers.size();
    }

    /**
     * Returns null when position is not below the list size, for example position 5 in a list of
     * 5; a negative position reaches List.get and throws.
     */
    public NoticeUser getNoticeUser(int position) {
        NoticeUser notice = null;
        if (position < noticeUsers.size()) {
            notice = noticeUsers.get(position);
        }
        return notice;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a slot in the list rather than a particular
        // notice.
        return position;
    }

    /**
     * Cached child views of one inflated row, stored in the row's tag so recycled rows skip the
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView sendTimeView;
        TextView userNameView;
        TextView answerNumberView;
        TextView unanswerNumberView;
        TextView confirmView;
        TextView transferView;
        TextView userNumberView;
        TextView consignView;
        RelativeLayout consignLayout;
        LinearLayout galleryLayout;
        LinearLayout boxListLayout;
        LinearLayout spareLayout;
        LinearLayout userNumberLayout;
        LinearLayout saveGroupLayout;
        ImageView avatarView;
        ImageView saveGroupButton;
        TextView typeView;
        LinearLayout playLayout;
        ImageView frameAnimView;
        CheckBox playCheckBox;
        TextView timeView;
        public LinearLayout horizontalLayout;
    }

    /**
     * Id of the entry whose save-to-group button was pressed last; showGroupNameDialog and then
     * saveGroup read it after the dialog closes.
     */
    String selectedNoticeUserId;

    /**
     * Base address of the static guide pages; the category 3 row click appends a page name to it.
     */
    private String guideBaseUrl = "http://notice-server.example:81/ens/static/guide/";

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // A view is inflated only when the list has no recycled row to offer; otherwise the cached
        // holder is reused and every field below must be reset explicitly.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.fragment_notice_list_item, parent, false);
            vh = new ViewHolder();
            vh.titleView = (TextView) view.findViewById(R.id.tv_txt_title);
            vh.contentView = (TextView) view.findViewById(R.id.tv_content);
            vh.sendTimeView = (TextView) view.findViewById(R.id.tv_sendTime);
            vh.userNameView = (TextView) view.findViewById(R.id.tv_userName);
            vh.unanswerNumberView = (TextView) view.findViewById(R.id.tv_unanswer_number);
            vh.answerNumberView = (TextView) view.findViewById(R.id.tv_answer_number);
            vh.confirmView = (TextView) view.findViewById(R.id.tv_notice_confirm);
            vh.transferView = (TextView) view.findViewById(R.id.tv_transsend);
            vh.userNumberView = (TextView) view.findViewById(R.id.tv_user_number);
            vh.boxListLayout = (LinearLayout) view.findViewById(R.id.ll_boxlist);
            vh.userNumberLayout = (LinearLayout) view.findViewById(R.id.ll_user_number);
            vh.saveGroupLayout = (LinearLayout) view.findViewById(R.id.ll_save_group);
            vh.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            vh.galleryLayout = (LinearLayout) view.findViewById(R.id.id_gallery);
            vh.saveGroupButton = (ImageView) view.findViewById(R.id.iv_save_group);
            vh.typeView=(TextView) view.findViewById(R.id.iv_notice_type);
            vh.consignView=(TextView) view.findViewById(R.id.tv_consign);
            vh.consignLayout = (RelativeLayout) view.findViewById(R.id.rl_consign);
            // 语音播放信息
            vh.playLayout = (LinearLayout) view.findViewById(R.id.play_ll);
            vh.horizontalLayout = (LinearLayout) view.findViewById(R.id.horizontal_ll);
            vh.playCheckBox = (CheckBox) view.findViewById(R.id.play_ib);

            vh.frameAnimView = (ImageView) view.findViewById(R.id.frame_anim_iv);
            vh.timeView = (TextView) view.findViewById(R.id.time_v);
            // Keeping the holder in the tag is what lets the else branch recover the child views
            // of a recycled row.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Hidden by default because a recycled row may have shown a voice player; only the .amr
        // branch below makes it visible again.
        vh.playLayout.setVisibility(View.GONE);
        final NoticeUser nu = getNoticeUser(position);
        // Questionnaires show their own title cut to one line of about 12 ems; other categories
        // put the notice content into the title view and hide the separate content view.
        if(nu.getNotice().getCategory()==1){
            vh.titleView.setVisibility(View.VISIBLE);
            vh.titleView.setText(nu.getNotice().getTxtTitle());
            vh.titleView.setMaxEms(12);
            vh.titleView.setSingleLine(true);
            vh.titleView.setEllipsize(TextUtils.TruncateAt.END);

        }else{
            // System entries (category 3) allow multi-line content up to 100 ems, while plain
            // notices are cut to a single line.
            if(nu.getNotice().getCategory()==3){
                vh.titleView.setText(nu.getNotice().getContent());
                vh.contentView.setVisibility(View.GONE);
                vh.titleView.setMaxEms(100);
                vh.titleView.setSingleLine(false);
                vh.titleView.setEllipsize(TextUtils.TruncateAt.END);
            }else{
                vh.titleView.setMaxEms(12);
                vh.titleView.setSingleLine(true);
                vh.titleView.setEllipsize(TextUtils.TruncateAt.END);
                vh.titleView.setText(nu.getNotice().getContent());
                vh.contentView.setVisibility(View.GONE);
            }

        }


        // Recycled rows may carry a greyed, non-clickable confirm button from a previous binding,
        // so clickability, colour and the delegation banner are restored to their defaults before
        // any rule applies.
        vh.confirmView.setClickable(true);
        vh.confirmView.setTextColor(activity.getResources().getColor(R.color.login_text_blue_normal));
        vh.consignLayout.setVisibility(View.GONE);
       //委托通知待确认时显示委托信息，并显示接收按钮
        if(nu.getReceiverType()==2&&nu.getType()==0&&nu.getStatus()==0){
            vh.consignView.setText("["+nu.getNotice().getUser().getUsername()+"]委托您通知["+nu.getUserByNotice().getUsername()+"]");
            vh.consignLayout.setVisibility(View.VISIBLE);
            vh.confirmView.setText("确认接受");
            vh.confirmView.setVisibility(View.VISIBLE);
        }else if(nu.getReceiverType()==0&&nu.getType()==0&&nu.getStatus()==0){
            vh.confirmView.setVisibility(View.VISIBLE);
            vh.confirmView.setText("确认收到");
        }else{
            vh.confirmView.setVisibility(View.VISIBLE);
            vh.confirmView.setText("已确认");
            vh.confirmView.setClickable(false);//不可点击
            vh.confirmView.setTextColor(activity.getResources().getColor(R.color.contact_add_origan));
        }
        // Questionnaire rows load the sender's avatar from the resource server and show "共N个问题",
        // e.g. "共3个问题" for three questions, and they never show the attachment strip.
        if(nu.getNotice().getCategory()==1){
            vh.confirmView.setTextColor(activity.getResources().getColor(R.color.login_text_blue_normal));
            NoticeApi.displayAvatar("http://notice-server.example:81/resource/"+ nu.getNotice().getUser().getAvatar(), vh.avatarView);
            vh.transferView.setVisibility(View.VISIBLE);
            vh.typeView.setText("问");
            vh.contentView.setText("共" + nu.getNotice().getQuestionCount() + "个问题");
            vh.horizontalLayout.setVisibility(View.GONE);
            // Type 1 marks the entry as one the user sent, so the button shows the details view
            // instead of a fill-in state.
            if(nu.getType()==1){
                vh.confirmView.setVisibility(View.VISIBLE);
                vh.confirmView.setText("查看问卷详情");

            }else{
                if(nu.getStatus()==1){

                    vh.confirmView.setVisibility(View.VISIBLE);
                    vh.confirmView.setText("已填写");
                    vh.confirmView.setClickable(false);
                    vh.confirmView.setTextColor(activity.getResources().getColor(R.color.contact_add_origan));
                }else {
                    // A pending questionnaire only gets "填写问卷" when the user is not a delegate; a
                    // delegate keeps the text set by the delegation rule above.
                    if (nu.getReceiverType() != 2) {
                        vh.confirmView.setVisibility(View.VISIBLE);
                        vh.confirmView.setText("填写问卷");
                    }
                }
            }
        }else if(nu.getNotice().getCategory() ==3){
            vh.typeView.setText("通");
            vh.avatarView.setImageResource(R.drawable.login_app_circle_icon);
            vh.confirmView.setVisibility(View.GONE);
            vh.transferView.setVisibility(View.GONE);
        }
        else
            {
            // Plain notice rows use the sender's avatar and rebuild the attachment strip from the
            // comma-separated attachment string.
            NoticeApi.displayAvatar("http://notice-server.example:81/resource/"+ nu.getNotice().getUser().getAvatar(), vh.avatarView);
            vh.transferView.setVisibility(View.VISIBLE);
            vh.typeView.setText("通");
            vh.contentView.setText(nu.getNotice().getContent());
            // Thumbnails added during a previous binding of this recycled row are removed before
            // new ones are added.
            vh.galleryLayout.removeAllViewsInLayout();
            if (!StringUtils.isEmpty(nu.getNotice().getAttachment())) {
                // Attachments come as one comma-separated string, e.g. "a.jpg,b.amr"; empty
                // pieces, such as those produced by ",,", are skipped in the loop.
                String[] fileArray = nu.getNotice().getAttachment().split(",");

                // A lone voice attachment is shown only in the play area, so the strip is hidden;
                // any other mix keeps the strip visible.
                if (fileArray.length == 1 && fileArray[0].contains(".amr")) {
                    vh.horizontalLayout.setVisibility(View.GONE);
                } else {
                    vh.horizontalLayout.setVisibility(View.VISIBLE);
                }

                // One size of 66 by 49 dp with a 5 dp right gap is shared by all image thumbnails
                // of this row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(activity, 66.0F), DensityUtils
                        .dpToPx(activity, 49.0F));
                lp.rightMargin = DensityUtils.dpToPx(activity, 5.0F);
                for (int k = 0; k < fileArray.length; k++) {
                    final String attachment = fileArray[k];
                    if (StringUtils.isNotEmpty(attachment)) {
                        // Attachments are sorted by suffix: .jpg becomes a network thumbnail, .amr
                        // becomes the voice player, and anything else becomes a file or link icon.
                        if (attachment.endsWith(".jpg")) {
                            NetworkImageView imageView = new com.cynetor.easynotice.widget.NetworkImageView(activity);
                            imageView.setLayoutParams(lp);
                            // The thumbnail URL is the resource base plus "/" plus the
                            // attachment's relative name.
                            imageView.setImageUrl("http://notice-server.example:81/resource/" +"/" + attachment, NoticeApi.LOGO_OPTIONS);
                            // The raw attachment name is kept in the tag because openAttachment
                            // reads it back to find the cache file and the download URL.
                            imageView.setTag(attachment);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAttachment(v);
                                }
                            });
                            vh.galleryLayout.addView(imageView);
                        } else if(attachment.endsWith(".amr")) {
                            /**
                             * 播放语音信息
                             */
                            final String fileName = attachment;
                            // Only .amr attachments reveal the play area, undoing the default hide
                            // applied at the top of getView.
                            vh.playLayout.setVisibility(View.VISIBLE);

                            // The animation is the drawable already in the row's image view, so a
                            // recycled row reuses the same animation object across bindings.
                            final AnimationDrawable frameAnim = (AnimationDrawable) vh.frameAnimView.getDrawable();
                            // Cache path used to check whether the voice file has already been
                            // downloaded.
                            final String audioPath = AppConstants.fileCacheDir + fileName;
                            // A fresh player is created on every binding; it only becomes
                            // currentPlayer once this row is tapped.
                            final AudioPlayer player = new AudioPlayer(audioPath);
                            // When playback ends, the shared state is cleared and all rows are
                            // redrawn, so the finished row's box unchecks and its animation stops.
                            player.setOnPlayCompleteListener(new AudioPlayer.OnPlayCompleteListener() {
                                @Override
                                public void onPlayComplete(MediaPlayer mp) {
                                    frameAnim.stop();
                                    currentPlayer = null;
                                    playingPosition = -1;
                                    NoticeListAdapter.this.notifyDataSetChanged();
                                }
                            });
                            // Rebinding restores the visual state from the shared index, so after
                            // scrolling only the row at playingPosition shows as playing.
                            if (playingPosition ==position) {
                                vh.playCheckBox.setChecked(true);
                                frameAnim.start();
                            } else {
                                vh.playCheckBox.setChecked(false);
                                frameAnim.stop();
                            }

                            final ViewHolder finalVh1 = vh;
                            // Tapping the play area either toggles pause and resume on the row
                            // that is already selected, or stops whatever is playing and starts
                            // this row's file.
                            finalVh1.playLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final File audioFile = new File(audioPath);
                                    // The existing comment covers the same-row case; here
                                    // currentPlayer belongs to this row because playingPosition
                                    // was set together with it.
                                    if (playingPosition ==position) { // 同一条语音：暂停或继续播放
                                        if (!currentPlayer.isPlaying()) {
                                            finalVh1.playCheckBox.setChecked(true);
                                            frameAnim.start();
                                            playAudio(fileName, currentPlayer, audioFile);

                                            currentPlayer = player;
                                            playingAnimation = frameAnim;
                                            playingPosition = position;
                                        } else {
                                            // Pausing resets playingPosition to -1, so a later tap
                                            // on this row goes through the other branch and
                                            // restarts with this binding's player.
                                            finalVh1.playCheckBox.setChecked(false);
                                            frameAnim.stop();
                                            currentPlayer.pause();
                                            playingPosition = -1;
                                        }
                                    } else {
                                        // For a different row, the previous player and animation
                                        // are stopped before this one starts, so two voices never
                                        // overlap.
                                        finalVh1.playCheckBox.setChecked(true);
                                        frameAnim.start();
                                        if (currentPlayer != null) {
                                            currentPlayer.stop();
                                        }
                                        if (playingAnimation != null) {
                                            playingAnimation.stop();
                                        }
                                        playAudio(fileName, player, audioFile);
                                        playingPosition = position;
                                        currentPlayer = player;
                                        playingAnimation = frameAnim;
                                    }
                                    // Redraws all rows so the row that was playing before unchecks
                                    // its box.
                                    NoticeListAdapter.this.notifyDataSetChanged();
                                }
                                // Plays the cached file if it exists; otherwise it downloads it
                                // into the cache folder and plays it once the download succeeds. A
                                // failed download is only logged, so the box stays checked with
                                // nothing playing.
                                private void playAudio(String fileName, final AudioPlayer player, final File audioFile) {
                                    // Names that resolve outside the cache folder are refused
                                    // before any file access or download takes place.
                                    if (!isInsideVoiceDir(fileName)) {
                                        Log.w(TAG, "invalid attachment name: " + fileName);
                                        return;
                                    }
                                    if (audioFile.exists()) {
                                        player.play();
                                    } else {
                                        // The download URL and the target path both append the
                                        // attachment name after a "/", the same way the thumbnail
                                        // URL is built.
                                        NoticeApi.downloadFile(activity, "http://notice-server.example:81/resource/" +
                                                        "/" + fileName, AppConstants.fileCacheDir + "/" + fileName,
                                                new RequestCallBack<File>() {
                                                    @Override
                                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                                        player.play();
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException e, String msg) {
                                                        Log.e(TAG, msg, e);
                                                    }
                                                });
                                    }
                                }
                            });
                        }else {
                            Drawable fileDrawable;
                            String fileName = null;
                            // An "[href]" prefix marks a web link, so it gets the HTML icon; other
                            // files get an icon chosen by FileOpenUtils from the name.
                            if (attachment.startsWith("[href]")) {
                                fileDrawable = activity.getResources().getDrawable(R.drawable.format_html);
                                fileName = attachment.replace("[href]", "");
                            }
                            else {
                                fileDrawable = activity.getResources().getDrawable(FileOpenUtils.getIconResId(attachment));
                                fileName = attachment.substring(attachment.lastIndexOf("/") + 1);
                            }

                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                    DensityUtils.dpToPx(activity, 47.0F), DensityUtils.dpToPx(activity, 48.0F));
                            lp1.rightMargin = DensityUtils.dpToPx(activity, 5.0F);
                            ImageView iv = new ImageView(activity);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            iv.setImageDrawable(fileDrawable);
                            iv.setLayoutParams(lp1);
                            iv.setClickable(true);
                            // The tag keeps the "[href]" prefix, which openAttachment uses to tell
                            // links apart from files.
                            iv.setTag(attachment);
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    openAttachment(v);
                                }
                            });
                            vh.galleryLayout.addView(iv);
                        }
                    }
                }
            } else {
                // With no attachments at all, the strip is hidden so a recycled row does not show
                // stale thumbnails.
                vh.horizontalLayout.setVisibility(View.GONE);
            }
        }
        // Carbon-copy recipients override every earlier button state with a black, non-clickable
        // "抄送信息" label.
        if(nu.getReceiverType()==1){//抄送人
            vh.confirmView.setVisibility(View.VISIBLE);
           vh.confirmView.setText("抄送信息");
            vh.confirmView.setClickable(false);//不可点击
            vh.confirmView.setTextColor(activity.getResources().getColor(R.color.commont_black_font));
            }
           //选中人为发通知人时
            if(PrefsManager.getInstance().getId().equals(nu.getNotice().getUser().getId())){
                vh.userNameView.setText("我");
                vh.userNumberLayout.setVisibility(View.VISIBLE);
                // For a plain notice the user sent (category 0, type 1), the button becomes a blue
                // "查看详情" that leads to the receiver list.
                if(nu.getNotice().getCategory()==0&&nu.getType()==1){//待确认提示更改为查看详情
                    vh.confirmView.setText("查看详情");
                    vh.confirmView.setTextColor(activity.getResources().getColor(R.color.login_text_blue_normal));

                }
            }else{
                // System entries have no meaningful sender name, so a fixed label is shown
                // instead.
                if(nu.getNotice().getCategory() ==3) {
                    vh.userNameView.setText("系统通知");
                }else {
                    vh.userNameView.setText(nu.getNotice().getUser().getUsername());
                }
            }
            //显示确认比例
            if(nu.getType()==1){
                vh.userNumberView.setText("("+nu.getNotice().getConfirmPersons()+"/"+nu.getNotice().getNoticePersons()+")");
                vh.userNumberView.setVisibility(View.VISIBLE);
            //抄送人显示确认比例
            }else if(nu.getReceiverType()==1){
                vh.userNumberView.setText("("+nu.getNotice().getConfirmPersons()+"/"+nu.getNotice().getNoticePersons()+")");
                vh.userNumberView.setVisibility(View.VISIBLE);
                vh.saveGroupLayout.setVisibility(View.GONE);
            } else {
                vh.userNumberView.setVisibility(View.GONE);
            }

        //隐藏保存到组按钮功能
        vh.saveGroupLayout.setVisibility(View.GONE);
        // The send time is formatted by DateUtils for display.
        vh.sendTimeView.setText(DateUtils.format(nu.getNotice().getSendTime()));
        //委托人不为空显示
        if(nu.getReceiverType()==2&&nu.getUserByNotice()!=null){
            vh.consignView.setText("["+nu.getNotice().getUser().getUsername()+"]委托您通知["+nu.getUserByNotice().getUsername()+"]");
            vh.consignLayout.setVisibility(View.VISIBLE);
        }


        // Row taps open a screen chosen by category. Category 0 opens notice details, category 3
        // opens the guide page and any other value opens questionnaire answering. Each receives
        // the notice id, the entry id and the entry's user id.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if(nu.getNotice().getCategory()==0){
                    intent = new Intent(activity, ViewNoticeDetailsActivity.class);
                }else if(nu.getNotice().getCategory()==3){
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl",guideBaseUrl+"notice_5.html");
                    intent.putExtra("title","新手引导");
                    // Opening the guide entry clears the first-login flag stored through
                    // PrefsManager.
                    PrefsManager.getInstance().setFirstLogin(activity,false);

                }  else{
                    intent = new Intent(activity, AnswerNoticeDetailsActivity.class);
                }
                intent.putExtra("parameter", nu.getNotice().getId());
                intent.putExtra("id", nu.getId());
                // Converts the entry user's id to a boxed Long before putting it into the intent.
                intent.putExtra("userId",Long.valueOf(nu.getUser().getId().longValue()));

                activity.startActivity(intent);
            }
        });

        // The avatar opens a chat with the notice sender, identified by uid rather than by id.
        vh.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =new Intent(activity, ChatActivity.class);
                intent.putExtra("userId", nu.getNotice().getUser().getUid());
                activity.startActivity(intent);
            }
        });

        // The confirm button repeats the choice made during binding. Questionnaires open either
        // the receiver overview or the answering screen, while other categories confirm the entry
        // or open a details screen.
        vh.confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // For questionnaires, type 1 (sent by the user) opens the receiver details with
                // receiverType "0", and other types open the answering screen.
                if(nu.getNotice().getCategory()==1){
                    if(nu.getType()==1){
                        intent = new Intent(activity,ViewReceiverDetailsActivity.class);
                        intent.putExtra("parameter", nu.getNotice().getId());
                        intent.putExtra("receiverType","0");
                        intent.putExtra("type",nu.getReceiverType());
                        activity.startActivity(intent);
                    }else{
                        intent = new Intent(activity, AnswerNoticeDetailsActivity.class);
                        intent.putExtra("parameter", nu.getNotice().getId());
                        intent.putExtra("id", nu.getId());
                        intent.putExtra("userId",Long.valueOf(nu.getUser().getId().longValue()));
                        activity.startActivity(intent);
                    }
                }else{
                    // A pending delegation sends the confirmation; execution then goes on to the
                    // chain below, because the next check is a separate if.
                    if(nu.getReceiverType()==2&&nu.getType()==0&&nu.getStatus()==0){
                        confirmNotice(nu.getId() + "");
                    }
                    // A pending plain receipt is confirmed through the server. The sender with
                    // type 1 sees the receivers, and any other case opens the notice details.
                    if(nu.getReceiverType()==0&&nu.getType()==0&&nu.getStatus()==0){
                        confirmNotice(nu.getId() + "");
                    }else if(PrefsManager.getInstance().getId().equals(nu.getNotice().getUser().getId())&&nu.getType()==1){
                        intent = new Intent(activity, ViewNoticeReceiverDetailsActivity.class);
                        intent.putExtra("parameter", nu.getNotice().getId());
                        intent.putExtra("receiverType","0");
                        activity.startActivity(intent);
                    }
                    else{
                        intent = new Intent(activity, ViewNoticeDetailsActivity.class);
                        intent.putExtra("parameter", nu.getNotice().getId());
                        intent.putExtra("id", nu.getId());
                        activity.startActivity(intent);
                    }

                }
            }
        });
        // Forwarding uses the notify-to screen for category 0 and the questionnaire forwarding
        // screen for every other category.
        vh.transferView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if(nu.getNotice().getCategory()==0){
                    intent = new Intent(activity, TransferSendNotifyToActivity.class);
                }else{
                    intent = new Intent(activity, TransferSendNotifyQuestionnaireActivity.class);
                }
                intent.putExtra("parameter", nu.getNotice().getId());
                intent.putExtra("id", nu.getId());
                activity.startActivity(intent);
            }
        });
        // Records which entry the group is for before the dialog opens, because the dialog
        // callbacks only get the typed name.
        vh.saveGroupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedNoticeUserId = nu.getId()+"";
                showGroupNameDialog();
            }
        });
        return view;
    }


    /**
     * Posts the chosen entry id, the group name and the current user id as UTF-8 form fields;
     * success only shows a toast and leaves the list unchanged.
     */
    private void saveGroup(String groupName) {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("noticeUserId", selectedNoticeUserId);
        params.addBodyParameter("groupName", groupName);
        params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
        // A current-time field makes each request body differ.
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        String url = "http://notice-server.example:81/ens/notice/open/saveGroup";
        NoticeHttp.post(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ToastUtils.showShort(activity, "保存为组成功！");
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.e(TAG, msg, e);
                // Failures show the library's message text to the user as well as logging it.
                MessageUtils.showMessage(activity, msg);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Asks for a group name; the OK button refuses to close on an empty name, using the reflection
     * calls below.
     */
    private void showGroupNameDialog() {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(false);
        editText.setMinLines(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("组名称").setView(editText).setPositiveButton(activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String groupName = editText.getEditableText().toString();
                        // An empty name keeps the dialog open. AlertDialog's superclass is Dialog,
                        // whose private mShowing flag is read by the dismiss that follows the
                        // button click.
                        if (!StringUtils.isNotEmpty(groupName)) {
                            try {
                                Field field = dialogInterface.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，使组名为空时对话框保持显示
                                field.set(dialogInterface, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The request is sent before the flag is restored, so the dialog
                            // closes right after a non-empty name is submitted.
                            saveGroup(groupName);
                            try {
                                Field field = dialogInterface.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量恢复为true，使对话框可以关闭
                                field.set(dialogInterface, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 当点击取消按钮时更改mShowing变量值为true，据此执行关闭对话框的操作
                try {
                    // Resetting the flag here matters after an empty OK has set it to false;
                    // without it, Cancel could not close the dialog either.
                    Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialogInterface, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * Checks that the cache folder plus the given name still lies inside the cache folder once
     * both paths are made canonical, which resolves "." and ".." parts and symbolic links.
     */
    private static boolean isInsideVoiceDir(String name) {
        try {
            String basePath = new File(AppConstants.fileCacheDir).getCanonicalPath();
            // The trailing separator stops a sibling folder sharing the prefix from matching. For
            // example, with base /data/cache, the target /data/cache2/x becomes false, because it
            // does not start with "/data/cache/".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // A name such as "../x.jpg" resolves to the parent folder, so it fails the prefix test
            // and the method returns false.
            String targetPath = new File(AppConstants.fileCacheDir + "/" + name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            // If the canonical path cannot be computed, the name is treated as outside the folder.
            return false;
        }
    }

    /**
     * Shows an image attachment full-screen through ImageClickListener, first from the cache and
     * otherwise after downloading it.
     */
    private void showImage(View v) {
        if (!isInsideVoiceDir(v.getTag().toString())) {
            Log.w(TAG, "invalid attachment name: " + v.getTag());
            return;
        }
        File tempFile = new File(AppConstants.fileCacheDir + "/" + v.getTag().toString());
        if (tempFile.exists()) {
            // The tag is replaced with the local file path because ImageClickListener is given the
            // same view and reads the tag.
            v.setTag(AppConstants.fileCacheDir + "/" + v.getTag().toString());
            new ImageClickListener((ImageView) v, activity).onClick(v);
        } else {
			NoticeApi.downloadFile(activity, "http://notice-server.example:81/resource/" +
					"/" + v.getTag().toString(), AppConstants.fileCacheDir + "/" + v.getTag().toString(),
                            new RequestCallBack<File>() {
    			@Override
    			public void onSuccess(ResponseInfo<File> responseInfo) {
    			    // After a download, the tag is set to the absolute path of the saved file for
    			    // the same reason.
    			    v.setTag(responseInfo.result.getAbsolutePath());
    				new ImageClickListener((ImageView) v, activity).onClick(v);
    			}

    			@Override
    			public void onFailure(HttpException e, String msg) {
    				Log.e(TAG, msg, e);
                }
    		});
        }
    }

    /**
     * Opens whatever attachment name is stored in the view's tag. Links start a browser intent,
     * and files open from the cache or after a download.
     */
    private void openAttachment(View v) {
        LogUtils.log("task1", "v.getTag=="+v.getTag());
        // The existing comment marks the link case; the prefix is removed before parsing.
        if (v.getTag().toString().startsWith("[href]")) { // 如果是url则打开链接
            try {
                String url = v.getTag().toString().replace("[href]", "");
                url = url.startsWith("http") ? url : "http://" + url;
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            } catch (Exception e) {
            }
        } else {// 其他打开附件功能
            // The same containment check used for voice files guards file attachments before any
            // cache access or download.
            if (!isInsideVoiceDir(v.getTag().toString())) {
                Log.w(TAG, "invalid attachment name: " + v.getTag());
                return;
            }
            // The cache lookup and the download target use the same cache folder plus "/" plus
            // name, so a file downloaded once opens directly next time.
            File tempFile = new File(AppConstants.fileCacheDir + "/" + v.getTag().toString());
            if (tempFile.exists()) {
                FileOpenUtils.openFile(activity, tempFile);
            } else {
				NoticeApi.downloadFile(activity, "http://notice-server.example:81/resource/" +
						"/" + v.getTag().toString(), AppConstants.fileCacheDir + "/" + v.getTag().toString(),
                new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The library hands back the saved file, which is opened with the same
						// helper used for cached files.
						FileOpenUtils.openFile(activity, responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Log.e(TAG, msg, e);
                    }
				});
			}
        }
    }
    /**
     * Sends the receipt confirmation for one entry as a GET request. On success it broadcasts
     * "action_notice_changed" with the entry id so that listeners can reload; the adapter's own
     * list is not changed here.
     */
    private void confirmNotice( final String id) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeUserId",id);
        params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
        // The current time is added so that each confirmation request URL differs.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        String url = "http://notice-server.example:81/ens/notice/open/confirmNotice";
        NoticeHttp.get(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Intent intent = new Intent("action_notice_changed");
                    intent.putExtra("parameter",id);
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.e(TAG, msg, e);
                // Failures are logged and shown to the user, and the row keeps its pending button
                // until the data is reloaded.
                MessageUtils.showMessage(activity, msg);
            }
            @Override
            public void onCancelled() {
            }
        });
    }
}
