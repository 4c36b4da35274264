package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapView: draws no map tiles. It holds a {@link BaiduMap} and
 * lays out the map's marker and info-window views at their positions, projected (Web Mercator,
 * 256 px world at zoom 0) around the map's centre, which is the middle of this view.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // nothing is rendered, so nothing to resume
    }

    public void onPause() {
        // nothing is rendered, so nothing to pause
    }

    /**
     * This stub's onDestroy only removes the child views, while the SDK's MapView.onDestroy also
     * releases the map itself.
     */
    public void onDestroy() {
        removeAllViews();
    }

    /** Adds a view whose bottom centre sits yOffset pixels below the given map position. */
    void addAnchored(View view, LatLng position, int yOffset, int index) {
        AnchorParams params = new AnchorParams(position, yOffset);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, index, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        MapStatus status = map.getMapStatus();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof AnchorParams)) {
                continue;
            }
            AnchorParams params = (AnchorParams) child.getLayoutParams();
            LatLng centre = status.target != null ? status.target : params.position;
            double[] p = project(params.position, status.zoom);
            double[] c = project(centre, status.zoom);
            int x = (int) Math.round((right - left) / 2.0 + p[0] - c[0]);
            int y = (int) Math.round((bottom - top) / 2.0 + p[1] - c[1]) + params.yOffset;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    private static double[] project(LatLng point, float zoom) {
        double world = 256 * Math.pow(2, zoom);
        double x = (point.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new double[] {x, y};
    }

    static class AnchorParams extends FrameLayout.LayoutParams {
        final LatLng position;
        final int yOffset;

        AnchorParams(LatLng position, int yOffset) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.position = position;
            this.yOffset = yOffset;
        }
    }
}
