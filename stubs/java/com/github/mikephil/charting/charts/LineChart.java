// Stands in for MPAndroidChart's LineChart: a plain view that draws each data set as a line
// through its points, with the x labels under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    /**
     * Both y axes are kept only for the app to configure and are never drawn, while MPAndroidChart
     * draws them with labels by default.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * dp);
    }

    // No grid background and no description are drawn here.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    // Drawn at once, without animation.
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No data draws nothing here, where MPAndroidChart shows a no-data text.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<String> labels = data.getXVals();
        float text = paint.getTextSize(), labelWidth = paint.measureText(labels.get(0)) + 4 * dp;
        float left = labelWidth / 2, right = getWidth() - left, top = 8 * dp, bottom = getHeight() - text - 8 * dp;
        float step = labels.size() > 1 ? (right - left) / (labels.size() - 1) : 0;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float scale = max > min ? (bottom - top) / (max - min) : 0;
        paint.setColor(xAxis.getTextColor());
        paint.setStrokeWidth(dp);
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        // Labels are skipped where they would overlap.
        paint.setTextAlign(Paint.Align.CENTER);
        int every = step > 0 ? (int) Math.ceil(labelWidth / step) : 1;
        for (int i = 0; i < labels.size(); i += every) {
            canvas.drawText(labels.get(i), left + i * step, bottom + text + 2 * dp, paint);
        }
        // One fixed color for every data set, whatever color the set was given, unlike
        // MPAndroidChart, which draws each set in its own.
        paint.setColor(Color.rgb(51, 153, 255));
        for (LineDataSet set : data.getDataSets()) {
            paint.setStrokeWidth(set.getLineWidth() * dp);
            float px = 0, py = 0;
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + e.getXIndex() * step;
                float y = scale > 0 ? bottom - (e.getVal() - min) * scale : (top + bottom) / 2;
                if (!first) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, set.getCircleSize() * dp, paint);
                px = x;
                py = y;
                first = false;
            }
        }
    }
}
