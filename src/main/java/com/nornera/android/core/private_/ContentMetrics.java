package com.nornera.android.core.private_;

/**
 * Implemented by the content view of a {@link ZoomLayout} (its center view) and by views passed to
 * {@link ZoomLayout#zoomToView}: the size and offset of the content to fit in the container.
 */
public interface ContentMetrics {

  /** Whether the scale that fits the whole content sets the container's minimum scale. */
  boolean isMinScaleEnabled();

  float getContentWidth();

  float getContentHeight();

  float getOffsetX();

  float getOffsetY();

  /** Whether zoomToView may fit the content by scaling it. */
  boolean isScalable();

}
