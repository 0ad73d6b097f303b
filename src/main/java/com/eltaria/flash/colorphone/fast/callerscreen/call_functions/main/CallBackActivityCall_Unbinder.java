/*
 * Binds the callback screen's views into a CallBackActivityCall and releases them again. The
 * constructor looks up each id in source through Finder and stores the view in the matching field
 * of target; unbind sets those same fields to null and then drops target. A second unbind call
 * finds target already null and throws IllegalStateException.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import pl.droidsonroids.gif.GifImageView;

public class CallBackActivityCall_Unbinder<T extends CallBackActivityCall> implements Unbinder {
  protected T target;

  public CallBackActivityCall_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each quoted "field '…'" text names the field in the error that Finder raises when the id is
    // absent from the layout, and the typed lookups also name the expected class.
    target.head = finder.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
    // detail_layout and gift_content use the untyped lookup, so they are bound as plain views with
    // no class check.
    target.detail_layout = finder.findRequiredView(source, R.id.detail_layout, "field 'detail_layout'");
    target.gift_content = finder.findRequiredView(source, R.id.gift_content, "field 'gift_content'");
    target.state = finder.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
    target.number = finder.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.detail = finder.findRequiredViewAsType(source, R.id.detail, "field 'detail'", TextView.class);
    target.button = finder.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.close = finder.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.ivCallbackGift = finder.findRequiredViewAsType(source, R.id.iv_callback_gift, "field 'ivCallbackGift'", GifImageView.class);
    target.tvCallbackGiftDesc = finder.findRequiredViewAsType(source, R.id.tv_callback_gift_desc, "field 'tvCallbackGiftDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because this.target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.head = null;
    target.detail_layout = null;
    target.gift_content = null;
    target.state = null;
    target.number = null;
    target.detail = null;
    target.button = null;
    target.close = null;
    target.ivCallbackGift = null;
    target.tvCallbackGiftDesc = null;

    this.target = null;
  }
}
