/*
 * Plain holder that pairs a title with an array of sticker drawable ids.
 */
package com.velneNor.bedroom.photo.frame.model;

/**
 * One tab of the sticker screen: its title and its sticker drawables.
 */
public class StickerCategory {
    private String name;
    private int[] stickers;

    public void setName(String name) {
        this.name = name;
    }

    public void setStickers(int[] stickers) {
        this.stickers = stickers;
    }

    public int[] getStickers() {
        return stickers;
    }
}
