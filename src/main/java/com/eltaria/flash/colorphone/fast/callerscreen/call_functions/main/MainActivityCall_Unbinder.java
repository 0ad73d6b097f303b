/*
 * Binds the toolbar, the main RecyclerView and the iv_ad image of a MainActivityCall through
 * Finder, checking each view's class. unbind clears those three fields and target, so a second
 * call throws IllegalStateException.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

public class MainActivityCall_Unbinder<T extends MainActivityCall> implements Unbinder {
  protected T target;

  public MainActivityCall_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mainRecycle = finder.findRequiredViewAsType(source, R.id.main_recycle, "field 'mainRecycle'", RecyclerView.class);
    target.iv_ad = finder.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mainRecycle = null;
    target.iv_ad = null;

    this.target = null;
  }
}
