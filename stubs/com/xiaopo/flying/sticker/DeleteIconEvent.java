// Small local stand-in for the sticker library's delete icon event (com.xiaopo.flying.sticker.DeleteIconEvent),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Deletes the current sticker when the icon is released. */
public class DeleteIconEvent implements IconEvent {
    @Override
    public void onActionDown(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
