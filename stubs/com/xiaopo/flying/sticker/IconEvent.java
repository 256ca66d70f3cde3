// Small local stand-in for the sticker library's icon event type, which is not served here.
// Written from its callers in TextActivity (DeleteIconEvent, ZoomIconEvent, FlipHorizontallyIconEvent).
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What a corner icon does while it is pressed, dragged and released. */
public interface IconEvent {
    void onActionDown(TextStickerView view, MotionEvent event);

    void onActionMove(TextStickerView view, MotionEvent event);

    void onActionUp(TextStickerView view, MotionEvent event);
}
