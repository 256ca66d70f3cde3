/*
 * Screen width and height in pixels, stored as static fields and shared app-wide.
 */
package com.velneNor.bedroom.photo.frame.utils;

/**
 * Screen size in pixels, set by the home screen.
 */
public class DisplayInfo {
    public static int screenWidth;
    public static int screenHeight;
}
