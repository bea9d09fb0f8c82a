/*
 * Lets the user pick a push interval and a repeat count, each from a group of four rows, and
 * reports the pair on confirm. build() binds the rows, routes every row and both buttons to
 * onClick, and configures the window; it must run before show. setListener must come before any
 * button press or back press, since both paths call the listener directly. A row click checks that
 * row's box, unchecks the other three in its group and stores the row's value in selectedInterval
 * or selectedTimes. Confirm dismisses and passes both values; cancel, by button or back key, calls
 * cancel().
 */
package com.cynetor.easynotice.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.StringUtils;

/**
 * 设置推送间隔对话框
 */
public class PushIntervalDialog extends Dialog implements View.OnClickListener {

    /**
     * Click listeners go on the LinearLayout rows, not on the CheckBoxes; each box mirrors the
     * selection that onClick applies.
     */
    private LinearLayout oneMinuteLl, fiveMinuteLl, hourLl, dayLl;
    private CheckBox oneMinuteCb, fiveMinuteCb, hourCb, dayCb;
    private TextView fiveMinuteTv, halfHourTv, oneDayTv;

    private LinearLayout onceLl, threeTimeLl, fiveTimeLl, tenTimeLl;
    private CheckBox onceCb, threeTimeCb, fiveTimeCb, tenTimeCb;
    private TextView onceTv, threeTimeTv, fiveTimeTv, tenTimeTv;

    private LinearLayout bottomLl;
    private TextView cancelTv, okTv;

    private OnPushIntervalListener listener;

    /**
     * Initial interval label, reported if the user confirms without touching the interval group.
     * It equals the label the five-minute row stores.
     */
    private String selectedInterval = "5分钟";

    /**
     * Initial repeat count, reported if the count group is never touched. It equals the value the
     * five-times row stores.
     */
    private int selectedTimes = 5;

