package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder for MainActivityCall; the binding itself is in MainActivityCall_Unbinder.
 */
public final class MainActivityCall_ViewBinder implements ViewBinder<MainActivityCall> {
    @Override
    public Unbinder bind(Finder finder, MainActivityCall target, Object source) {
        return new MainActivityCall_Unbinder<>(target, finder, source);
    }

}
