// Stand-in for com.leochuan.ScaleLayoutManager of leochuan's ViewPagerLayoutManager library
// (not served): a pager-like layout manager that keeps the current item centred and shrinks its
// neighbours. Built on androidx's LinearLayoutManager; only the members the app calls, and only
// the horizontal list the app builds.
package com.leochuan;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScaleLayoutManager extends LinearLayoutManager {

    private final float minScale;
    private final int maxVisibleItemCount;
    /** Space left on each side so that an item can sit in the middle. */
    private int sideSpace;

    private ScaleLayoutManager(Builder builder) {
        super(builder.context, builder.orientation, false);
        this.minScale = builder.minScale;
        this.maxVisibleItemCount = builder.maxVisibleItemCount;
    }

    /** Position of the item whose centre is nearest the centre of the list. */
    public int getCurrentPosition() {
        int current = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(centreOf(child) - centre());
            if (distance < best) {
                best = distance;
                current = getPosition(child);
            }
        }
        return current;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() > 0 && !state.isPreLayout()) {
            boolean attached = getChildCount() > 0;
            View first = attached ? getChildAt(0) : recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            sideSpace = Math.max(0, (getWidth() - getDecoratedMeasuredWidth(first)) / 2);
            if (!attached) {
                recycler.recycleView(first);
            }
        }
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int getPaddingLeft() {
        return sideSpace;
    }

    @Override
    public int getPaddingRight() {
        return sideSpace;
    }

    private float centre() {
        return getWidth() / 2f;
    }

    private float centreOf(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
    }

    /**
     * The centred item has scale 1, an item one page away minScale; items more than half the
     * visible count of pages away are not shown.
     */
    private void scaleChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float pages = Math.abs(centreOf(child) - centre()) / Math.max(1, getDecoratedMeasuredWidth(child));
            float scale = 1f - Math.min(1f, pages) * (1f - minScale);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(maxVisibleItemCount > 0 && pages > maxVisibleItemCount / 2f ? 0f : 1f);
        }
    }

    public static class Builder {
        private final Context context;
        private final int orientation;
        private float minScale = 0.8f;
        private int maxVisibleItemCount = -1;

        /**
         * The library's second argument is the space between items; the app passes
         * LinearLayoutManager.HORIZONTAL (0), no space on the library's default horizontal axis,
         * which this stand-in reads as the orientation.
         */
        public Builder(Context context, int orientation) {
            this.context = context;
            this.orientation = orientation;
        }

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public Builder setMaxVisibleItemCount(int maxVisibleItemCount) {
            this.maxVisibleItemCount = maxVisibleItemCount;
            return this;
        }

        public ScaleLayoutManager build() {
            return new ScaleLayoutManager(this);
        }
    }
}
