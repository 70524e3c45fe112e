/*
 * Draws a round countdown badge: a translucent dark disc, a faint ring, a white arc that grows
 * clockwise from the top as time runs out, and either the remaining seconds or a close glyph in
 * the centre. Callers push state through the three setters. Each setter stores a clamped value and
 * calls invalidate, and onDraw reads the fields back to build the frame. Close mode also switches
 * whether the view takes clicks.
 */
package com.solmera.nativevideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleCountdownView extends View {
    private final Paint bgFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    /**
     * Both default to 30, so a view drawn before any setter shows an empty arc and the number 30.
     */
    private int totalSeconds = 30;
    private int remainingSeconds = 30;
    /**
     * When true, the centre shows the × glyph and the view is clickable; init turns clicks off to
     * match the false start.
     */
    private boolean closeMode = false;
    private float secondsTextSize;
    private float closeTextSize;

    public CircleCountdownView(Context context) {
        super(context);
        init();
    }

    public CircleCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bgFill.setStyle(Paint.Style.FILL);
        bgFill.setColor(Color.argb(120, 0, 0, 0));

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dp(3));
        ringPaint.setColor(Color.argb(180, 255, 255, 255));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(dp(3));
        progressPaint.setColor(Color.WHITE);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        secondsTextSize = sp(18);
        closeTextSize = sp(24);
        textPaint.setTextSize(secondsTextSize);
        setClickable(false);
    }

    public void setTotalSeconds(int seconds) {
        // Clamped to at least 1 because onDraw divides by it; 0 or a negative value becomes 1.
        totalSeconds = Math.max(1, seconds);
        invalidate();
    }

    public void setRemainingSeconds(int seconds) {
        // Negative input becomes 0, which draws the arc as a full circle.
        remainingSeconds = Math.max(0, seconds);
        invalidate();
    }

    public void setCloseMode(boolean enabled) {
        // A repeated call with the same value returns early without changing clickability or
        // redrawing.
        if (closeMode == enabled) {
            return;
        }
        closeMode = enabled;
        setClickable(enabled);
        invalidate();
    }

    public boolean isCloseMode() {
        return closeMode;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()
        );
    }

    private float sp(float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                value,
                getResources().getDisplayMetrics()
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 56 dp square. resolveSize lets an exact or at-most constraint override it, and
        // the smaller side is used for both, so the view is always square.
        int desiredSize = (int) dp(56);
        int width = resolveSize(desiredSize, widthMeasureSpec);
        int height = resolveSize(desiredSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by 4 dp so the 3 dp stroke, centred on the radius, stays inside the bounds.
        float radius = Math.min(cx, cy) - dp(4);

        canvas.drawCircle(cx, cy, radius, bgFill);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        // Fraction elapsed: with 30 total and 12 remaining, progress is 1 - 12/30 = 0.6, a 216
        // degree sweep starting at -90, the top.
        float progress = 1f - ((float) remainingSeconds / totalSeconds);
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90f, progress * 360f, false, progressPaint);

        String content = closeMode ? "\u00D7" : String.valueOf(remainingSeconds);
        textPaint.setTextSize(closeMode ? closeTextSize : secondsTextSize);
        textPaint.getTextBounds(content, 0, content.length(), textBounds);
        // exactCenterY of the glyph bounds is negative relative to the baseline, so subtracting it
        // moves the baseline down until the ink is centred on cy.
        float textY = cy - textBounds.exactCenterY();
        canvas.drawText(content, cx, textY, textPaint);
    }
}
