// Small local stand-in for the sticker library's corner icon (com.xiaopo.flying.sticker.BitmapStickerIcon),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/** An icon drawn at one corner of the current sticker: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
public class BitmapStickerIcon {
    /**
     * Only holds the drawable, the corner and the event; the library's icon is itself a sticker
     * that draws.
     */
    final Drawable drawable;
    final int corner;
    IconEvent event;

    public BitmapStickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    /** Sets what the icon does; null means it does nothing. */
    public void setIconEvent(IconEvent event) {
        this.event = event;
    }
}
