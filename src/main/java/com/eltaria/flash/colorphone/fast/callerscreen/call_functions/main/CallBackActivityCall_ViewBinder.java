/*
 * Hands ButterKnife a binder for CallBackActivityCall: bind returns a new
 * CallBackActivityCall_Unbinder built from the target activity, the view finder and the source.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CallBackActivityCall_ViewBinder implements ViewBinder<CallBackActivityCall> {
    @Override
    public Unbinder bind(Finder finder, CallBackActivityCall target, Object source) {
        return new CallBackActivityCall_Unbinder<>(target, finder, source);
    }
}
