/*
 * Binds the settings screen's views into a SettingActivityCall: the flash toggle, the share, about
 * and permission-guide rows, the close view and the native layout. unbind nulls every bound field
 * and then target, so calling it twice throws IllegalStateException.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

public class SettingActivityCall_Unbinder<T extends SettingActivityCall> implements Unbinder {
  protected T target;

  public SettingActivityCall_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mSwitchEnableFlash = finder.findRequiredViewAsType(source, R.id.switch_enable_flash, "field 'mSwitchEnableFlash'", ToggleButton.class);
    target.share = finder.findRequiredViewAsType(source, R.id.share, "field 'share'", LinearLayout.class);
    target.about = finder.findRequiredViewAsType(source, R.id.about, "field 'about'", LinearLayout.class);
    target.permissionGuide = finder.findRequiredViewAsType(source, R.id.permission_guide, "field 'permissionGuide'", LinearLayout.class);
    // close is looked up without a class, so any view type in the layout is accepted.
    target.close = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.nativeLayout = finder.findRequiredViewAsType(source, R.id.native_layout, "field 'nativeLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Stops a repeated unbind, since target is set to null once its fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwitchEnableFlash = null;
    target.share = null;
    target.about = null;
    target.permissionGuide = null;
    target.close = null;
    target.nativeLayout = null;

    this.target = null;
  }
}
