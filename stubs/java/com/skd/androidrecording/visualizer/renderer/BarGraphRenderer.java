// Stands in for the android-recording library's BarGraphRenderer: every divisions-th magnitude
// (0..127) as a bar, hanging from the top or rising from the bottom.
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    public void render(Canvas canvas, byte[] bytes, Rect rect) {
        for (int i = 0; i < bytes.length; i += divisions) {
            float x = rect.left + (i + 0.5f) * rect.width() / bytes.length;
            // Each byte is one bar here, while the library reads FFT byte pairs and draws their
            // decibels.
            float h = bytes[i] * rect.height() / 127f;
            canvas.drawLine(x, top ? rect.top : rect.bottom, x, top ? rect.top + h : rect.bottom - h, paint);
        }
    }
}
