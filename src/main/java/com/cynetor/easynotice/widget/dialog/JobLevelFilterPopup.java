/*
 * A full-width drop-down that lets the user pick one job level from four rows and confirm it. Each
 * row tap records a level code and checks only that row's box, much like a radio group; OK hands
 * the recorded code to JobLevelCallback.onLevelSelected and closes, while cancel only closes. The
 * level and the checkbox states live on the instance, so reopening the same popup shows the last
 * choice. setCallback must be called before the user can reach OK.
 */
package com.cynetor.easynotice.widget.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;

public class JobLevelFilterPopup extends PopupWindow implements View.OnClickListener {


    private RelativeLayout zLayout;
    private RelativeLayout fLayout;
    private RelativeLayout otherLayout;
    private RelativeLayout noLayout;


    private TextView cancelView;
    private TextView okView;

    private CheckBox zCheckBox;
    private CheckBox fCheckBox;
    private CheckBox otherCheckBox;
    private CheckBox noCheckBox;


    private JobLevelCallback callback;

    private int screenWidth;

    private Context context;

    /**
     * Code of the last tapped row: "1", "2", "3" or "0". It stays null until a row is tapped, and
     * OK then reports null.
     */
    private String level;

    private int screenHeight;

    public JobLevelFilterPopup(Context context) {
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = m.getDefaultDisplay().getWidth();
        screenHeight = m.getDefaultDisplay().getHeight();
        setWidth(screenWidth);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Without a background drawable the outside-touchable popup would not close on outside
        // taps.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_filter_job_level, null));
        this.setAnimationStyle(R.style.AnimHead);

        bindViews();
    }

    public void setCallback(JobLevelCallback callback) {
        this.callback = callback;
    }

    private void bindViews() {
        zLayout = (RelativeLayout) getContentView().findViewById(R.id.select_job_level_z_rl);
        zCheckBox = (CheckBox) getContentView().findViewById(R.id.select_job_level_z_cb);

        fLayout = (RelativeLayout) getContentView().findViewById(R.id.select_job_level_f_rl);
        fCheckBox = (CheckBox) getContentView().findViewById(R.id.select_job_level_f_cb);

        otherLayout = (RelativeLayout) getContentView().findViewById(R.id.select_job_level_other_rl);
        otherCheckBox = (CheckBox) getContentView().findViewById(R.id.select_job_level_other_cb);

        noLayout = (RelativeLayout) getContentView().findViewById(R.id.select_job_level_no_rl);
        noCheckBox = (CheckBox) getContentView().findViewById(R.id.select_job_level_no_cb);

        cancelView = (TextView) getContentView().findViewById(R.id.select_job_level_cancel_tv);
        okView = (TextView) getContentView().findViewById(R.id.select_job_level_ok_tv);

        // The listeners sit on the row layouts, not on the checkboxes, so the whole row is the tap
        // target and onClick decides every box's state.
        zLayout.setOnClickListener(this);
        fLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    public void showBelow(View anchor) {
        // Drops down under the anchor, shifted down by DensityUtils.dip2px for 9.
        showAsDropDown(anchor, 0, DensityUtils.dip2px(context, 9));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each row case sets its code, checks its own box and clears the other three, so after
            // any row tap exactly one box is checked; tapping the same row twice changes nothing.
            case R.id.select_job_level_z_rl:
                level = "1";
                zCheckBox.setChecked(true);
                fCheckBox.setChecked(false);
                otherCheckBox.setChecked(false);
                noCheckBox.setChecked(false);
                break;
            case R.id.select_job_level_f_rl:
                level = "2";
                zCheckBox.setChecked(false);
                fCheckBox.setChecked(true);
                otherCheckBox.setChecked(false);
                noCheckBox.setChecked(false);
                break;
            case R.id.select_job_level_other_rl:
                level = "3";
                zCheckBox.setChecked(false);
                fCheckBox.setChecked(false);
                otherCheckBox.setChecked(true);
                noCheckBox.setChecked(false);
                break;
            case R.id.select_job_level_no_rl:
                level = "0";
                zCheckBox.setChecked(false);
                fCheckBox.setChecked(false);
                otherCheckBox.setChecked(false);
                noCheckBox.setChecked(true);
                break;

            case R.id.select_job_level_ok_tv:
                // The code goes to the callback before dismissal and is not reset afterwards, so
                // the next OK without a new tap sends the same code.
                callback.onLevelSelected(level);
                dismiss();
                break;

            case R.id.select_job_level_cancel_tv:
                // Cancel, like an outside tap, closes without calling the callback and leaves
                // level and the checks as they were.
                dismiss();
                break;
            default:
        }
    }

    public interface JobLevelCallback{
        void onLevelSelected(String level);
        void cancel();
    }


}
