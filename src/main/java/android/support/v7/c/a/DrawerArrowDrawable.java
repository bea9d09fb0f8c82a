package android.support.v7.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A {@link android.graphics.drawable.Drawable} that draws three bars which turn into an
 * arrow as the progress goes from 0 to 1. The intrinsic width and height of this drawable
 * both come from the theme's drawable size.
 *
 * <p>Use {@link #setVerticalMirror} to reverse the direction in which the arrow spins.</p>
 */
public class DrawerArrowDrawable extends Drawable {
    /**
     * Values for setDirection. LEFT and RIGHT are fixed; START and END are resolved against the
     * layout direction each time the drawable is drawn.
     */
    public static final int ARROW_DIRECTION_LEFT = 0;
    public static final int ARROW_DIRECTION_RIGHT = 1;
    public static final int ARROW_DIRECTION_START = 2;
    public static final int ARROW_DIRECTION_END = 3;

    @ArrowDirection
    private int mDirection = ARROW_DIRECTION_START;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ArrowDirection {}

    // Angle of the arrow head bars
    private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45.0);

    private final Paint mPaint = new Paint();

    /**
     * The current progress, from 0 (bars) to 1 (arrow).
     */
    private float mProgress;

    private final Path mPath = new Path();
    // Intrinsic width and height of the drawable
    private final int mSize;

    private float mTopBottomArrowSize;
    private float mBarSize;
    private float mGap;

    /**
     * Half the stroke width projected at 45 degrees, so thickness 2 gives 1 × cos 45° ≈ 0.707.
     * Only setBarThickness recomputes it.
     */
    private float mVerticalOffset;

    private boolean mSpin;

    /**
     * Reads every size from the theme once. Gap, bar size and arrow size are rounded to whole
     * pixels, but bar length keeps its fraction. Every attribute falls back to 0 except spin,
     * which falls back to true.
     */
    public DrawerArrowDrawable(Context context) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setAntiAlias(true);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                null, android.support.v7.a.b.l.cP, android.support.v7.a.b.b_2.aR,
                android.support.v7.a.b.k.bp);

        setColor(a.getColor(android.support.v7.a.b.l.cT, 0));
        // Goes through the setter so the vertical offset is derived from this same thickness.
        setBarThickness(a.getDimension(android.support.v7.a.b.l.cX, 0f));
        setSpin(a.getBoolean(android.support.v7.a.b.l.cW, true));
        setGap(Math.round(a.getDimension(android.support.v7.a.b.l.cV, 0)));
        mSize = a.getDimensionPixelSize(android.support.v7.a.b.l.cU, 0);
        mBarSize = Math.round(a.getDimension(android.support.v7.a.b.l.cS, 0));
        mTopBottomArrowSize = Math.round(a.getDimension(android.support.v7.a.b.l.cQ, 0));
        mBarLength = a.getDimension(android.support.v7.a.b.l.cR, 0);

        // The typed array must not be read after this.
        a.recycle();
    }

    public void setArrowSize(float arrowSize) {
        if (mTopBottomArrowSize != arrowSize) {
            mTopBottomArrowSize = arrowSize;
            invalidateSelf();
        }
    }

    public float getArrowSize() {
        return mTopBottomArrowSize;
    }

    public void setBarLength(float length) {
        if (mBarLength != length) {
            mBarLength = length;
            invalidateSelf();
        }
    }

    public float getBarLength() {
        return mBarLength;
    }

    public float getBarSize() {
        return mBarSize;
    }

    public void setBarSize(float barSize) {
        if (mBarSize != barSize) {
            mBarSize = barSize;
            invalidateSelf();
        }
    }

    public void setColor(@ColorInt int color) {
        if (color != mPaint.getColor()) {
            mPaint.setColor(color);
            invalidateSelf();
        }
    }

    @ColorInt
    public int getColor() {
        return mPaint.getColor();
    }

    public void setBarThickness(float barThickness) {
        if (mPaint.getStrokeWidth() != barThickness) {
            mPaint.setStrokeWidth(barThickness);

            // The offset should be half of the stroke
            mVerticalOffset = (float) (barThickness / 2 * Math.cos(ARROW_HEAD_ANGLE));
            invalidateSelf();
        }
    }

    public float getBarThickness() {
        return mPaint.getStrokeWidth();
    }

    public float getGap() {
        return mGap;
    }

    public void setGap(float gap) {
        if (gap != mGap) {
            mGap = gap;
            invalidateSelf();
        }
    }

    /**
     * No range check here: any value other than LEFT, RIGHT or END draws the same as START.
     */
    public void setDirection(@ArrowDirection int direction) {
        if (direction != mDirection) {
            mDirection = direction;
            invalidateSelf();
        }
    }

    public boolean isSpin() {
        return mSpin;
    }

    public void setSpin(boolean spin) {
        if (mSpin != spin) {
            mSpin = spin;
            invalidateSelf();
        }
    }

    @ArrowDirection
    public int getDirection() {
        return mDirection;
    }

    /**
     * Specifies whether the spin direction of the drawable is reversed.
     */
    public void setVerticalMirror(boolean verticalMirror) {
        if (mVerticalMirror != verticalMirror) {
            mVerticalMirror = verticalMirror;
            invalidateSelf();
        }
    }

    /**
     * Indicates whether the spin direction is reversed.
     */
    private boolean mVerticalMirror = false;

    /**
     * The length of the middle bar once the drawable has turned into an arrow.
     */
    private float mBarLength;

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        final boolean flipToPointRight;
        // Layout direction 0 is left-to-right, 1 is right-to-left
        switch (mDirection) {
            case ARROW_DIRECTION_LEFT:
                flipToPointRight = false;
                break;
            case ARROW_DIRECTION_RIGHT:
                flipToPointRight = true;
                break;
            case ARROW_DIRECTION_END:
                // END points right only under direction 0. The default branch covers START and any
                // unrecognised value, and points right only under 1.
                flipToPointRight = android.support.v4.d.a.a.i(this) == 0;
                break;
            default:
                flipToPointRight = android.support.v4.d.a.a.i(this) == 1;
                break;
        }

        // Interpolated widths of arrows and bars
        final float arrowHeadBarLength = (float) Math.sqrt(mTopBottomArrowSize * mTopBottomArrowSize * 2f);
        // At progress 0 all three bars are mBarSize long. By 1 the head bars reach arrow size × √2
        // (8 → ≈11.31) and the middle bar reaches mBarLength.
        final float arrowSize = lerp(mBarSize, arrowHeadBarLength, mProgress);
        final float barLength = lerp(mBarSize, mBarLength, mProgress);

        // Interpolated amount cut off both ends of the middle bar
        final float middleBarSize = Math.round(lerp(0f, mVerticalOffset, mProgress));

        // Interpolate the rotation angle of the arrow head bars and of the canvas
        final float rotation = lerp(0f, ARROW_HEAD_ANGLE, mProgress);
        // Each range spans a half-turn, so the bars spin 180° over the animation. The path points
        // left when unrotated, so 180° at progress 1 makes it point right.
        final float canvasRotate = lerp(flipToPointRight ? 0f : -180f,
                flipToPointRight ? 180f : 0f, mProgress);

        // Rounded to whole pixels. At 45° width and height match, e.g. 11.31 × cos 45° → 8 each.
        final float arrowWidth = Math.round(arrowSize * Math.cos(rotation));
        final float arrowHeight = Math.round(arrowSize * Math.sin(rotation));

        // The path is rebuilt from scratch on every draw, reusing one Path object.
        mPath.rewind();

        // At 0 the outer bars sit one stroke plus mGap away from the middle bar. At 1 they start
        // past the centre line by the vertical offset, so their strokes overlap the middle bar's
        // end.
        final float gap = lerp(mGap + mPaint.getStrokeWidth(), -mVerticalOffset, mProgress);
        final float arrowEdge = -barLength / 2f;

        // Draw the middle bar
        mPath.moveTo(arrowEdge + middleBarSize, 0f);
        // Trims middleBarSize off each end, so the middle bar is shorter by twice that amount.
        mPath.rLineTo(barLength - middleBarSize * 2f, 0f);

        // Draw the top bar
        mPath.moveTo(arrowEdge, gap);
        mPath.rLineTo(arrowWidth, arrowHeight);

        // Draw the bottom bar
        mPath.moveTo(arrowEdge, -gap);
        // The top bar mirrored about y = 0.
        mPath.rLineTo(arrowWidth, -arrowHeight);

        mPath.close();

        // Paired with restore below so the translate and rotate do not carry into later drawing on
        // this canvas.
        canvas.save();
        // Center the bars vertically within the bounds
        final float strokeWidth = mPaint.getStrokeWidth();
        // Integer division snaps the spare height to an even pixel count. Height 24, stroke 2 and
        // gap 3 give 12/4*2 = 6, plus 3 + 3 = 12; height 25 also gives 12.
        final float canvasTranslateY = (float) ((float) ((int) (bounds.height() - 3f * strokeWidth - mGap * 2f) / 4 * 2)
                + (strokeWidth * 1.5 + mGap));
        canvas.translate(bounds.centerX(), canvasTranslateY);

        // The spin direction reverses when exactly one of flipToPointRight and mVerticalMirror is
        // set. Without spin the path is only turned over to point right.
        if (mSpin) {
            canvas.rotate((flipToPointRight ^ mVerticalMirror ? -1 : 1) * canvasRotate);
        } else if (flipToPointRight) {
            canvas.rotate(180f);
        }

        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != mPaint.getAlpha()) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Invalidates even when the filter is unchanged.
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        // Width and height are both mSize, read once in the constructor.
        return mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getProgress() {
        return mProgress;
    }

    /**
     * Stored as given. Nothing clamps it to 0..1, so lerp extrapolates outside that range.
     */
    public void setProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
        if (mProgress != progress) {
            mProgress = progress;
            invalidateSelf();
        }
    }

    /**
     * Returns the paint used to draw the bars and the arrow.
     */
    public final Paint getPaint() {
        // Changing the stroke width on this paint bypasses setBarThickness, so the vertical offset
        // is not recomputed and nothing is invalidated.
        return mPaint;
    }

    /**
     * t = 0 gives a and t = 1 gives b, e.g. lerp(0, 45, 0.5) = 22.5.
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

}