    public PushIntervalDialog(Context context) {
        super(context);
        // Captured once; build() derives the dialog width from it.
        screenWidth = DensityUtils.getScreenWidth(context);
        this.context = context;
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(OnPushIntervalListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this so it can be chained with the constructor before show().
     */
    public PushIntervalDialog build() {

        View contentView = View.inflate(context, R.layout.dialog_set_push_interval, null);
        this.oneMinuteLl = (LinearLayout) contentView.findViewById(R.id.push_interval_one_minute_ll);
        this.oneMinuteCb = (CheckBox) contentView.findViewById(R.id.push_interval_one_minute_cb);
        this.fiveMinuteLl = (LinearLayout) contentView.findViewById(R.id.push_interval_five_minute_ll);
        this.fiveMinuteCb = (CheckBox) contentView.findViewById(R.id.push_interval_five_minute_cb);
        this.hourLl = (LinearLayout) contentView.findViewById(R.id.push_interval_hour_ll);
        this.hourCb = (CheckBox) contentView.findViewById(R.id.push_interval_hour_cb);
        this.dayLl = (LinearLayout) contentView.findViewById(R.id.push_interval_day_ll);
        this.dayCb = (CheckBox) contentView.findViewById(R.id.push_interval_day_cb);

        this.fiveMinuteTv = (TextView) contentView.findViewById(R.id.five_minute_tv);
        this.halfHourTv = (TextView) contentView.findViewById(R.id.half_hour_tv);
        this.oneDayTv = (TextView) contentView.findViewById(R.id.one_day_tv);

        this.onceLl = (LinearLayout) contentView.findViewById(R.id.push_interval_once_ll);
        this.onceCb = (CheckBox) contentView.findViewById(R.id.push_interval_once_cb);
        this.threeTimeLl = (LinearLayout) contentView.findViewById(R.id.push_interval_three_time_ll);
        this.threeTimeCb = (CheckBox) contentView.findViewById(R.id.push_interval_three_time_cb);
        this.fiveTimeLl = (LinearLayout) contentView.findViewById(R.id.push_interval_five_time_ll);
        this.fiveTimeCb = (CheckBox) contentView.findViewById(R.id.push_interval_five_time_cb);
        this.tenTimeLl = (LinearLayout) contentView.findViewById(R.id.push_interval_ten_time_ll);
        this.tenTimeCb = (CheckBox) contentView.findViewById(R.id.push_interval_ten_time_cb);

        this.onceTv = (TextView) contentView.findViewById(R.id.push_once_tv);
        this.threeTimeTv = (TextView) contentView.findViewById(R.id.push_three_time_tv);
        this.fiveTimeTv = (TextView) contentView.findViewById(R.id.push_five_time_tv);

        this.tenTimeTv = (TextView) contentView.findViewById(R.id.push_ten_time_tv);
        this.bottomLl = (LinearLayout) contentView.findViewById(R.id.dialog_bottom_ll);
        this.cancelTv = (TextView) contentView.findViewById(R.id.dialog_cancel_tv);
        this.okTv = (TextView) contentView.findViewById(R.id.dialog_ok_tv);

        // Every row and both buttons share the single onClick switch, which tells them apart by
        // view id.
        oneMinuteLl.setOnClickListener(this);
        fiveMinuteLl.setOnClickListener(this);
        hourLl.setOnClickListener(this);
        dayLl.setOnClickListener(this);
        onceLl.setOnClickListener(this);
        threeTimeLl.setOnClickListener(this);
        fiveTimeLl.setOnClickListener(this);
        tenTimeLl.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        // 窗体没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 点击其它地方，窗体不消失
        setCanceledOnTouchOutside(false);
        // Outside touches are ignored, but the back key still cancels, and the OnCancelListener
        // below turns that into listener.cancel().
        setCancelable(true);
        // 返回键关闭窗体，与取消按钮相同
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The platform calls this on cancel paths such as the back key, not on dismiss().
                // The cancel button's dismiss() therefore does not report twice.
                listener.cancel();
            }
        });
        // Width is 92% of the screen width, truncated: 1080 px gives (int) 993.6 = 993 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) (screenWidth * 0.92), DensityUtils.dp2px(context, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        addContentView(contentView, params);

        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel_tv:
                dismiss();
                // Called explicitly, because dismiss() does not trigger the OnCancelListener.
                listener.cancel();
                break;
            case R.id.dialog_ok_tv:
                dismiss();
                // The callback is skipped if either value is unset. The values this class assigns
                // (four non-empty labels, counts 1, 3, 5 and 10) always pass, so confirming
                // untouched reports the defaults ("5分钟", 5).
                if (!StringUtils.isEmpty(selectedInterval) && selectedTimes != 0) {
                    listener.onConfirm(selectedInterval, selectedTimes);
                }
                break;
            // Interval group: each case checks exactly one of the four interval boxes and
            // overwrites selectedInterval. Clicking the row that is already selected leaves the
            // state as it was.
            case R.id.push_interval_one_minute_ll:
                oneMinuteCb.setChecked(true);
                fiveMinuteCb.setChecked(false);
                hourCb.setChecked(false);
                dayCb.setChecked(false);
                selectedInterval = "1分钟";
                break;
            case R.id.push_interval_five_minute_ll:
                oneMinuteCb.setChecked(false);
                fiveMinuteCb.setChecked(true);
                hourCb.setChecked(false);
                dayCb.setChecked(false);
                selectedInterval = "5分钟";
                break;
            case R.id.push_interval_hour_ll:
                oneMinuteCb.setChecked(false);
                fiveMinuteCb.setChecked(false);
                hourCb.setChecked(true);
                dayCb.setChecked(false);
                selectedInterval = "半小时";
                break;
            case R.id.push_interval_day_ll:
                oneMinuteCb.setChecked(false);
                fiveMinuteCb.setChecked(false);
                hourCb.setChecked(false);
                dayCb.setChecked(true);
                selectedInterval = "一天";
                break;
            // Count group: the same pattern for the repeat boxes, storing 1, 3, 5 or 10 in
            // selectedTimes. The two groups are independent, so picking a count never changes the
            // interval.
            case R.id.push_interval_once_ll:
                onceCb.setChecked(true);
                threeTimeCb.setChecked(false);
                fiveTimeCb.setChecked(false);
                tenTimeCb.setChecked(false);
                selectedTimes = 1;
                break;
            case R.id.push_interval_three_time_ll:
                onceCb.setChecked(false);
                threeTimeCb.setChecked(true);
                fiveTimeCb.setChecked(false);
                tenTimeCb.setChecked(false);
                selectedTimes = 3;
                break;
            case R.id.push_interval_five_time_ll:
                onceCb.setChecked(false);
                threeTimeCb.setChecked(false);
                fiveTimeCb.setChecked(true);
                tenTimeCb.setChecked(false);
                selectedTimes = 5;
                break;
            case R.id.push_interval_ten_time_ll:
                onceCb.setChecked(false);
                threeTimeCb.setChecked(false);
                fiveTimeCb.setChecked(false);
                tenTimeCb.setChecked(true);
                selectedTimes = 10;
                break;
        }
    }

    /**
     * onConfirm gets the stored interval label and count. cancel is reported for the cancel button
     * and for the back key.
     */
    public interface OnPushIntervalListener {
        void onConfirm(String interval, int times);
        void cancel();
    }

    private Context context;

    private int screenWidth;

}
