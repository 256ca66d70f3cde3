// Stands in for com.wang.avi.AVLoadingIndicatorView (the AVLoadingIndicatorView library is not
// served). A plain local stand-in: a view that draws a still three-quarter arc as its spinner;
// show() shows it and hide() hides it.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final int DEFAULT_SIZE_DP = 48;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    /** Shows the indicator. */
    public void show() {
        // Shows at once; the library's show() waits briefly first.
        setVisibility(VISIBLE);
    }

    /** Hides the indicator. */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Draws a still gray arc; the library animates the indicator its attributes name.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        if (side <= 0) {
            return;
        }
        float stroke = Math.max(2f, side / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (w - side) / 2f + stroke / 2f;
        float top = getPaddingTop() + (h - side) / 2f + stroke / 2f;
        oval.set(left, top, left + side - stroke, top + side - stroke);
        canvas.drawArc(oval, -90f, 270f, false, paint);
    }
}
