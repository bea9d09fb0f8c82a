/*
 * Shows one notice to its recipient. On every start it fetches the notice record from the server,
 * fills in the title, body, sender, send time and counters, and builds a strip of attachment icons
 * from a comma-separated attachment string. Taps on the receiver, cc and reply rows and on the
 * title bar's forward action open other screens, keyed by the two ids read from the launching
 * Intent. The confirm button reports the notice as confirmed, broadcasts a change and closes the
 * screen. Attachments and voice files are read from the app's file cache directory, and are
 * downloaded there first when missing; isInCacheDir checks each cache path before it is used.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.AudioPlayer;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.FileOpenUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.ImageClickListener;
import com.cynetor.easynotice.widget.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

/**
 * 通知公告详情<BR>
 */
public class ViewNoticeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ViewNoticeDetailsActivity.class.getName();

    /**
     * Read from the "parameter" extra, or -1 when absent, and passed on as "parameter" to the
     * receiver, cc, reply and forward screens.
     */
    Long noticeId = -1l;

    /**
     * Read from the "id" extra, or -1 when absent, and sent to the server as noticeUserId when
     * loading and confirming.
     */
    Long noticeUserId = -1l;

    TextView contentText;

    /**
     * Parsed server record; it stays null until the first load succeeds, so the receiver row
     * ignores taps before then.
     */
    NoticeUser noticeUser;

    /**
     * Alias of this, used as the Context inside anonymous callbacks.
     */
    Activity activity;

    TextView userNameText;

    TextView titleText;

    TextView sendTimeText;

    /**
     * Created in initTitleBar; loadNotice shows it, and every outcome of the load request cancels
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * Its drawable is cast to AnimationDrawable for voice playback, so the layout must give it a
     * frame animation; a failed cast ends up in loadNotice's catch.
     */
    private ImageView frameAnimImage;

    TextView ccCountText;

    TextView replyCountText;

    TextView receiverCountText;

    /**
     * showImage builds a cache path from this view's tag, so the tag must hold a file name
     * relative to the cache directory.
     */
    ImageView voiceImage;

    private LinearLayout notifyLayout;

    LinearLayout receiverLayout;

    LinearLayout ccLayout;

    /**
     * Wraps the gallery and is hidden when the notice has no attachment string.
     */
    private LinearLayout attachmentLayout;

    private CheckBox playCheckBox;

    /**
     * Made visible only when an .amr attachment is present; tapping it toggles voice playback.
     */
    private LinearLayout playLayout;

    /**
     * Emptied at the start of each load so that repeated loads from onStart do not stack duplicate
     * icons.
     */
    LinearLayout galleryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        activity = this;
        // Must come before bindListeners, because it looks up voiceImage and the other views that
        // bindListeners and loadNotice use.
        initTitleBar();

        bindListeners();
        // Both ids are set here, before onStart triggers loadNotice.
        noticeId = getIntent().getLongExtra("parameter", -1);
        noticeUserId = getIntent().getLongExtra("id", -1);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the screen becomes visible again, so counters refresh after returning
        // from the reply or receiver screens.
        loadNotice();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {

        Intent intent;

        switch (view.getId()) {


            case R.id.rl_receiver:
                // The receiver screen needs the receiver type from the loaded record, so taps
                // before the load finishes do nothing.
                if (noticeUser == null) {
                    break;
                }
                intent = new Intent(this, ViewNoticeReceiverDetailsActivity.class);
                intent.putExtra("parameter", noticeId);
                // The string "0" here and "1" in the cc case let the target screens tell receivers
                // from cc entries.
                intent.putExtra("receiverType", "0");
                intent.putExtra("type", noticeUser.getReceiverType());
                startActivity(intent);
                break;

            case R.id.rl_cc:
                intent = new Intent(this, ViewCcDetailsActivity.class);
                intent.putExtra("parameter", noticeId);
                intent.putExtra("receiverType", "1");
                startActivity(intent);
                break;


            case R.id.rl_reply:
                intent = new Intent(this, NoticeReplyActivity.class);
                intent.putExtra("parameter", noticeId);
                intent.putExtra("id", noticeUserId);
                startActivity(intent);
                break;

            case R.id.btn_confirm:
                confirmNotice();
                break;

            case R.id.right_layout:

                // right_layout is the title bar action labelled forward in initTitleBar.
                intent = new Intent(this, TransferSendNotifyToActivity.class);
                intent.putExtra("parameter", noticeId);
                intent.putExtra("id", noticeUserId);
                startActivity(intent);

                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void confirmNotice() {


        // Sends the notice-user id, the logged-in user id and the current time, which makes every
        // request URL different.
        RequestParams p = new RequestParams();
        p.addQueryStringParameter("noticeUserId", "" + this.noticeUserId);
        p.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        p.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());

        NoticeHttp.get("http://notice-server.example:81/ens/notice/open/confirmNotice", p, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> r) {

                // The server answers with the literal body "200" on success; any other body is
                // shown to the user as a translated toast.
                if ("200".equals(r.result)) {

                    try {


                        // Tells listening screens which notice-user entry changed, passing the id
                        // as a string, and then closes this screen.
                        Intent intent = new Intent("action_notice_changed");
                        intent.putExtra("parameter", "" + noticeUserId);
                        sendBroadcast(intent);

                        ViewNoticeDetailsActivity.this.finish();

                    } catch (Exception ex) {
                        Log.e(TAG, "JSONException", ex);
                    }
                } else {
                    ToastUtils.showTranslated(activity,r.result);

                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // The screen stays open after a failed request, so the user can press confirm
                // again.
                Log.e(TAG, msg, e);
                MessageUtils.showError(activity,msg);
            }

            @Override
            public void onCancelled() {


            }
        });
    }


    /**
     * Fetches the record by noticeUserId, parses it with NoticeUser.jsonToVo and fills every view;
     * the attachment string then decides which icons, links and voice player appear.
     */
    private void loadNotice() {
        RequestParams p = new RequestParams();
        p.addQueryStringParameter("noticeUserId", "" + noticeUserId);
        p.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        // The spinner is shown before the request starts; the finally block, onFailure and
        // onCancelled each cancel it.
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        NoticeHttp.get("http://notice-server.example:81/ens/notice/open/view", p, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> r) {
                try {
                    // An empty response body leaves all views as they were.
                    if (StringUtils.isNotEmpty(r.result)) {

                        noticeUser = NoticeUser.jsonToVo(r.result);
                        titleText.setText(noticeUser.getNotice().getTxtTitle());
                        contentText.setText(noticeUser.getNotice().getContent());
                        sendTimeText.setText(DateUtils.formatDateTime(noticeUser.getNotice().getSendTime()));
                        userNameText.setText(noticeUser.getNotice().getUser().getUsername());
                        // Counters get Chinese suffixes; for example, a reply count of 3 becomes
                        // "共3条回复".
                        ccCountText.setText(noticeUser.getNotice().getDoddleTotal() + "人");
                        receiverCountText.setText(noticeUser.getNotice().getNoconfirmTotal() + "人未确认");
                        replyCountText.setText("共" + noticeUser.getNotice().getReplyCount() + "条回复");
                        // Status 1 hides the confirm button, and any other status shows it again,
                        // so a reload corrects a stale state.
                        if (noticeUser.getStatus() == 1) {

                            findViewById(R.id.btn_confirm).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
                        }

                        // The receiver row appears when either the type or the receiver type
                        // equals 1.
                        if (noticeUser.getType() == 1 || noticeUser.getReceiverType() == 1) {
                            receiverLayout.setVisibility(View.VISIBLE);

                        } else {
                            receiverLayout.setVisibility(View.GONE);
                        }

                        galleryLayout.removeAllViewsInLayout();

                        if (StringUtils.isNotEmpty(noticeUser.getNotice().getAttachment())) {
                            attachmentLayout.setVisibility(View.VISIBLE);


                            // One 67x50 dp params object with a 10 dp right margin is shared by
                            // every .jpg thumbnail.
                            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(DensityUtils.dip2px(activity, 67.0F), DensityUtils.dip2px(activity, 50.0F));
                            vp.rightMargin = DensityUtils.dip2px(activity, 10.0F);


                            // Java's split keeps empty entries in the middle of the string; for
                            // example, "a.jpg,,b.amr" gives three items, and the empty one is
                            // skipped below.
                            String[] attachs = noticeUser.getNotice().getAttachment().split(",");
                            for (int i = 0; i < attachs.length; i++) {

                                if (StringUtils.isNotEmpty(attachs[i])) {
                                    // The suffix test is case-sensitive, so a name ending in
                                    // ".JPG" falls through to the generic icon branch.
                                    if (attachs[i].endsWith(".jpg")) {
                                        final ImageView imageView = new NetworkImageView(ViewNoticeDetailsActivity.this);

                                        imageView.setLayoutParams(vp);
                                        ((NetworkImageView) imageView).displayImage("http://notice-server.example:81/resource//" + attachs[i], NoticeApi.LOGO_OPTIONS);
                                        // The tag holds the raw attachment name, which
                                        // openAttachment turns into a cache path.
                                        imageView.setTag(attachs[i]);
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                openAttachment(view);
                                            }
                                        });

                                        galleryLayout.addView(imageView);
                                    }  else if (attachs[i].endsWith(".amr")) {
                                        // Each .amr entry replaces playLayout's click listener, so
                                        // when several are present only the last one is bound to
                                        // the player.
                                        playLayout.setVisibility(View.VISIBLE);
                                        final String mp3Name = attachs[i];
                                        final  AnimationDrawable animation = (AnimationDrawable) frameAnimImage.getDrawable();
                                        // This path joins the directory and name with no
                                        // separator, while the download below writes to the
                                        // slash-joined path; playOrDownload checks both forms.
                                        final String mp3Path = AppConstants.fileCacheDir + mp3Name;
                                        final  AudioPlayer play = new AudioPlayer(mp3Path);
                                        // When playback ends, the checkbox and the animation go
                                        // back to their idle state.
                                        play.setOnPlayCompleteListener(new AudioPlayer.OnPlayCompleteListener() {
                                            @Override
                                            public void onPlayComplete(MediaPlayer mp) {
                                                playCheckBox.setChecked(false);
                                                animation.stop();
                                            }
                                        });

                                        playLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // A tap while playing pauses; otherwise it plays the
                                                // file from the cache, or downloads it first.
                                                if (play.isPlaying()) {
                                                    play.pause();
                                                    playCheckBox.setChecked(false);
                                                    animation.stop();
                                                } else {
                                                    File mp3File = new File(mp3Path);
                                                    playOrDownload(mp3Name, play, mp3File);

                                                }
                                            }

                                            private void playOrDownload(String fileName, final AudioPlayer play, File mp3File) {
                                                // Both path forms must resolve inside the cache
                                                // directory; otherwise only a warning is logged and
                                                // nothing plays.
                                                if (!isInCacheDir(mp3File.getPath()) || !isInCacheDir(AppConstants.fileCacheDir + "/" + fileName)) {
                                                    Log.w(TAG, "Ignoring attachment outside cache: " + fileName);
                                                    return;
                                                }
                                                if (mp3File.exists()) {
                                                    playCheckBox.setChecked(true);
                                                    play.play();
                                                    animation.start();
                                                } else {

                                                    NoticeApi.downloadFile(activity, "http://notice-server.example:81/resource//" + fileName, AppConstants.fileCacheDir + "/" + fileName, new RequestCallBack<File>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<File> r) {


                                                            // After the download the same player instance is
                                                            // started, and the checkbox and animation then show
                                                            // playback.
                                                            play.play();
                                                            playCheckBox.setChecked(true);
                                                            animation.start();
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException e, String s) {
                                                            // A failed download is only logged, so the checkbox
                                                            // stays unchecked.
                                                            Log.e(TAG, s, e);

                                                        }
                                                    });


                                                }
                                            }
                                        });

                                    } else {

                                        Drawable drawable;
                                        String url;
                                        // Entries with the "[href]" prefix are web links and get
                                        // the HTML icon.
                                        if (attachs[i].startsWith("[href]")) {  //网页链接
                                            drawable = getResources().getDrawable(R.drawable.format_html);
                                            url = attachs[i].replace("[href]", "");
                                        } else {
                                            // Other files get an icon chosen by FileOpenUtils from
                                            // the name.
                                            drawable = getResources().getDrawable(FileOpenUtils.getFileIconRes(attachs[i]));
                                            url = attachs[i].substring(attachs[i].lastIndexOf("/") + 1);
                                        }
                                        // Generic icons use their own 47x48 dp params object,
                                        // created for each entry.
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(activity, 47.0F), DensityUtils.dip2px(activity, 48.0F));
                                        lp.rightMargin = DensityUtils.dip2px(activity, 10.0F);


                                        final ImageView imageView = new ImageView(activity);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        imageView.setImageDrawable(drawable);
                                        imageView.setLayoutParams(lp);
                                        imageView.setClickable(true);
                                        // The tag keeps any "[href]" prefix so that openAttachment
                                        // can route links to the browser.
                                        imageView.setTag(attachs[i]);

                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                openAttachment(view);
                                            }
                                        });

                                        galleryLayout.addView(imageView);
                                    }
                                }
                            }
                        } else {
                            attachmentLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from parsing or filling the views is logged, and the views
                    // filled so far stay as they are.
                    Log.e(TAG, "JSONException", ex);
                } finally {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.e(TAG, msg, e);
                // On a network failure the spinner closes and the error message is shown.
                progressDialog.cancel();
                MessageUtils.showError(activity,msg);
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();

            }
        });
    }

    /**
     * Chooses an action from the view's tag: "[href]" links open in a viewer app, .amr files play,
     * and other files open through FileOpenUtils. Files not in the cache are first downloaded to
     * the cache path built from the tag.
     */
    private void openAttachment(View view) {
        // The path is built even for links, but only non-link tags are checked against the cache
        // directory.
        String path = AppConstants.fileCacheDir + "/" + view.getTag().toString();
        if (view.getTag().toString().startsWith("[href]")) {
            try {

                String url = view.getTag().toString().replace("[href]", "");
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                // If no app handles the Intent, or parsing fails, the exception is swallowed by
                // the empty catch below.
                Uri webPage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(intent);
            } catch (Exception ex) {

            }
        } else if (!isInCacheDir(path)) {
            Log.w(TAG, "Ignoring attachment outside cache: " + view.getTag());
        } else if (view.getTag().toString().contains(".amr")) {
            final AudioPlayer play = new AudioPlayer(path);
            File file = new File(path);
            if (file.exists()) {
                if (!play.isPlaying()) {
                    play.play();
                }
            } else {

                // Downloads into the cache, then plays the saved file by its absolute path.
                NoticeApi.downloadFile(this,
                        "http://notice-server.example:81/resource//" + view.getTag().toString(), AppConstants.fileCacheDir + "/" + view.getTag()
                                .toString(), new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> r) {

                        AudioPlayer play = new AudioPlayer(r.result.getAbsolutePath());
                        if (!play.isPlaying()) {
                            play.play();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        Log.e(TAG, s, e);
                    }
                });
            }
        } else {

            // Non-audio files open straight from the cache, or once their download has finished.
            File file = new File(path);

            if (file.exists()) {
                FileOpenUtils.open(this, file);
            } else {

                NoticeApi.downloadFile(this,
                        "http://notice-server.example:81/resource//" + view.getTag().toString(), AppConstants.fileCacheDir + "/" + view.getTag()

                                .toString(), new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> r) {
                        FileOpenUtils.open(ViewNoticeDetailsActivity.this, r.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        Log.e(TAG, s, e);
                    }
                });

            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.forward);
        titleBar.setTitle("通知详情");

        galleryLayout = (LinearLayout) findViewById(R.id.id_gallery);
        progressDialog = new ProgressDialog(this);

        titleText = (TextView) findViewById(R.id.tv_txt_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        sendTimeText = (TextView) findViewById(R.id.tv_sendTime);
        userNameText = (TextView) findViewById(R.id.tv_userName);
        notifyLayout = (LinearLayout) findViewById(R.id.notify_ll);
        ccCountText = (TextView) findViewById(R.id.tv_cc_number);
        receiverCountText = (TextView) findViewById(R.id.tv_receiver);
        replyCountText = (TextView) findViewById(R.id.tv_reply_count);
        receiverLayout = (LinearLayout) findViewById(R.id.ll_reciver);
        voiceImage = (ImageView) findViewById(R.id.iv_voice_content);
        attachmentLayout = (LinearLayout) findViewById(R.id.id_gallery_ll);
        playLayout = (LinearLayout) findViewById(R.id.play_ll);
        playCheckBox = (CheckBox) findViewById(R.id.play_ib);
        frameAnimImage = (ImageView) findViewById(R.id.frame_anim_iv);

        // Lets a long notice body scroll inside its TextView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    /**
     * Routes the cc, receiver, confirm and reply rows to onClick; the voice image gets its own
     * listener that calls showImage.
     */
    protected void bindListeners() {
        findViewById(R.id.rl_cc).setOnClickListener(this);

        findViewById(R.id.rl_receiver).setOnClickListener(this);


        findViewById(R.id.btn_confirm).setOnClickListener(this);

        findViewById(R.id.rl_reply).setOnClickListener(this);
        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(v);
            }
        });

    }

    /**
     * Resolves the tag against the cache and refuses paths outside it. If the file exists, it
     * replaces the tag with the full path and hands the view to ImageClickListener; otherwise it
     * downloads the file and does the same with the downloaded file's absolute path.
     */
    private void showImage(final View imageView) {
        final String path = AppConstants.fileCacheDir + "/" + imageView.getTag().toString();

        if (!isInCacheDir(path)) {
            Log.w(TAG, "Ignoring image outside cache: " + imageView.getTag());
            return;
        }

        if (new File(path).exists()) {
            imageView.setTag(path);
            new ImageClickListener((ImageView) imageView, this.activity).onClick(imageView);
        } else {

            NoticeApi.downloadFile(this.activity, "http://notice-server.example:81/resource//" + imageView.getTag().toString(), AppConstants.fileCacheDir + "/" + imageView.getTag().toString(), new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> r) {
                    imageView.setTag(r.result.getAbsolutePath());
                    new ImageClickListener((ImageView) imageView, ViewNoticeDetailsActivity.this.activity).onClick(imageView);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.e(TAG, s, e);
                }
            });
        }


    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
     * example, with base /c, "/c/../x.jpg" becomes /x.jpg and fails, and "/cx/a" fails because the
     * prefix must end with a separator. An IOException counts as outside.
     */
    private static boolean isInCacheDir(String path) {
        try {
            String base = new File(String.valueOf(AppConstants.fileCacheDir)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
