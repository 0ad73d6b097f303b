/*
 * A pull-to-refresh header that redraws on every drag update. onMoving stores the pull percent and
 * invalidates; onDraw turns the percent into two circles joined by a trapezoid; onFinish sets
 * percent to 0 so that nothing is drawn. radius and the paint are fixed at construction.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import util.ScreenUtil;

/**
 * Pull-to-refresh header drawing a water drop that stretches with the pull.
 */
public class WaterDropHeader extends SimpleComponent implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    private float percent;

    public WaterDropHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Translate makes the header slide in with the content instead of staying fixed behind it.
        mSpinnerStyle = SpinnerStyle.Translate;
        radius = ScreenUtil.dpToPx(context, 12);
        paint.setColor(0xFF2196F3);
        // A ViewGroup subclass skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setMinimumHeight(ScreenUtil.dpToPx(context, 60));
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        percent = 0;
        invalidate();
        // Returns 0, so the finish adds no delay of its own.
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn at rest or after onFinish.
        if (percent <= 0) return;
        // The top circle stays; the bottom one falls and shrinks as the pull grows.
        float cx = getWidth() / 2f;
        float top = radius + getPaddingTop();
        // percent can pass 1 when the drag goes beyond the header height; clamping stops the drop
        // from growing any further.
        float stretch = Math.min(percent, 1f);
        float bottomRadius = radius * (1f - 0.6f * stretch);
        // With radius 12 dp at full pull (stretch 1), the bottom circle has radius 4.8 dp and its
        // centre sits 30 dp below the top centre; at half pull the values are 8.4 dp and 15 dp.
        float bottom = top + radius * 2.5f * stretch;
        canvas.drawCircle(cx, top, radius, paint);
        canvas.drawCircle(cx, bottom, bottomRadius, paint);
        path.reset();
        // The trapezoid spans the diameters of both circles, filling the neck between them.
        path.moveTo(cx - radius, top);
        path.lineTo(cx + radius, top);
        path.lineTo(cx + bottomRadius, bottom);
        path.lineTo(cx - bottomRadius, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
