// Small local stand-in for a bitmap sticker view library (com.b.a.a.a.StickerView), which is not served here.
// Written from its caller StickerViewActivity.
package com.b.a.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Shows one image that one finger moves. In edit mode it draws a border, a delete control at the
 * top-left corner and a bring-forward control at the top-right corner. Touches off the image and
 * off the controls are not taken, so they reach the views below and the parent.
 */
public class StickerView extends View {

    /** The delete control was tapped, the view was touched, the view was brought forward. */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    private static final int NONE = 0, DRAG = 1, DELETE = 2, FORWARD = 3;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Drawable image;
    private OperationListener listener;
    private boolean inEdit;
    private boolean placed;
    /** Where the image is drawn, in view coordinates. */
    private final RectF bounds = new RectF();
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setImageResource(int resId) {
        try {
            image = ContextCompat.getDrawable(getContext(), resId);
        } catch (RuntimeException ex) {
            image = null;
        }
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the image at up to half the smaller side of the view, once the view has a size. */
    private void place() {
        if (placed || image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : 200;
        float h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : 200;
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(w, h);
        w *= scale;
        h *= scale;
        bounds.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        if (image == null || !placed) {
            return;
        }
        image.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        image.draw(canvas);
        if (!inEdit) {
            return;
        }
        canvas.drawRect(bounds, borderPaint);
        float r = radius * 0.45f;
        // delete: a red circle with an x
        controlPaint.setColor(0xFFE53935);
        canvas.drawCircle(bounds.left, bounds.top, radius, controlPaint);
        canvas.drawLine(bounds.left - r, bounds.top - r, bounds.left + r, bounds.top + r, markPaint);
        canvas.drawLine(bounds.left - r, bounds.top + r, bounds.left + r, bounds.top - r, markPaint);
        // bring forward: a blue circle with an upward arrow
        controlPaint.setColor(0xFF1E88E5);
        float x = bounds.right, y = bounds.top;
        canvas.drawCircle(x, y, radius, controlPaint);
        canvas.drawLine(x, y + r, x, y - r, markPaint);
        canvas.drawLine(x, y - r, x - r, y, markPaint);
        canvas.drawLine(x, y - r, x + r, y, markPaint);
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                place();
                if (image == null || !placed) {
                    return false;
                }
                if (inEdit && near(x, y, bounds.left, bounds.top)) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, bounds.right, bounds.top)) {
                    mode = FORWARD;
                } else if (bounds.contains(x, y)) {
                    mode = DRAG;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onEdit(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    bounds.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && near(x, y, bounds.left, bounds.top)) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                } else if (mode == FORWARD && near(x, y, bounds.right, bounds.top)) {
                    bringToFront();
                    if (listener != null) {
                        listener.onTop(this);
                    }
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }
}
