/*
 * Shows a dialog with a date picker and a 24-hour time picker, starting from a stored text value
 * or from now, and writes the chosen value into a TextView when the positive button is pressed.
 * showDialog inflates the layout, fills the pickers through initPickers, then shows the dialog;
 * both picker listeners route to onDateChanged, which rebuilds dateTimeText from the pickers and
 * puts it in the title. parseCalendar and cutSubstring turn the stored text back into calendar
 * fields.
 */
package com.cynetor.easynotice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cynetor.easynotice.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框
 */
public class DateTimeDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog dialog;
    private Activity activity;
    private String dateTimeValue;
    private String dateTimeText;

    /**
     * dateTimeValue is the starting text in the year年month月day日 hour:minute form that
     * parseCalendar reads; null or empty means the current time.
     */
    public DateTimeDialog(Activity activity, String dateTimeValue) {
        this.activity = activity;
        this.dateTimeValue = dateTimeValue;
    }

    public void initPickers(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // A stored value sets the pickers; otherwise the current time is used and also written
        // back to dateTimeValue so the dialog title has text.
        if (null != dateTimeValue && !"".equals(dateTimeValue)) {
            calendar = parseCalendar(dateTimeValue);
        } else {
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1 for the text; parseCalendar subtracts it
            // again.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            dateTimeValue = year + "年" + month + "月" + day + "日" + " " + hour + ":" + minute;
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public AlertDialog showDialog(final TextView textView) {
        LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().
                inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker)dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker)dateTimeLayout.findViewById(R.id.timepicker);
        initPickers(datePicker, timePicker);
        timePicker.setIs24HourView(true);
        // The time listener is attached after initPickers, so setting hour and minute there does
        // not call onTimeChanged while dialog is still null.
        timePicker.setOnTimeChangedListener(this);
        dialog = new AlertDialog.Builder(activity).setTitle(dateTimeValue)
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(dateTimeText);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
        // Called once after show assigns dialog, so dateTimeText and the title hold the picker
        // values even if the user changes nothing.
        onDateChanged(null, 0, 0, 0);
        return dialog;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The arguments are ignored and both pickers are read directly, so this also serves time
        // changes and the initial call; it needs datePicker, timePicker and dialog already set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        // Produces zero-padded text such as 09:05 for the time, which parseCalendar can read back
        // because Integer.valueOf accepts leading zeros.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        dateTimeText = format.format(calendar.getTime());
        dialog.setTitle(dateTimeText);
    }

    private Calendar parseCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        String splitChar1 = "日";
        // Splits at the first 日 into date and time, the date at 年 into year and the rest, that
        // rest at 月 into month and day, and the time at the colon; a missing separator yields an
        // empty part, and Integer.valueOf then throws NumberFormatException.
        String date = cutSubstring(dateTime, splitChar1, "index", "front");
        String time = cutSubstring(dateTime, splitChar1, "index", "back");
        String splitChar2 = "年";
        String year = cutSubstring(date, splitChar2, "index", "front");
        date = cutSubstring(date, splitChar2, "index", "back");
        String splitChar3 = "月";
        String month = cutSubstring(date, splitChar3, "index", "front");
        String day = cutSubstring(date, splitChar3, "index", "back");
        String hour = cutSubstring(time, ":", "index", "front");
        String minute = cutSubstring(time, ":", "index", "back");
        calendar.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim()) - 1, Integer.valueOf(day.trim()),
                Integer.valueOf(hour.trim()), Integer.valueOf(minute.trim()));

        return calendar;
    }

    public static String cutSubstring(String wholeStr, String splitCharacter, String searchMode, String returnMode) {
        int splitPosition;
        // "index" searches from the start and any other mode from the end; "front" returns the
        // text before the separator and any other mode the text after it, without the separator.
        if (searchMode.equalsIgnoreCase("index")) {
            // 从首字符开始查找字符位置
            splitPosition = wholeStr.indexOf(splitCharacter);
        } else {
            // 从尾字符开始查找字符位置
            splitPosition = wholeStr.lastIndexOf(splitCharacter);
        }
        if (returnMode.equalsIgnoreCase("front")) {
            if (splitPosition != -1) {
                return wholeStr.substring(0, splitPosition);
            }
        } else {
            if (splitPosition != -1) {
                // For "a:b:c" with ":", index/front gives "a" and a non-index search with back
                // gives "c".
                return wholeStr.substring(splitPosition + 1, wholeStr.length());
            }
        }

        // An absent separator gives an empty string in either mode.
        return "";
    }

}
