package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the voice line library, which no registry serves: a wave line whose height
 * follows the last volume given, moving a step on every new volume.
 */
public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(63, 81, 181));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        phase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float amplitude = middle * Math.min(volume, 100) / 100f;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 0; x <= getWidth(); x += 4) {
            path.lineTo(x, middle + amplitude * (float) Math.sin(x / 24f + phase));
        }
        canvas.drawPath(path, paint);
    }
}
