package com.nornera.android.core.private_;

/**
 * Implemented by children of {@link ZoomLayout} that are anchored to a point of the content: the
 * container places the child so that the content point, less the child's offset, follows scale and
 * scroll.
 */
public interface AnchoredChild {

  /** The anchor's x in content coordinates. */
  float getContentX();

  /** The anchor's y in content coordinates. */
  float getContentY();

  /** Subtracted from the anchor's screen x, e.g. to centre the child on it. */
  float getOffsetX();

  /** Subtracted from the anchor's screen y. */
  float getOffsetY();

  /** Whether the child is scaled with the content; otherwise it keeps its size. */
  boolean isScalable();

}
