package com.eltaria.flash.colorphone.fast.callerscreen.call_adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that swallows exceptions thrown by the superclass in Y0.
 */

public class CatchExceptionLinearLayoutManager extends LinearLayoutManager {

    public CatchExceptionLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any Exception thrown by the superclass here is discarded without logging. Errors still
     * propagate.
     */
    @Override
    public void Y0(RecyclerView.v_2 recycler, RecyclerView.z_2 state) {
        try {
            super.Y0(recycler, state);
        } catch (Exception e){
        }
    }
}
