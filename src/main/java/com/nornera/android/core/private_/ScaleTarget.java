package com.nornera.android.core.private_;

/**
 * What a {@link ZoomAnimator} zooms: a view whose content can be scaled around a point, such as
 * {@link ZoomLayout}.
 */
public interface ScaleTarget {

  /** Sets the total scale to the given absolute value, keeping the point (x, y) in place. */
  void scaleAround(float scale, float x, float y);

  /** The current total scale, 1.0 being the original size. */
  float getTotalScaled();

}
