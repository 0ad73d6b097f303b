/*
 * A RecyclerView whose draw and layout passes catch any Exception, print its stack trace and carry
 * on, so a failing pass does not propagate to the caller.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义 RecyclerView，捕获内部绘制和布局时的异常
 */
public class MyRecyclerViewCall extends RecyclerView {

    public MyRecyclerViewCall(Context context) {
        super(context);
    }

    public MyRecyclerViewCall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerViewCall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas c) {
        // A caught failure leaves this frame partly drawn; Errors, which are not Exceptions, still
        // propagate.
        try {
            super.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A failure here can leave children partly laid out until the next layout pass.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
