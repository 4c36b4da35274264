/*
 * A GridLayout of equal-width text tiles that can be reordered by dragging. setResource must come
 * before setItems or addItem, which read its values when building tiles. A long press starts a
 * system drag only while dragging is enabled. The drag listener snapshots tile bounds at the
 * start, moves the dragged tile into whichever slot the pointer enters, and at the end restores
 * the tile and notifies DragFinishListener.
 */
package com.cn.melnorix.weight.gridview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.cn.melnorix.entity.ChannelEntity;

import java.util.List;

/**
 * 模块格子：每格是一个 TextView，tag 为它的 ChannelEntity，点击回调 OnItemClickListener。
 * 允许拖拽时长按一格开始拖动，拖到哪一格就换到哪一格的位置，松手后回调 DragFinishListener。
 */
public class DragGridLayout extends GridLayout {
    private int background;
    /**
     * Margin in pixels, set by setResource. It is used as tile margin and padding and is
     * subtracted in onMeasure.
     */
    private int margin;
    private boolean enableDrag;
    /**
     * The tile being dragged; non-null only between a long press and the end of the drag.
     */
    private View dragView;
    /**
     * Tile bounds captured at drag start, used as fixed drop slots while tiles move.
     */
    private Rect[] rects;
    private OnItemClickListener onItemClickListener;
    private DragFinishListener dragFinishListener;

    public DragGridLayout(Context context) {
        super(context);
    }

    public DragGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param background 格子背景
     * @param columnCount 列数
     * @param margin 格子间距（dp）
     */
    public void setResource(int background, int columnCount, int margin) {
        this.background = background;
        setColumnCount(columnCount);
        // Converts dips to pixels, rounded to nearest: 5 at density 1.5 gives 7.5 + 0.5 = 8.
        this.margin = (int) (margin * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
        // Disabling also removes the drag listener, and onLongClick checks the flag as well.
        setOnDragListener(enableDrag ? dragListener : null);
    }

    public void setItems(List<ChannelEntity> items) {
        removeAllViews();
        for (ChannelEntity item : items) {
            addItem(item);
        }
    }

    public void addItem(ChannelEntity entity) {
        TextView tv = new TextView(getContext());
        tv.setText(entity.getName());
        tv.setTag(entity);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(background);
        tv.setPadding(margin, 2 * margin, margin, 2 * margin);
        LayoutParams lp = new LayoutParams();
        lp.setMargins(margin, margin, margin, margin);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            }
        });
        tv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!enableDrag) {
                    return false;
                }
                dragView = v;
                // No clip data is attached; the drag is tracked through dragView instead.
                v.startDragAndDrop(null, new DragShadowBuilder(v), null, 0);
                return true;
            }
        });
        addView(tv, lp);
    }

    /** 每列一样宽，铺满本布局 */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Column width minus both side margins: width 1080, no padding, 4 columns and margin 16
        // give 270 - 32 = 238, so each tile plus its margins fills the column.
        int cell = (MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight()) / getColumnCount() - 2 * margin;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().width = cell;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    private final OnDragListener dragListener = new OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Events for drags not started from one of this layout's tiles are refused.
            if (dragView == null) {
                return false;
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Bounds are recorded once, before any tile moves, so slot i keeps meaning the
                    // i-th position for the whole drag.
                    rects = new Rect[getChildCount()];
                    for (int i = 0; i < rects.length; i++) {
                        View child = getChildAt(i);
                        rects[i] = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    }
                    dragView.setAlpha(0.5f);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    for (int i = 0; i < rects.length; i++) {
                        // Both coordinates are relative to this layout, matching the child bounds.
                        // Entering another tile's slot moves the dragged tile to index i, and the
                        // other tiles shift.
                        if (rects[i].contains((int) event.getX(), (int) event.getY()) && getChildAt(i) != dragView) {
                            removeView(dragView);
                            addView(dragView, i);
                            break;
                        }
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    dragView.setAlpha(1f);
                    dragView = null;
                    if (dragFinishListener != null) {
                        dragFinishListener.onDragFinish();
                    }
                    break;
            }
            // Returning true keeps drag events coming to this layout.
            return true;
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDragFinishListener(DragFinishListener dragFinishListener) {
        this.dragFinishListener = dragFinishListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface DragFinishListener {
        void onDragFinish();
    }
}
