/*
 * Connects ButterKnife to SettingActivityCall by returning a SettingActivityCall_Unbinder built
 * from the target, finder and source.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder for SettingActivityCall; the binding itself is in
 * SettingActivityCall_Unbinder.
 */
public final class SettingActivityCall_ViewBinder implements ViewBinder<SettingActivityCall> {
    @Override
    public Unbinder bind(Finder finder, SettingActivityCall target, Object source) {
        return new SettingActivityCall_Unbinder<>(target, finder, source);
    }

}
