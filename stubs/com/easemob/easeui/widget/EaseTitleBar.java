// Stand-in for the EaseUI widget com.easemob.easeui.widget.EaseTitleBar, in the app's customised form: a title
// with a left area (back image or text, id left_layout) and a right area (image or text, id right_layout).
// Layout: res/layout/ease_widget_title_bar.xml.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.R;

public class EaseTitleBar extends RelativeLayout {
	protected View leftLayout;
	protected ImageView leftImage;
	protected TextView leftText;
	protected View rightLayout;
	protected ImageView rightImage;
	protected TextView rightText;
	protected TextView titleView;

	public EaseTitleBar(Context context) {
		this(context, null);
	}

	public EaseTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The attrs reach only the RelativeLayout superclass: no title, image or background is read
	 * from the XML attributes in this stub, unlike EaseUI's EaseTitleBar, which reads these from
	 * its styleable attributes, so callers must set them through the setters.
	 */
	public EaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
		leftLayout = findViewById(R.id.left_layout);
		leftImage = (ImageView) findViewById(R.id.ease_title_bar_left_image);
		leftText = (TextView) findViewById(R.id.ease_title_bar_left_text);
		rightLayout = findViewById(R.id.right_layout);
		rightImage = (ImageView) findViewById(R.id.ease_title_bar_right_image);
		rightText = (TextView) findViewById(R.id.ease_title_bar_right_text);
		titleView = (TextView) findViewById(R.id.ease_title_bar_title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setLeftImageResource(int resId) {
		leftImage.setImageResource(resId);
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}

	public void setLeftLayoutVisibility(int visibility) {
		leftLayout.setVisibility(visibility);
	}

	public void setRightLayoutVisibility(int visibility) {
		rightLayout.setVisibility(visibility);
	}

	public View getLeftLayout() {
		return leftLayout;
	}

	public View getRightLayout() {
		return rightLayout;
	}

	public void setLeftIvVisibility(int visibility) {
		leftImage.setVisibility(visibility);
	}

	public void setLeftTvVisibility(int visibility) {
		leftText.setVisibility(visibility);
	}

	public void setRightIvVisibility(int visibility) {
		rightImage.setVisibility(visibility);
	}

	public void setRightTvVisibility(int visibility) {
		rightText.setVisibility(visibility);
	}

	public void setLeftText(int resId) {
		leftText.setText(resId);
	}

	public void setRightText(int resId) {
		rightText.setText(resId);
	}

	public String getRightText() {
		return rightText.getText().toString();
	}

	/** @param colorResId a colour resource id */
	public void setRightTvColor(int colorResId) {
		rightText.setTextColor(getResources().getColor(colorResId));
	}
}
