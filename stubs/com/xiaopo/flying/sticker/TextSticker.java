// Small local stand-in for the sticker library's text sticker (com.xiaopo.flying.sticker.TextSticker),
// which is not served here. Written from its callers in TextActivity.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

/** A text sticker: text in a colour, size and font, with an optional drawable behind it. */
public class TextSticker extends Sticker {
    private static final int PADDING = 16;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Drawable background;
    private StaticLayout layout;
    private int width = 1, height = 1;

    public TextSticker(Context context) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(28f);
        relayout();
    }

    /** Sets the text. */
    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        resizeText();
        return this;
    }

    /** Sets the text colour. */
    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** Sets the largest text size, in px. */
    public TextSticker setMaxTextSize(float size) {
        // Unlike the library's TextSticker, which takes this size in sp, converts it to px and
        // keeps it as the largest size resizeText may shrink the text from, this stub just sets it
        // as the paint's text size in px.
        return setTextSize(size);
    }

    /** Sets the text size, in px. */
    public TextSticker setTextSize(float size) {
        if (size > 0) {
            paint.setTextSize(size);
            resizeText();
        }
        return this;
    }

    /** Sets the font from assets/textfonts/name; an unreadable font keeps the current one. */
    public TextSticker setFont(Context context, String name) {
        if (name != null) {
            try {
                paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "textfonts/" + name));
                resizeText();
            } catch (RuntimeException ex) {
                // keep the current typeface
            }
        }
        return this;
    }

    /** Sets a drawable that is drawn behind the text, stretched over the sticker. */
    public TextSticker setDrawable(Context context, int resId) {
        background = ContextCompat.getDrawable(context, resId);
        return this;
    }

    /** Drops the drawable behind the text. */
    public TextSticker removeDrawable(Context context) {
        background = null;
        return this;
    }

    /** Fits the sticker's bounds to the text; the sticker keeps its centre on the view. */
    public TextSticker resizeText() {
        int oldW = width, oldH = height;
        relayout();
        matrix.preTranslate((oldW - width) / 2f, (oldH - height) / 2f);
        return this;
    }

    private void relayout() {
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, Math.max(1, textWidth), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        width = Math.max(1, textWidth) + 2 * PADDING;
        height = Math.max(1, layout.getHeight()) + 2 * PADDING;
    }

    public String getText() {
        return text;
    }

    public TextPaint getPaint() {
        return paint;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        canvas.translate(PADDING, PADDING);
        layout.draw(canvas);
        canvas.restore();
    }
}
