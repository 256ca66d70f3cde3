// Small local stand-in for the sticker library's sticker view (com.xiaopo.flying.sticker.TextStickerView),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds and draws stickers. A touch on a sticker makes it the current one and drags it; when not
 * locked the current sticker gets a border and its icons at its corners, which run their events.
 */
public class TextStickerView extends FrameLayout {

    /** Reports a sticker touched, deleted, added, dragged (finger lifted), zoomed and flipped. */
    public interface OnStickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerAdded(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<Sticker> unplaced = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private Sticker current;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener listener;

    private BitmapStickerIcon activeIcon;
    private boolean dragging, moved;
    private float lastX, lastY;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        iconRadius = 14 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        iconPaint.setColor(0xAA000000);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** A locked view shows no border or icons and ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps a dragged sticker's centre inside itself. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds a sticker at the centre of the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            center(sticker);
        } else {
            unplaced.add(sticker);
        }
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /** Makes the sticker the current one and redraws. */
    public void setCurrentSticker(Sticker sticker) {
        if (stickers.contains(sticker)) {
            current = sticker;
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void removeCurrentSticker() {
        Sticker removed = current;
        if (removed == null) {
            return;
        }
        stickers.remove(removed);
        unplaced.remove(removed);
        current = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
    }

    public void flipCurrentSticker() {
        if (current == null) {
            return;
        }
        current.flip();
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
    }

    void stickerZoomed(Sticker sticker) {
        if (listener != null) {
            listener.onStickerZoomFinished(sticker);
        }
    }

    private void center(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                center(sticker);
            }
            unplaced.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || current == null) {
            return;
        }
        float[] c = current.getMappedCorners();
        int[] ring = {0, 1, 3, 2, 0};
        for (int k = 0; k < 4; k++) {
            canvas.drawLine(c[2 * ring[k]], c[2 * ring[k] + 1], c[2 * ring[k + 1]], c[2 * ring[k + 1] + 1], borderPaint);
        }
        for (BitmapStickerIcon icon : icons) {
            PointF p = iconCenter(icon);
            canvas.drawCircle(p.x, p.y, iconRadius, iconPaint);
            if (icon.drawable != null) {
                float r = iconRadius * 0.75f;
                icon.drawable.setBounds((int) (p.x - r), (int) (p.y - r), (int) (p.x + r), (int) (p.y + r));
                icon.drawable.draw(canvas);
            }
        }
    }

    private PointF iconCenter(BitmapStickerIcon icon) {
        float[] c = current.getMappedCorners();
        int k = Math.max(0, Math.min(3, icon.corner));
        return new PointF(c[2 * k], c[2 * k + 1]);
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (current == null) {
            return null;
        }
        for (BitmapStickerIcon icon : icons) {
            PointF p = iconCenter(icon);
            if (Math.hypot(x - p.x, y - p.y) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeIcon = iconAt(x, y);
                if (activeIcon != null) {
                    if (activeIcon.event != null) {
                        activeIcon.event.onActionDown(this, event);
                    }
                    return true;
                }
                Sticker touched = null;
                for (int k = stickers.size() - 1; k >= 0 && touched == null; k--) {
                    if (stickers.get(k).contains(x, y)) {
                        touched = stickers.get(k);
                    }
                }
                if (touched == null) {
                    return false;
                }
                current = touched;
                dragging = true;
                moved = false;
                lastX = x;
                lastY = y;
                invalidate();
                if (listener != null) {
                    listener.onStickerClicked(touched);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    if (activeIcon.event != null) {
                        activeIcon.event.onActionMove(this, event);
                    }
                } else if (dragging && current != null) {
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeIcon != null) {
                    if (activeIcon.event != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        activeIcon.event.onActionUp(this, event);
                    }
                } else if (dragging && moved && current != null && listener != null) {
                    listener.onStickerDragFinished(current);
                }
                activeIcon = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void drag(float dx, float dy) {
        if (constrained) {
            PointF c = current.getMappedCenter();
            dx = Math.max(0, Math.min(getWidth(), c.x + dx)) - c.x;
            dy = Math.max(0, Math.min(getHeight(), c.y + dy)) - c.y;
        }
        current.getMatrix().postTranslate(dx, dy);
        invalidate();
    }
}
