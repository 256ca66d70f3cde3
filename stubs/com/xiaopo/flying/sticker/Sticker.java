// Small local stand-in for the sticker library's base sticker (com.xiaopo.flying.sticker.Sticker),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/** A sticker: content of getWidth() x getHeight() placed on the view through its matrix. */
public abstract class Sticker {
    final Matrix matrix = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /** Corners in view coordinates: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
    public float[] getMappedCorners() {
        float w = getWidth(), h = getHeight();
        float[] pts = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(pts);
        return pts;
    }

    public PointF getMappedCenter() {
        float[] pts = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /** Whether the view point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    /** Mirrors the sticker horizontally about its own centre. */
    public void flip() {
        matrix.preScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
    }
}
