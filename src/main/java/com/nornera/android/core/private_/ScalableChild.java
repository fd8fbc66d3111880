package com.nornera.android.core.private_;

/**
 * Implemented by children views of {@link ZoomLayout} containers that handle the container's scale themselves.
 * When {@link #acceptsScale(float)} returns {@code false}, the container applies its own scale to the child.
 */
public interface ScalableChild {

    float getPreferredScale();

    /**
     * Returning false makes the container scale this child to matrixScale.
     */
    boolean acceptsScale(float matrixScale);

}
