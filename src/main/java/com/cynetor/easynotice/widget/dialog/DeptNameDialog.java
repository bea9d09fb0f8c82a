/*
 * A one-field text input dialog. The caller must call build() before show() or any setter. build()
 * inflates the layout, binds the views, wires the clicks and sizes the window, and every setter
 * dereferences a view that build() assigns. The listener must be set before the user presses a
 * button, because the cancel and confirm branches call it directly. Confirm trims the text and
 * refuses empty input with a toast. Cancel closes the dialog. A clear control, shown only while
 * there is text, empties the field.
 */
package com.cynetor.easynotice.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;

/**
 * 输入对话框
 */
public class DeptNameDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned in build(); these stay null until then, so a setter called earlier fails.
     */
    private TextView titleTv;
    private TextView okTv, cancelTv;
    private EditText inputEt;
    private LinearLayout clearInputLl;

    /**
     * Set through setListener; the cancel and confirm branches of onClick call it without checking
     * it.
     */
    private OnInputListener listener;

    public DeptNameDialog(Context context) {
        super(context);
        // Read once here, and build() derives the dialog width from it, so a later change in
        // screen size is not picked up.
        screenWidth = DensityUtils.getScreenWidth(context);
        this.context = context;
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this so setters such as setTitle can be chained right after it.
     */
    public DeptNameDialog build() {

        View contentView = View.inflate(context, R.layout.dialog_set_dept_name, null);

        titleTv = (TextView) contentView.findViewById(R.id.dialog_title_tv);
        inputEt = (EditText) contentView.findViewById(R.id.dialog_input_content_Et);
        clearInputLl = (LinearLayout) contentView.findViewById(R.id.clear_input_ll);
        cancelTv = (TextView) contentView.findViewById(R.id.dialog_cancel_tv);
        okTv = (TextView) contentView.findViewById(R.id.dialog_ok_tv);

        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        clearInputLl.setOnClickListener(this);

        // 窗体没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 点击其它地方，窗体消失
        setCanceledOnTouchOutside(true);
        // Outside touches and the back key close the dialog. No cancel listener is registered, so
        // those closes never reach listener.cancel().
        setCancelable(true);
        // Width is 74% of the screen width, truncated: 1080 px gives (int) 799.2 = 799 px. Height
        // wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) (screenWidth * 0.74), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Comes after requestWindowFeature, because the platform requires window features to be
        // requested before any content is added.
        addContentView(contentView, params);

        // The clear control appears only while the field is both focused and non-empty, so losing
        // focus hides it even when text remains.
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                boolean isEmpty = inputEt.getText().length() > 0;
                if (b && isEmpty) {
                    clearInputLl.setVisibility(View.VISIBLE);
                } else {
                    clearInputLl.setVisibility(View.GONE);
                }
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Unlike the focus rule, this shows the clear control for any non-empty text,
                // whatever the focus. Typing, or setInputText with text, reveals it, and emptying
                // the field hides it.
                boolean isEmpty = inputEt.getText().length() > 0;
                if (isEmpty) {
                    clearInputLl.setVisibility(View.VISIBLE);
                } else {
                    clearInputLl.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        clearInputLl.setOnClickListener(this);

        return this;
    }

    /**
     * Does nothing before build(), since inputEt is null until then. The focusable flags are set
     * so that requestFocus can succeed before the input method service is asked for the keyboard.
     */
    public void showKeyboard() {
        if (inputEt != null) {
            //设置可获得焦点
            inputEt.setFocusable(true);
            inputEt.setFocusableInTouchMode(true);
            //请求获得焦点
            inputEt.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) inputEt.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(inputEt, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel_tv:
                // In both closing branches the dialog is dismissed before the callback, so the
                // listener runs with the dialog already closed.
                dismiss();
                listener.cancel();
                break;
            case R.id.dialog_ok_tv:
                // Surrounding whitespace is stripped first, so "  abc " is delivered as "abc" and
                // an all-space entry is judged empty.
                String result = inputEt.getText().toString().trim();
                if (StringUtils.isEmpty(result)) {
                    ToastUtils.showShort(context, "输入内容不能为空");
                    // Returns without dismissing, leaving the dialog open for the user to correct
                    // the input.
                    return;
                }
                dismiss();
                listener.onConfirm(result);
                break;
            case R.id.clear_input_ll:
                // Setting empty text fires the TextWatcher, which hides the clear control.
                inputEt.setText("");
                break;
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE, and needs build() to have run.
     */
    public DeptNameDialog setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
        return this;
    }

    public DeptNameDialog setInputVisibility(int visibility) {
        inputEt.setVisibility(visibility);
        return this;
    }

    /**
     * 设置取消按钮文字
     *
     * @param text
     * @return
     */
    public DeptNameDialog setCancelText(String text) {
        cancelTv.setText(text);
        return this;
    }

    /**
     * 设置取消按钮文字颜色
     *
     * @param cancelTextColor
     * @return
     */
    public DeptNameDialog setCancelTextColor(int cancelTextColor) {
        // The argument is a color resource id resolved through the context's resources, not a raw
        // ARGB value; setOkTextColor and setTitleColor work the same way.
        cancelTv.setTextColor(context.getResources().getColor(cancelTextColor));
        return this;
    }

    /**
     * 设置确定按钮文字
     *
     * @param okText
     * @return
     */
    public DeptNameDialog setOkText(String okText) {
        okTv.setText(okText);
        return this;
    }

    /**
     * 设置确定按钮文字颜色
     *
     * @param confirmTextColor
     * @return
     */
    public DeptNameDialog setOkTextColor(int confirmTextColor) {
        okTv.setTextColor(context.getResources().getColor(confirmTextColor));
        return this;
    }

    /**
     * 设置标题
     *
     * @param title
     * @return
     */
    public DeptNameDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    /**
     * 设置输入框默认数据
     *
     * @param inputName
     * @return
     */
    public DeptNameDialog setInputText(String inputName) {
        // Passes through the TextWatcher, so non-empty default text makes the clear control
        // visible at once.
        inputEt.setText(inputName);
        return this;
    }

    /**
     * 设置标题颜色
     *
     * @param titleColor
     * @return
     */
    public DeptNameDialog setTitleColor(int titleColor) {
        titleTv.setTextColor(context.getResources().getColor(titleColor));
        return this;
    }

    /**
     * onConfirm receives the trimmed, non-empty text. cancel fires only from the cancel button,
     * not from the back key or an outside touch.
     */
    public interface OnInputListener {
        void onConfirm(String inputInfo);
        void cancel();
    }

    private Context context;

    private int screenWidth;

}
