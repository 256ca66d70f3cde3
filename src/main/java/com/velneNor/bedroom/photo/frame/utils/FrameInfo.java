/*
 * Declares no members.
 */
package com.velneNor.bedroom.photo.frame.utils;

public class FrameInfo {
}
