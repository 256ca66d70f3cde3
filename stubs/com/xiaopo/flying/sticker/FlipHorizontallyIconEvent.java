// Small local stand-in for the sticker library's flip icon event (com.xiaopo.flying.sticker.FlipHorizontallyIconEvent),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Flips the current sticker horizontally when the icon is released. */
public class FlipHorizontallyIconEvent implements IconEvent {
    @Override
    public void onActionDown(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
