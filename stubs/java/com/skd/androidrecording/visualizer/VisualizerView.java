// Stands in for the android-recording library's VisualizerView: draws the latest magnitudes through
// its renderers.
package com.skd.androidrecording.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {
    private final List<BarGraphRenderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private byte[] bytes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        renderers.add(renderer);
    }

    public void updateVisualizerFFT(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    public void release() {
        renderers.clear();
        bytes = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes != null) {
            rect.set(0, 0, getWidth(), getHeight());
            for (BarGraphRenderer renderer : renderers) {
                renderer.render(canvas, bytes, rect);
            }
        }
    }
}
