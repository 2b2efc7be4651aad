// Stand-in for Google Play services maps: com.google.android.gms.maps.MapView (not served).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A plain view holding one GoogleMap. It draws no tiles, only the lines (in their colour and
 * width, through their projected points) and over them the visible markers (their icons, or a
 * dot) at their projected points, and turns a tap into a marker click (when it hits a
 * marker) or a map click. The host forwards its lifecycle calls as with the real view.
 */
public class MapView extends FrameLayout {

    static final int MARKER_SIZE_DP = 32;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(229, 227, 223));
        dotPaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * getMap here always returns the same map, even before onCreate; the real getMap gives null
     * when the map is not ready, such as before onCreate or without Google Play services.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    public void onLowMemory() {
    }

    /**
     * The real view's map surface takes all the room it is offered, also where it is laid out
     * wrap_content (a map fragment's view in a RelativeLayout or LinearLayout container).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(offered(widthMeasureSpec), offered(heightMeasureSpec));
    }

    private static int offered(int spec) {
        return MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) : spec;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Polyline polyline : map.polylinesForDrawing()) {
            Path path = new Path();
            for (int i = 0; i < polyline.getPoints().size(); i++) {
                Point p = projection.toScreenLocation(polyline.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, linePaint);
        }
        int size = markerSize();
        for (Marker marker : map.markersForDrawing()) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Rect bounds = new Rect(p.x - size / 2, p.y - size, p.x + size / 2, p.y);
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon != null ? icon.getBitmap() : null;
            Drawable drawable = null;
            if (icon != null && icon.getResourceId() != 0) {
                try {
                    drawable = getContext().getResources().getDrawable(icon.getResourceId());
                } catch (RuntimeException e) {
                    drawable = null;
                }
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, null);
            } else if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            } else {
                canvas.drawCircle(p.x, p.y - size / 2f, size / 4f, dotPaint);
            }
        }
    }

    /**
     * Only a tap, with the finger lifted within touch slop of where it went down, does anything
     * here; drags and pinches are swallowed, whereas the real map pans and zooms on them by
     * default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    tap((int) event.getX(), (int) event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** The topmost visible marker whose icon box holds the point gets the tap; else the map. */
    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        int size = markerSize();
        Marker hit = null;
        for (Marker marker : map.markersForDrawing()) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            if (x >= p.x - size / 2 && x <= p.x + size / 2 && y >= p.y - size && y <= p.y) {
                hit = marker;
            }
        }
        if (hit != null) {
            map.performMarkerClick(hit);
        } else {
            LatLng point = projection.fromScreenLocation(new Point(x, y));
            map.performMapClick(point);
        }
    }

    private int markerSize() {
        return (int) (MARKER_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
    }
}
