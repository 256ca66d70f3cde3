/*
 * Static arrays of sticker drawable ids, one per sticker group.
 */
package com.velneNor.bedroom.photo.frame.utils;

import com.velneNor.bedroom.photo.frame.R;

public class StickerData {
    public static int[] emotionStickers = {R.drawable.sticker_emotion1, R.drawable.sticker_emotion2};
    public static int[] bedroomStickers = {R.drawable.sticker_bedroom1, R.drawable.sticker_bedroom2};
}
