/*
 * Draws a horizontal progress bar with room above it for an indicator drawable that follows the
 * progress point and shows the percentage. onMeasure adds the indicator's height to the bar's
 * height, and onDraw first draws the bar shifted down by that same height, then draws the
 * indicator in the freed strip. Both read the height from the indicator's bounds, so the
 * drawable's bounds must stay set while it is shown.
 */
package org.brisarex.widget.saundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，进度位置上方显示一个指示图片，图片上写着当前百分比
 */
public class SaundProgressBar extends ProgressBar {

    private Drawable indicator;
    private Paint textPaint;

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 is scaled by scaledDensity, so the text is 12sp and follows the user's font-size
        // setting.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 设置显示百分比的指示图片
     */
    public void setProgressIndicator(Drawable indicator) {
        this.indicator = indicator;
        // Only empty bounds are replaced with the intrinsic size, so bounds the caller already set
        // are kept.
        if (indicator != null && indicator.getBounds().isEmpty()) {
            indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
        }
        // The measured height depends on the indicator, so a new layout pass is needed, not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (indicator != null) {
            // 为指示图片留出高度
            int height = getMeasuredHeight() + indicator.getBounds().height();
            // resolveSize keeps the taller height within the parent's spec; with an exact height
            // spec the extra room is dropped.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int indicatorHeight = indicator != null ? indicator.getBounds().height() : 0;
        canvas.save();
        canvas.translate(0, indicatorHeight);
        super.onDraw(canvas);
        canvas.restore();
        if (indicator == null) {
            return;
        }
        Rect bounds = indicator.getBounds();
        int max = getMax();
        // A max of 0 would divide by zero, so it counts as 0 progress.
        float scale = max > 0 ? (float) getProgress() / max : 0;
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The indicator is centred on the progress point. Example: width 200, padding 10 on each
        // side, progress 50 of 100 and indicator width 40 give track 180, scale 0.5 and left 10 +
        // 90 - 20 = 80.
        int left = getPaddingLeft() + (int) (trackWidth * scale) - bounds.width() / 2;
        // Clamps so the indicator stays inside the view: at progress 0 in the example, left is 10
        // - 20 = -10 and becomes 0; the upper limit is 200 - 40 = 160.
        left = Math.max(0, Math.min(left, getWidth() - bounds.width()));

        canvas.save();
        canvas.translate(left, 0);
        indicator.draw(canvas);
        // The cast truncates, so 99.9% shows as 99%.
        String text = (int) (scale * 100) + "%";
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the text is centred vertically in the indicator.
        float textY = bounds.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.width() / 2f, textY, textPaint);
        canvas.restore();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }
}
