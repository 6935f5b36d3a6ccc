// Stands in for AMap's 2D map view: draws the markers, their shown info windows and the my-location
// point on a plain background, framed to fit them all. A tap on a shown info window calls the
// info-window listener, a tap on a marker shows its info window, any other tap gives the point under
// it to the map-click listener.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot = 8 * getResources().getDisplayMetrics().density;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(2 * dot);
    }

    public AMap getMap() {
        return map;
    }

    // The view keeps no state of its own across the activity's lifecycle.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    // North, west, latitude span and longitude span of the area shown: every point with a margin, or
    // the whole country while there is none.
    private double[] frame() {
        // The frame is refit to every marker and the my-location point on each draw and tap, so
        // adding a marker moves and zooms the view, unlike AMap, which keeps its camera until the
        // app moves it.
        List<LatLng> points = new ArrayList<>();
        for (Marker m : map.markers) {
            points.add(m.getPosition());
        }
        if (map.myLocation != null) {
            points.add(map.myLocation);
        }
        if (points.isEmpty()) {
            return new double[]{54, 73, 36, 62};
        }
        double n = -90, s = 90, w = 180, e = -180;
        for (LatLng p : points) {
            n = Math.max(n, p.latitude);
            s = Math.min(s, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
        }
        double pad = Math.max(n - s, e - w) / 4 + 0.01;
        return new double[]{n + pad, w - pad, n - s + 2 * pad, e - w + 2 * pad};
    }

    private float x(double[] f, LatLng p) {
        return (float) ((p.longitude - f[1]) / f[3] * getWidth());
    }

    private float y(double[] f, LatLng p) {
        return (float) ((f[0] - p.latitude) / f[2] * getHeight());
    }

    // The info window: the title in a box above the marker.
    private RectF box(double[] f, Marker m) {
        float x = x(f, m.getPosition()), y = y(f, m.getPosition()) - dot;
        float w = paint.measureText(m.getTitle()) / 2 + dot, h = paint.getTextSize() + 2 * dot;
        return new RectF(x - w, y - h, x + w, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        double[] f = frame();
        if (map.myLocation != null) {
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(x(f, map.myLocation), y(f, map.myLocation), dot, paint);
        }
        for (Marker m : map.markers) {
            paint.setColor(0xFFE53935);
            canvas.drawCircle(x(f, m.getPosition()), y(f, m.getPosition()), dot, paint);
            if (m.isInfoWindowShown() && m.getTitle() != null) {
                RectF box = box(f, m);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(box, paint);
                paint.setColor(0xFF000000);
                canvas.drawText(m.getTitle(), box.left + dot, box.bottom - dot - paint.descent(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted touch counts, as a tap where it ends; there is no panning or zooming,
        // unlike AMap's map view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        double[] f = frame();
        for (Marker m : map.markers) {
            if (m.isInfoWindowShown() && m.getTitle() != null && box(f, m).contains(x, y)) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(m);
                }
                return;
            }
        }
        for (Marker m : map.markers) {
            if (Math.hypot(x - x(f, m.getPosition()), y - y(f, m.getPosition())) <= 2 * dot) {
                for (Marker other : map.markers) {
                    other.hideInfoWindow();
                }
                m.showInfoWindow();
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(new LatLng(f[0] - y / getHeight() * f[2], f[1] + x / getWidth() * f[3]));
        }
    }
}
