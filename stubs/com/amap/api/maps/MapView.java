// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain view (no map tiles) that draws its AMap's markers,
// pans on drag, zooms on pinch or double tap, and hands a tap on a marker to the marker click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
    private static final int DOT_RADIUS = 12;
    private final AMap map = new AMap(this);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private boolean moved;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        dot.setColor(Color.rgb(0xD0, 0x30, 0x30));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.getUiSettings().scrollGestures) {
                    return false;
                }
                LatLng centre = map.getProjection().fromScreenLocation(new Point(getWidth() / 2 + (int) dx, getHeight() / 2 + (int) dy));
                map.setCamera(centre, map.camera.zoom);
                moved = true;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!map.getUiSettings().zoomGestures) {
                    return false;
                }
                map.setCamera(map.camera.target, map.camera.zoom + 1);
                moved = true;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Marker marker = markerAt((int) e.getX(), (int) e.getY());
                // A false from the listener does nothing more here, where AMap would centre on the
                // marker and show its info window.
                return marker != null && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!map.getUiSettings().zoomGestures) {
                    return false;
                }
                map.setCamera(map.camera.target, map.camera.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                moved = true;
                return true;
            }
        });
    }

    /**
     * These lifecycle calls do nothing here; AMap's MapView needs them to create, resume, pause
     * and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    private Rect bounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIconBitmap();
        if (icon == null) {
            return new Rect(p.x - DOT_RADIUS, p.y - 2 * DOT_RADIUS, p.x + DOT_RADIUS, p.y);
        }
        return new Rect(p.x - icon.getWidth() / 2, p.y - icon.getHeight(), p.x + icon.getWidth() - icon.getWidth() / 2, p.y);
    }

    private Marker markerAt(int x, int y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.getPosition() != null && bounds(marker, projection).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Rect r = bounds(marker, projection);
            if (marker.getIconBitmap() != null) {
                canvas.drawBitmap(marker.getIconBitmap(), r.left, r.top, null);
            } else {
                canvas.drawCircle(r.centerX(), r.centerY(), DOT_RADIUS, dot);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
            moved = false;
            map.cameraChangeFinished();
        }
        return true;
    }
}
