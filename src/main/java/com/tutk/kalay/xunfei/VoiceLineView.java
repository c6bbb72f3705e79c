package com.tutk.kalay.xunfei;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The voice level while a voice command is heard: a row of bars whose height follows the last
 * volume (0 to 10, as SpeechRecognizer's rms dB).
 */
public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume = 0;

    public VoiceLineView(Context context) {
        super(context);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolume(int volume) {
        // For example, -2 becomes 0 and 12 becomes 10. postInvalidate lets callers set the volume
        // from any thread.
        this.volume = Math.max(0, Math.min(10, volume));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        int bars = 9;
        // Each bar is followed by a gap of equal width, so 9 bars take 18 slots.
        float barWidth = getWidth() / (bars * 2f);
        float centerY = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            // Bars are tallest in the middle of the row.
            float weight = 1f - Math.abs(i - bars / 2) / (float) bars;
            // At least 1 pixel each side, so silence still shows a 2-pixel line.
            float half = Math.max(1f, centerY * weight * volume / 10f);
            // Bar i spans slots 2i + 0.5 to 2i + 1.5, leaving half a slot free at each end of the
            // row.
            float left = barWidth * (2 * i + 0.5f);
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, paint);
        }
    }
}
