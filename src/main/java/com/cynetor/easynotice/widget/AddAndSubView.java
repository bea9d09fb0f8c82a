/*
 * A numeric stepper: a minus button, a number field and a plus button in a row inside this
 * LinearLayout. Each constructor stores the start value and runs init, which sizes, builds, lays
 * out and attaches the child views and then wires the listeners. The stored value and the field
 * text are kept in step. Clicks change the value and rewrite the text, while a text watcher parses
 * every edit back into the value and reports it to the optional OnValueChangeListener. Negative
 * numbers are pushed back to 0, and the size setters store dp values and rerun applySizes.
 */
package com.cynetor.easynotice.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 实现两个按钮中间一个文本框
 */
public class AddAndSubView extends LinearLayout{

    /**文本显示的值*/
    int value;
    /**最终布局*/
    LinearLayout rootLayout;
    /**放减号*/
    LinearLayout minusLayout;
    /**放文本栏*/
    LinearLayout inputLayout;
    /**放加号*/
    LinearLayout plusLayout;
    /**加减按钮*/
    Button plusButton, minusButton;
    /**中间文本栏*/
    EditText editText;
    /**监听*/
    OnValueChangeListener listener;
    /**控件默认大小 */
    int width, height, minWidth, minHeight, maxHeight, heightLimit;
    /**上下文*/
    Context context;


    public AddAndSubView(Context context) {
        super(context);
        this.context = context;
        value = 0;
        // init must run after context and value are set, because createViews reads both; the
        // listeners are attached last, so the initial text does not reach the watcher.
        init();
    }

    public AddAndSubView(Context context, int value) {
        super(context);
        this.context = context;
        this.value = value;
        init();
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        value = 0;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        //内存中默认大小
        resetSizes();
        //新建控件
        createViews();
        //配置布局
        configureLayout();
        //添加
        attachViews();
        //监听
        attachListeners();
    }

    private void resetSizes() {
        // -1 marks a size as unset; applySizes acts only on positive width, height and
        // heightLimit, and turns an unset minWidth into 80 dp.
        width = -1;
        height = -1;
        minWidth = -1;
        minHeight = -1;
        maxHeight = -1;
        heightLimit = -1;
    }
    /**
     * 创建控件
     */
    private void createViews() {

        rootLayout = new LinearLayout(context);
        minusLayout = new LinearLayout(context);
        inputLayout = new LinearLayout(context);
        plusLayout = new LinearLayout(context);
        //居中
        minusLayout.setGravity(Gravity.CENTER);
        plusLayout.setGravity(Gravity.CENTER);

        plusButton = new Button(context);
        minusButton = new Button(context);
        //居中
        plusButton.setGravity(Gravity.CENTER);
        minusButton.setGravity(Gravity.CENTER);

        editText = new EditText(context);

        // StepClickListener reads these tags to tell the two buttons apart.
        plusButton.setTag("+");
        minusButton.setTag("-");
        //文本数字
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        //去下划线
        editText.setBackground(null);
        //数值
        editText.setText(String.valueOf(value));
    }

