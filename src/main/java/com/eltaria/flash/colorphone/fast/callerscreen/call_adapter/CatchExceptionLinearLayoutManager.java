/*
 * Lays out RecyclerView items in a linear list like its superclass, but any Exception thrown while
 * laying out children is caught and dropped, so that layout pass ends quietly instead of crashing
 * the app.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that swallows exceptions thrown by the superclass in onLayoutChildren.
 */

public class CatchExceptionLinearLayoutManager extends LinearLayoutManager {

    /**
     * Only this four-argument constructor exists, the one used when the manager is inflated from
     * layout attributes.
     */
    public CatchExceptionLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only Exception is caught, so an Error raised here still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e){
        }
    }
}
