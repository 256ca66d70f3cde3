// Small local stand-in for the sticker library's zoom icon event (com.xiaopo.flying.sticker.ZoomIconEvent),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

/** Scales and rotates the current sticker about its centre, following the finger on the icon. */
public class ZoomIconEvent implements IconEvent {
    private final Matrix downMatrix = new Matrix();
    private PointF center;
    private float downDistance, downAngle;

    @Override
    public void onActionDown(TextStickerView view, MotionEvent event) {
        Sticker sticker = view.getCurrentSticker();
        if (sticker == null) {
            center = null;
            return;
        }
        downMatrix.set(sticker.getMatrix());
        center = sticker.getMappedCenter();
        downDistance = distance(event);
        downAngle = angle(event);
    }

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
        Sticker sticker = view.getCurrentSticker();
        if (sticker == null || center == null || downDistance < 1f) {
            return;
        }
        float scale = distance(event) / downDistance;
        Matrix m = sticker.getMatrix();
        m.set(downMatrix);
        m.postScale(scale, scale, center.x, center.y);
        m.postRotate(angle(event) - downAngle, center.x, center.y);
        view.invalidate();
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        if (center != null && view.getCurrentSticker() != null) {
            view.stickerZoomed(view.getCurrentSticker());
        }
        center = null;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
    }
}