    private void configureLayout() {

        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        plusButton.setLayoutParams(l1);
        minusButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.setGravity(Gravity.CENTER);

        // During init every size is still unset, so this only applies the 80 dp minimum width.
        applySizes();// 大小

        l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l1.gravity = Gravity.CENTER;
        inputLayout.setLayoutParams(l1);
        inputLayout.setFocusable(true);
        inputLayout.setFocusableInTouchMode(true);

        // Both button containers share one params object with weight 1 and full height, so they
        // split the spare width equally.
        l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l1.width = LayoutParams.WRAP_CONTENT;
        l1.height = LayoutParams.MATCH_PARENT;

        l1.gravity = Gravity.CENTER;
        l1.weight = 1f;

        minusLayout.setLayoutParams(l1);
        plusLayout.setLayoutParams(l1);

        l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f);
        l1.gravity = Gravity.CENTER;
        l1.width = LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(l1);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setContainerSize(int widthDp, int heightDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(context, widthDp), dpToPx(context, heightDp));
        rootLayout.setLayoutParams(params);
    }

    public void setButtonSize(int widthDp, int heightDp) {
        // All four views share this one params object, so they get the same pixel size and lose
        // the weight set in configureLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(context, widthDp), dpToPx(context, heightDp));
        plusButton.setLayoutParams(params);
        minusButton.setLayoutParams(params);
        minusLayout.setLayoutParams(params);
        plusLayout.setLayoutParams(params);
    }



    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 33 dp at density
     * 1.5 is 49.5, plus 0.5 gives 50.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * The sp conversions use scaledDensity, which includes the user's font scale.
     */
    private int pxToSp(Context context, float px) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / fontScale + 0.5f);
    }

    private int spToPx(Context context, float sp) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }

    /**
     * 取决于让用户设定的大小
     */
    private void applySizes() {

        if (minWidth < 0) {
            minWidth = 80;
        }
        //设置最小值
        editText.setMinimumWidth(dpToPx(context, minWidth));
        inputLayout.setMinimumWidth(dpToPx(context, minWidth));
        LinearLayout.LayoutParams l1;
        // heightLimit sets the field's exact height; a larger maxHeight raises it, so heightLimit
        // 40 with maxHeight 60 gives 60 dp.
        if (heightLimit > 0) {
            //如果最大高度有数值
            if (maxHeight >= 0 && maxHeight > heightLimit) {
                heightLimit = maxHeight;
            }
            editText.setHeight(dpToPx(context, heightLimit));

        }
        if (height > 0) {
            //最小高度有数值,并且此时比最小高度还小则取最小高度
            if (minHeight > 0 && minHeight > height) {
                height = minHeight;
            }
            //获取文本框的布局参数
            l1 = (LinearLayout.LayoutParams) editText.getLayoutParams();
            //设置文本框的高度
            l1.height = dpToPx(context, height);
            editText.setLayoutParams(l1);
            inputLayout.setLayoutParams(l1);

        }
        if (width > 0) {
            //如果最小宽度有数值并且此时小于最小宽度
            if (minWidth > 0 && minWidth > width) {
                width = minWidth;
            }
            //设置文本框的宽度
            l1 = (LinearLayout.LayoutParams) editText.getLayoutParams();
            l1.width = dpToPx(context, width);
            editText.setLayoutParams(l1);
            inputLayout.setLayoutParams(l1);
        }
    }

    private void attachViews() {
        rootLayout.addView(minusLayout, 0);
        rootLayout.addView(inputLayout, 1);
        rootLayout.addView(plusLayout, 2);
        minusLayout.addView(minusButton);
        inputLayout.addView(editText);
        plusLayout.addView(plusButton);
        addView(rootLayout);
    }

    /**
     * setText runs the watcher, which stores the parsed number again and notifies; setValue(-3)
     * shows "-3", the watcher rewrites it to "0", and 0 is stored and reported.
     */
    public void setValue(int value) {
        this.value = value;
        editText.setText(String.valueOf(value));
    }

    public int getValue() {
        // Reads the text, not the stored value: empty text gives 0, and text that does not fit an
        // int returns the last stored value.
        String valueString = editText.getText().toString();
        if(valueString != null && !valueString.equals("")){
            try {
                return Integer.parseInt(valueString);
            } catch (NumberFormatException e) {
                return value;
            }
        }else{
            return 0;
        }
    }

    public void setMinWidth(int minWidth) {
        //不能小于0
        if (minWidth > 0) {
            this.minWidth = minWidth;
            editText.setMinimumWidth(dpToPx(context, minWidth));
        }
    }
    public void setMinHeight(int minHeight) {
        //不能小于0
        if (minHeight > 0) {
            this.minHeight = minHeight;
            editText.setMinimumHeight(dpToPx(context, minHeight));
        }
    }

    public void setMaxHeight(int maxHeight){
        //不能小于0
        if (maxHeight > 0) {
            this.maxHeight = maxHeight;
            editText.setMaxHeight(dpToPx(context, maxHeight));
        }
    }
    public void setHeightLimit(int heightLimit) {
        // Any int is stored; 0 or less simply skips that branch in applySizes, and each of these
        // setters reapplies every size.
        this.heightLimit = heightLimit;
        applySizes();
    }
    public void setWidth(int width) {
        this.width = width;
        applySizes();
    }
    public void setHeight(int height) {
        this.height = height;
        applySizes();
    }

    public void setTextSize(int sp) {
        // TextView treats this number as sp.
        this.editText.setTextSize(sp);
    }

    public void setButtonBackgrounds(Drawable plus, Drawable minus) {
        plusButton.setBackgroundDrawable(plus);
        minusButton.setBackgroundDrawable(minus);
        plusButton.setText("");
        minusButton.setText("");
    }

    public void setButtonBackgroundResources(int resourceIdPlus, int resourceIdMinus) {
        plusButton.setBackgroundResource(resourceIdPlus);
        minusButton.setBackgroundResource(resourceIdMinus);
        plusButton.setText("");
        minusButton.setText("");
    }

    public void setButtonBackgroundColors(int colorPlus, int colorMinus) {
        plusButton.setBackgroundColor(colorPlus);
        minusButton.setBackgroundColor(colorMinus);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        // Null clears the listener; every notification checks for null first.
        this.listener = listener;
    }

    /**
     * 事件监听方法
     */
    private void attachListeners() {
        //点击监听
        plusButton.setOnClickListener(new StepClickListener());
        minusButton.setOnClickListener(new StepClickListener());
        //输入监听
        editText.addTextChangedListener(new InputWatcher());
    }

    /**
     * 数值变化监听
     */
    public interface OnValueChangeListener {
        /**
         * newValue is never negative; view is this AddAndSubView.
         */
        public void onValueChange(View view, int newValue);
    }

    /**
     * 输入监听
     */
    class InputWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every text change, including the ones this class makes with setText,
            // which re-enter this method.
            String valueString = s.toString();
            if(valueString != null && !valueString.equals("")){
                //把string变为int
                int newValue;
                try {
                    newValue = Integer.parseInt(valueString);
                } catch (NumberFormatException e) {
                    // Text too long for an int, such as eleven digits, is replaced by the last
                    // value, and that setText re-enters with parseable text.
                    editText.setText(String.valueOf(value));
                    return;
                }
                //如果数值小于0 变成0
                if(newValue < 0){
                    // Rewriting the text re-enters the watcher with "0", which then stores 0 and
                    // notifies.
                    editText.setText("0");
                }else{
                    //设置光标位置
                    editText.setSelection(editText.getText().toString().length());
                    //数字变成int
                    value = newValue;
                    if(listener != null){
                        listener.onValueChange(AddAndSubView.this,value);
                    }
                }
            }else{
                //没有值就把值变成0
                value = 0;
                if(listener != null){
                    listener.onValueChange(AddAndSubView.this,value);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {



        }
    }

    /**
     * 点击监听
     */
    class StepClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String valueString = editText.getText().toString();
            if(valueString != null && !valueString.equals("")){
                //点击了加号?
                if(v.getTag().equals("+")){
                    // Steps the stored value, not the parsed text; a result below 0 here only
                    // occurs when value wraps past Integer.MAX_VALUE, and then the step is undone
                    // and the text is set to 0.
                    ++value;
                    //数字<0 编程0
                    if(value < 0){
                        --value;
                        editText.setText("0");
                    }else{
                        // This setText also runs the watcher, which stores the same number and
                        // notifies, so the listener hears each click twice with the same value.
                        editText.setText(String.valueOf(value));
                        if(listener != null){
                            listener.onValueChange(AddAndSubView.this, value);
                        }
                    }

                }else if(v.getTag().equals("-")){
                    // At 0, a minus click gives -1, which is undone; the text is rewritten to "0"
                    // and the watcher reports 0.
                    --value;
                    if(value < 0){
                        ++value;
                        editText.setText("0");
                    }else{
                        editText.setText(String.valueOf(value));
                        if(listener != null){
                            listener.onValueChange(AddAndSubView.this, value);
                        }
                    }

                }
            }else{
                // An empty field is reset to 0 whichever button was pressed, and the watcher then
                // reports 0.
                value = 0;
                editText.setText("0");
            }
        }
    }
}
