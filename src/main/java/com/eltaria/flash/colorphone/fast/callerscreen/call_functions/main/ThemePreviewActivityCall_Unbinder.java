/*
 * The Butter Knife binding for ThemePreviewActivityCall. The constructor finds eleven views in
 * source through the Finder and assigns them straight into the target's fields; unbind nulls the
 * same fields and drops the target. Those fields must therefore be non-private and reachable from
 * this package. Construct it after the layout is set, and call unbind once, when the views are no
 * longer used.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

/**
 * Binds ThemePreviewActivityCall's view fields when constructed. Every lookup is required: an id
 * missing from the layout throws, naming the quoted field in the error.
 */
public class ThemePreviewActivityCall_Unbinder<T extends ThemePreviewActivityCall> implements Unbinder {
  /**
   * Non-null from construction until unbind; it is the only state that unbind checks.
   */
  protected T target;

  public ThemePreviewActivityCall_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType also casts the view, so a view of another class fails with the quoted
    // field name in the error.
    target.mVideoView = finder.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
    target.mButton = finder.findRequiredViewAsType(source, R.id.mButton, "field 'mButton'", Button.class);
    target.mBg = finder.findRequiredViewAsType(source, R.id.mBg, "field 'mBg'", RelativeLayout.class);
    target.back = finder.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    // The plain findRequiredView form, with no class check, binds is_voice and the voice-choice
    // views as bare Views.
    target.is_voice = finder.findRequiredView(source, R.id.is_voice, "field 'is_voice'");
    target.answer = finder.findRequiredViewAsType(source, R.id.answer, "field 'answer'", ImageView.class);
    target.voiceChooseClose = finder.findRequiredView(source, R.id.voice_choose_close, "field 'voiceChooseClose'");
    target.voiceChooseLayout = finder.findRequiredView(source, R.id.voice_choose_layout, "field 'voiceChooseLayout'");
    target.voiceChooseSystem = finder.findRequiredView(source, R.id.voice_choose_system, "field 'voiceChooseSystem'");
    target.voiceChooseVideo = finder.findRequiredView(source, R.id.voice_choose_video, "field 'voiceChooseVideo'");
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields means the target no longer holds the views after unbind.
    target.mVideoView = null;
    target.mButton = null;
    target.mBg = null;
    target.back = null;
    target.is_voice = null;
    target.answer = null;
    target.voiceChooseClose = null;
    target.voiceChooseLayout = null;
    target.voiceChooseSystem = null;
    target.voiceChooseVideo = null;
    target.progressBar = null;

    this.target = null;
  }
}
