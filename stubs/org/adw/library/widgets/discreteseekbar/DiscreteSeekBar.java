// Stands in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (the DiscreteSeekBar
// library is not served). A plain local stand-in: a frame around a framework SeekBar whose
// 0..(max - min) track is shifted by min, so values run from dsb_min to dsb_max on every API level.
// The layout gives the range as app:dsb_min / app:dsb_max / app:dsb_value; they are read by name
// from the AttributeSet, so this class needs no app R.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class DiscreteSeekBar extends FrameLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar track;
    private int min = 0;
    private int max = 100;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real widget's defaults: 0..100, value 0.
        int value = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    min = attrs.getAttributeIntValue(i, min);
                } else if ("dsb_max".equals(name)) {
                    max = attrs.getAttributeIntValue(i, max);
                } else if ("dsb_value".equals(name)) {
                    value = attrs.getAttributeIntValue(i, value);
                }
            }
        }
        max = Math.max(min + 1, max);
        // Unlike the library, which draws its own track and a bubble showing the value while the
        // thumb is dragged, this stub shows a plain framework SeekBar with no value indicator.
        track = new SeekBar(context);
        track.setMax(max - min);
        track.setProgress(clamp(value) - min);
        track.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
        addView(track, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int clamp(int value) {
        return Math.max(min, Math.min(max, value));
    }

    /** Moves to value (clamped to the range); a changed value is reported with fromUser false. */
    public void setProgress(int value) {
        track.setProgress(clamp(value) - min);
    }

    public int getProgress() {
        return track.getProgress() + min;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }
}
