// Stands in for it.chengdazhi.styleimageview.StyleImageView (the StyleImageView library is not
// served). A plain local stand-in: an ImageView that keeps brightness, contrast and saturation,
// and on updateStyle() draws its image through one ColorMatrix built from them. Of the style modes only
// 0 ("none", no extra style) is known here.
package it.chengdazhi.styleimageview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StyleImageView extends ImageView {
    private int brightness = 0;
    private float contrast = 1f;
    private float saturation = 1f;

    public StyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the brightness, an offset added to each of R, G and B. */
    public StyleImageView setBrightness(int brightness) {
        this.brightness = brightness;
        return this;
    }

    /** Sets the contrast, a scale around the mid grey 128 (1 leaves the image as it is). */
    public StyleImageView setContrast(float contrast) {
        this.contrast = contrast;
        return this;
    }

    /** Sets the saturation (0 grey, 1 unchanged, above 1 stronger colours). */
    public StyleImageView setSaturation(float saturation) {
        this.saturation = saturation;
        return this;
    }

    /** Sets the style mode; only 0, no extra style, is known to this stand-in. */
    public StyleImageView setMode(int mode) {
        // The mode argument is ignored in this stub, so no preset style is ever added, unlike the
        // library, whose setMode chooses one of its preset styles such as grey scale or sepia.
        return this;
    }

    /** Applies saturation, then contrast and brightness, to what the view draws. */
    public void updateStyle() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float offset = 128f * (1f - contrast) + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public int getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getSaturation() {
        return saturation;
    }
}
