/*
 * Creates the view binding for ThemePreviewActivityCall: bind passes the finder, target and source
 * to a new ThemePreviewActivityCall_Unbinder and returns it.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ThemePreviewActivityCall_ViewBinder implements ViewBinder<ThemePreviewActivityCall> {
  @Override
  public Unbinder bind(Finder finder,
      ThemePreviewActivityCall target, Object source) {
    return new ThemePreviewActivityCall_Unbinder<>(target, finder, source);
  }
}
