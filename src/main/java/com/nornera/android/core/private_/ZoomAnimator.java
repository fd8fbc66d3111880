package com.nornera.android.core.private_;

import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates the scale of a {@link ScaleTarget} by a difference from its current total scale, the way
 * {@link android.widget.Scroller} animates a position: {@link #update()} advances it by the
 * animation clock, and {@link #getScale()} then gives the absolute scale for that moment.
 */
public class ZoomAnimator {

  private static final int DURATION = 250;

  private final ScaleTarget target;
  private final Interpolator interpolator = new DecelerateInterpolator();
  private boolean finished = true;
  private long startTime;
  private float startScale;
  private float deltaScale;
  private float scale;
  private float focusX;
  private float focusY;

  public ZoomAnimator(ScaleTarget target) {
    this.target = target;
  }

  /** Starts a zoom from the target's current scale to that scale plus delta, around (x, y). */
  public void startZoom(float delta, float x, float y) {
    startScale = target.getTotalScaled();
    deltaScale = delta;
    scale = startScale;
    focusX = x;
    focusY = y;
    startTime = AnimationUtils.currentAnimationTimeMillis();
    finished = false;
  }

  /**
   * Computes the scale for now. Returns false once the zoom has finished; the call that reaches the
   * end still returns true, with the final scale.
   */
  public boolean update() {
    if (finished) {
      return false;
    }
    long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
    if (elapsed >= DURATION) {
      scale = startScale + deltaScale;
      finished = true;
    } else {
      scale = startScale + deltaScale * interpolator.getInterpolation(elapsed / (float) DURATION);
    }
    return true;
  }

  public float getScale() {
    return scale;
  }

  public float getFocusX() {
    return focusX;
  }

  public float getFocusY() {
    return focusY;
  }

  public int getDuration() {
    return DURATION;
  }

  /** Stops the zoom where it is; the scale stays at its last computed value. */
  public void forceFinished(boolean finished) {
    this.finished = finished;
  }

}
