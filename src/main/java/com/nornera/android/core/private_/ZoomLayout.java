/*
 * Shows children through one Matrix mapping content coordinates to view coordinates; pinches,
 * scrolls, flings and double taps all change that matrix. Touch events go to a
 * ScaleGestureDetector and, when no pinch is running, to a GestureDetector whose callbacks post
 * scale and translate steps. Animated zooms and scrolls advance only inside dispatchDraw, so
 * AnimationRunner invalidates every frame while one runs, and dispatchDraw then places and scales
 * children from the matrix. ensureInBounds slides the center view back toward the padded area
 * after gestures, and subclasses get taps and long presses in content coordinates.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nornera.android.core.util.DateUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link FrameLayout} that detects gestures to scale and scroll its children through a transformation matrix.
 * Children can implement {@link AnchoredChild} or {@link ScalableChild} to control how they are placed and scaled.
 *
 * @see ScalableChild
 * @see AnchoredChild
 */
public abstract class ZoomLayout extends FrameLayout implements ScaleTarget {

  /**
   * Both limits are Integer.MAX_VALUE as a float, so the upper checks in isScaleAllowed,
   * clampScale and zoomInAt only act near that scale.
   */
  private final static float maxScale = Integer.MAX_VALUE;
  private final static float maxScaleLimit = Integer.MAX_VALUE;
  /**
   * Inset in pixels from each edge of this view, used by updateBounds for the scroll limits.
   */
  private final static int PADDING = 10;

  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;
  /**
   * SystemClock.elapsedRealtime of the last immediate invalidate, read by invalidateThrottled.
   */
  private long lastInvalidateTime;
  /**
   * Content-to-view transform changed only by post scales and translations; getTotalScaled reads a
   * single scale from it with mapRadius.
   */
  private Matrix matrix;
  private ZoomAnimator zoomAnimator;
  private AnimationRunner animationRunner;
  private Scroller scroller;
  private View centerView;
  /**
   * Focus of the last pinch step, reused by clampScale as the point to zoom around.
   */
  private float focusX;
  private float focusY;
  /**
   * Both stay 0 until updateMinScale runs, so until then isScaleAllowed only needs the scale to be
   * above 0 and clampScale never zooms in.
   */
  private float minScale;
  private float minScaleThreshold;
  /**
   * Padded scroll limits in view pixels, refreshed on every layout.
   */
  private int minScrollX;
  private int minScrollY;
  private int maxScrollX;
  private int maxScrollY;
  private boolean autoCenter;
  /**
   * True from onFling until the next touch down or until AnimationRunner runs out; while set,
   * lifting the finger skips ensureInBounds, so the fling is not cut short.
   */
  private boolean flinging;
  /**
   * Set by onScroll and cleared at every ACTION_UP, so only a drag ends with a bounds check there.
   */
  private boolean scrolled;
  private boolean flingEnabled;
  private boolean scaleEnabled;

  public ZoomLayout(Context context) {
    super(context);
    initialize(context);
  }

  public ZoomLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  private void initialize(Context context) {
    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleHandler());
    gestureDetector = new GestureDetector(context, new ZoomLayout.GestureHandler());
    matrix = new Matrix();
    matrix.reset();
    zoomAnimator = new ZoomAnimator(this);
    scroller = new Scroller(getContext());
    animationRunner = new AnimationRunner();
    autoCenter = true;
    // Children are moved and scaled beyond their layout bounds, so they must not be clipped to
    // them.
    setClipChildren(false);
    flingEnabled = true;
    scaleEnabled = true;
  }

  /** Called with the tapped point in content coordinates. */
  public abstract void onSingleTap(PointF pointF);

  /** Called with the long-pressed point in content coordinates. */
  public abstract void onLongTap(PointF pointF);

  /** Called with the scroll distance after the content has been moved. */
  public abstract void onScrolled(float distanceX, float distanceY);

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Never intercepts, so a child that consumes a touch keeps the gesture and this view sees only
    // events its children leave unhandled.
    return false;
  }

  /**
   * Maps points in place from view to content coordinates with the inverted matrix; if the matrix
   * cannot be inverted, the inverse stays identity and the points come back unchanged.
   */
  private void toContentPoints(float[] points) {
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    inverse.mapPoints(points);
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // The scale detector sees every event so it can track pointers; the gesture detector is
    // skipped during a pinch so two-finger movement is not also read as a scroll.
    scaleDetector.onTouchEvent(event);
    if (!scaleDetector.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // A fling gets its bounds check when AnimationRunner finishes and a pinch gets one in
      // onScaleEnd, so only a plain drag is checked here.
      if (!scaleDetector.isInProgress() && !flinging && scrolled) {
        ensureInBounds();
      }
      scrolled = false;
    }
    // Consuming every event keeps both detectors receiving the full stream from ACTION_DOWN on.
    return true;
  }

  @SuppressLint("NewApi")
  @Override
  protected void dispatchDraw(@NonNull Canvas canvas) {
    // When the zoom animator reports a new value within the allowed range, scaleAround applies it
    // as an absolute scale.
    if (zoomAnimator.update() && isScaleAllowed(zoomAnimator.getScale())) {
      scaleAround(zoomAnimator.getScale(), zoomAnimator.getFocusX(), zoomAnimator.getFocusY());
    }
    if (scroller.computeScrollOffset()) {
      // The scroller tracks where the content origin should sit in view coordinates, and
      // setTranslation moves the origin there.
      setTranslation(scroller.getCurrX(), scroller.getCurrY());
    }
    float contentScale = getTotalScaled();
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Zero pivots make a child scale out from its top-left corner, so scaling keeps that corner
      // on its translated position.
      child.setPivotX(0f);
      child.setPivotY(0f);

      if (child instanceof AnchoredChild) {
        AnchoredChild c = (AnchoredChild) child;

        // Example: anchor (100, 50) under scale 2 and translation (10, 0) maps to (210, 100); with
        // offsets (20, 20) the child is translated to (190, 80), putting its offset point on the
        // anchor.
        float[] points = new float[]{c.getContentX(), c.getContentY()};
        matrix.mapPoints(points);
        child.setTranslationX(points[0] - c.getOffsetX());
        child.setTranslationY(points[1] - c.getOffsetY());
      }

      // A ScalableChild that accepts the scale handles it itself, otherwise it takes the
      // container's scale; an AnchoredChild is scaled only when isScalable, and any other child is
      // neither moved nor scaled here.
      if (child instanceof ScalableChild) {
        if (!((ScalableChild) child).acceptsScale(contentScale)) {
          child.setScaleX(contentScale);
          child.setScaleY(contentScale);
        }
      } else if (child instanceof AnchoredChild) {
        if (((AnchoredChild) child).isScalable()) {
          child.setScaleX(contentScale);
          child.setScaleY(contentScale);
        }
      }

      if (child.getVisibility() == View.VISIBLE) {
        // Hidden and gone children skip drawing, but their transforms above were still updated.
        drawChild(canvas, child, 0);
      }
    }
  }

  /**
   * ensureInBounds and onFling measure this view; null turns both off, and a non-null view also
   * refreshes the minimum scale.
   */
  public void setCenterView(View view) {
    this.centerView = view;
    if (centerView != null) {
      updateMinScale(centerView);
    }
  }

  private void updateMinScale(View descriptor) {
    // Only a ContentMetrics view can ask for a minimum scale; a plain view sets none.
    if (descriptor instanceof ContentMetrics && ((ContentMetrics) descriptor).isMinScaleEnabled()) {
      // Example: a fit scale of 0.8 gives minScale 0.75 and threshold 0.55; at a current scale of
      // 0.5 the matrix is scaled by 0.75 / 0.5 = 1.5 about the origin, leaving 0.75.
      float scale = computeFitScale(descriptor);
      final float downscaleGap = 0.05f;
      final float rescaleGap = 0.25f;
      minScale = scale - downscaleGap;
      minScaleThreshold = scale - rescaleGap;
      if (getTotalScaled() < minScaleThreshold) {
        // postScale multiplies the current scale, so it is given minScale over the current scale
        // to set the total scale to minScale.
        float s = minScale / getTotalScaled();
        matrix.postScale(s, s);
      }
    }
  }

  /**
   * Calculates the scale in which the given view fits in this view's {@link #getMeasuredWidth()} and
   * {@link #getMeasuredHeight()} sizes.
   *
   * @param contentView The content view of this container
   *
   * @return scale
   */
  private float computeFitScale(View contentView) {
    float width, height;
    // requestLayout only schedules a new layout, so the sizes read below come from the latest
    // finished measure or from ContentMetrics.
    contentView.requestLayout();
    if (contentView instanceof ContentMetrics) {
      width = ((ContentMetrics) contentView).getContentWidth();
      height = ((ContentMetrics) contentView).getContentHeight();
    } else {
      width = contentView.getMeasuredWidth();
      height = contentView.getMeasuredHeight();
    }
    // Example: this view 1000 x 800 and content 2000 x 1000 give 0.5 and 0.8, so 0.5 fits both
    // sides.
    float widthScale = getMeasuredWidth() / width;
    float heightScale = getMeasuredHeight() / height;
    return Math.min(widthScale, heightScale);
  }

  /**
   * Rebuilds the matrix from identity, scale first and then translations, so that the content
   * point at offset plus half the size lands at the centre of this view; for a non-scalable
   * AnchoredChild the size counts as zero, so its offset point itself is centred.
   */
  public void zoomToView(View view, boolean fit) {
    if (view == null) return;
    // Read before the reset, which returns the scale to 1.
    float currentScale = getTotalScaled();
    matrix.reset();
    float[] bounds = new float[4];
    boolean scalable = readViewBounds(view, bounds);
    float contentWidth = bounds[0];
    float contentHeight = bounds[1];
    float offsetX = bounds[2];
    float offsetY = bounds[3];
    // Only a scalable ContentMetrics view can be fitted; other views keep the current scale.
    boolean useScale = scalable && fit;
    if (useScale) {
      float scale = Math.min(getMeasuredWidth() / contentWidth, getMeasuredHeight() / contentHeight);
      matrix.postScale(scale, scale);
    } else {
      matrix.postScale(currentScale, currentScale);
    }
    float w = 0f, h = 0f;
    // An AnchoredChild that is not scalable contributes no size to the centring, only its
    // offset.
    if (!(view instanceof AnchoredChild) || ((AnchoredChild)view).isScalable()) {
      // The matrix holds only a uniform scale here, so mapRadius returns each length times that
      // scale.
      w = matrix.mapRadius(contentWidth);
      h = matrix.mapRadius(contentHeight);
    }
    offsetX = matrix.mapRadius(offsetX);
    offsetY = matrix.mapRadius(offsetY);
    float width = getWidth();
    float height = getHeight();
    // Example: scale 2, content 300 x 200 with offset (50, 0) in a 1000 x 800 view translates by
    // (-100, 0), then (-300, -200), then (500, 400), so content point (200, 100) lands at (500,
    // 400).
    matrix.postTranslate(-offsetX, -offsetY);
    matrix.postTranslate(-w / 2f, -h / 2f);
    matrix.postTranslate(width / 2f, height / 2f);
    invalidate();
  }

  /**
   * Fills bounds as width, height, offsetX, offsetY; a view without ContentMetrics reports its
   * measured size, zero offsets and false.
   */
  private boolean readViewBounds(View view, float[] bounds) {
    boolean scalable = false;
    view.requestLayout();
    float w, h, x, y;
    if (view instanceof ContentMetrics) {
      w = ((ContentMetrics)view).getContentWidth();
      h = ((ContentMetrics)view).getContentHeight();
      x = ((ContentMetrics)view).getOffsetX();
      y = ((ContentMetrics)view).getOffsetY();
      scalable = ((ContentMetrics)view).isScalable();
    } else {
      w = view.getMeasuredWidth();
      h = view.getMeasuredHeight();
      x = 0f;
      y = 0f;
    }
    bounds[0] = w;
    bounds[1] = h;
    bounds[2] = x;
    bounds[3] = y;
    return scalable;
  }

  private void ensureInBounds() {
    if (centerView != null && autoCenter) {
      float[] vc = new float[4];
      int w = centerView.getMeasuredWidth();
      int h = centerView.getMeasuredHeight();
      vc[0] = 0;
      vc[1] = 0;
      vc[2] = w;
      vc[3] = h;
      matrix.mapPoints(vc);
      float contentWidthHalf = (vc[2] - vc[0]) / 2f;
      float contentHeightHalf = (vc[3] - vc[1]) / 2f;
      float centerX = getWidth() / 2f;
      float centerY = getHeight() / 2f;
      float dx = 0f, dy = 0f;
      // Per axis, a left or top edge lying inside both the padding limit and its centred position
      // moves to the larger of the two, and a right or bottom edge likewise to the smaller.
      // Example: view width 1080 (limits 10 and 1070, centre 540) with content 400 wide whose left
      // edge is at 700: the centred left is 340, so dx = 340 - 700 = -360 and the content centres;
      // content 2000 wide with its left at 50 gets dx = 10 - 50 = -40.
      if (vc[0] > minScrollX && vc[0] > centerX - contentWidthHalf) {
        dx = Math.max(minScrollX, centerX - contentWidthHalf) - vc[0];
      } else if (vc[2] < maxScrollX && vc[2] < centerX + contentWidthHalf) {
        dx = Math.min(maxScrollX, centerX + contentWidthHalf) - vc[2];
      }
      if (vc[1] > minScrollY && vc[1] > centerY - contentHeightHalf) {
        dy = Math.max(minScrollY, centerY - contentHeightHalf) - vc[1];
      } else if (vc[3] < maxScrollY && vc[3] < centerY + contentHeightHalf) {
        dy = Math.min(maxScrollY, centerY + contentHeightHalf) - vc[3];
      }
      if (dx != 0 || dy != 0) {
        // Animates the content origin from its current view position by the rounded offsets;
        // dispatchDraw applies each step through setTranslation while the runner keeps frames
        // coming for the scroll's duration.
        scroller.startScroll((int) vc[0], (int) vc[1], Math.round(dx), Math.round(dy));
        animationRunner.start(scroller.getDuration());
      }
    }
  }

  /**
   * Example: a layout of 1080 x 1920 gives limits 10 to 1070 horizontally and 10 to 1910
   * vertically.
   */
  private void updateBounds() {
    minScrollX = PADDING;
    minScrollY = PADDING;
    maxScrollX = getMeasuredWidth() - PADDING;
    maxScrollY = getMeasuredHeight() - PADDING;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Refreshed after every layout pass, so the limits follow size changes.
    updateBounds();
  }

  @Override
  public void scaleAround(float scale, float x, float y) {
    // Example: at a total scale of 2, a target of 3 gives a factor of 1.5 about (x, y).
    float s = scale / getTotalScaled();
    scaleAt(s, s, x, y);
  }

  /**
   * Calculates the complete scale the matrix has in relation to their original scale (1.0)
   *
   * @return The current complete matrix scale
   */
  @Override
  public float getTotalScaled() {
    // mapRadius ignores translation, so for a uniformly scaled matrix this returns the scale
    // itself, e.g. 2500 / 1000 = 2.5.
    float size = 1000.0f;
    float scale = matrix.mapRadius(size);
    return (scale / size);
  }

  private boolean isScaleAllowed(float scale) {
    // Both ends are strict, so a scale equal to the threshold is rejected.
    boolean valid = scale > minScaleThreshold;
    valid = valid && maxScaleLimit > scale;
    return valid;
  }

  public void clampScale() {
    // With autoCenter off no correction starts; otherwise the animator gets the difference between
    // the crossed limit and the current scale, around the last pinch focus.
    if (autoCenter) {
      float totalScale = getTotalScaled();
      if (totalScale > maxScaleLimit) {
        zoomAnimator.startZoom(maxScale - totalScale, focusX, focusY);
        animationRunner.start(zoomAnimator.getDuration());
      } else if (totalScale < minScale) {
        zoomAnimator.startZoom(minScale - totalScale, focusX, focusY);
        animationRunner.start(zoomAnimator.getDuration());
      }
    }
  }

  public boolean scaleAt(float scaleX, float scaleY, float x, float y) {
    // Scales about (x, y), then lets ensureInBounds start a corrective scroll if the content has
    // left its area.
    boolean result = matrix.postScale(scaleX, scaleY, x, y);
    ensureInBounds();
    return result;
  }

  /**
   * Moves the content so its origin lands at (dx, dy) in view coordinates. Example: an origin at
   * (30, 40) and a target of (100, 100) post a translation of (70, 60).
   */
  public void setTranslation(float dx, float dy) {
    float[] zero = new float[]{0f, 0f};
    matrix.mapPoints(zero);
    float x = dx - zero[0];
    float y = dy - zero[1];
    matrix.postTranslate(x, y);
  }

  private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // The scale this step would produce is checked before it is applied, so a step that would
      // cross a limit is dropped whole rather than cut to the limit.
      if (scaleEnabled && isScaleAllowed(getTotalScaled() * detector.getScaleFactor())) {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
          detector.getFocusX(), detector.getFocusY());
        invalidateThrottled();
      }
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      super.onScaleEnd(detector);
      // After the pinch, clampScale may start a zoom back into range and ensureInBounds a scroll
      // back into place.
      clampScale();
      ensureInBounds();
    }
  }

  /**
   * Keeps this view redrawing every FRAME_MS while time remains, since the zoom animator and
   * scroller only move inside dispatchDraw. When time runs out it draws once more and, after a
   * fling, runs the bounds check that ACTION_UP skipped.
   */
  class AnimationRunner implements Runnable {

    /**
     * About one frame at 60 frames per second.
     */
    static final int FRAME_MS = 17;

    /**
     * Milliseconds of animation left; zero means no loop is running.
     */
    private final AtomicLong remaining = new AtomicLong();

    @Override
    public void run() {
      if (remaining.get() > 0) {
        // Counts down one frame per pass, never below zero.
        remaining.set(Math.max(remaining.get() - FRAME_MS, 0));
        start(Math.max(remaining.get() - FRAME_MS, 0));
        invalidate();
        postDelayed(this, FRAME_MS);
      } else {
        invalidate();
        if (flinging) {
          flinging = false;
          ensureInBounds();
        }
      }
    }

    void start(long duration) {
      // Only the call that moves remaining from zero starts the loop; later calls just extend the
      // time so no second loop is posted. A closing pass still due from the ended loop is dropped,
      // as the new loop ends with its own.
      if (remaining.compareAndSet(0, duration)) {
        removeCallbacks(this);
        post(this);
      } else {
        synchronized (this) {
          // Only extends: with 100 ms left, start(300) sets 300, while start(50) keeps 100.
          remaining.set(Math.max(duration, remaining.get()));
        }
      }
    }
  }

  /**
   * Allows at most one immediate invalidate per FRAME_MS, as judged by DateUtils.hasElapsed.
   */
  private void invalidateThrottled() {
    long now = SystemClock.elapsedRealtime();
    boolean elapsed = DateUtils.hasElapsed(lastInvalidateTime,
        SystemClock.elapsedRealtime(), AnimationRunner.FRAME_MS);
    if (elapsed) {
      invalidate();
      lastInvalidateTime = now;
    } else {
      // A skipped step is drawn a frame later, so the last step of a gesture is not left undrawn.
      postInvalidateDelayed(AnimationRunner.FRAME_MS);
    }
  }

  public void zoomInAt(float x, float y) {
    float totalScale = getTotalScaled();
    // Each double tap asks for a step of 0.5; near maxScaleLimit the step becomes the gap to
    // maxScale. The runner then covers the animator's duration.
    float scale = 0.5f;
    if (totalScale + scale < maxScaleLimit) {
      zoomAnimator.startZoom(scale, x, y);
    } else {
      zoomAnimator.startZoom(maxScale - totalScale, x, y);
    }
    animationRunner.start(zoomAnimator.getDuration());
  }

  private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // GestureDetector reports the previous position minus the current one, so the distance is
      // negated to make the content follow the finger.
      matrix.postTranslate(-distanceX, -distanceY);
      invalidateThrottled();
      onScrolled(distanceX, distanceY);
      scrolled = true;

      return true;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
      // A new touch stops any running zoom or scroll, so the finger takes the content where it
      // currently is.
      zoomAnimator.forceFinished(true);
      scroller.forceFinished(true);
      flinging = false;
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (flingEnabled && centerView != null) {
        float[] points = new float[]{0f, 0f, centerView.getMeasuredWidth(), centerView.getMeasuredHeight()};
        matrix.mapPoints(points);
        float width = points[2] - points[0];
        float height = points[3] - points[1];
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Limits for the content origin. Example: view 1080 wide (limits 10 and 1070, centre 540):
        // content 2000 wide gives minX min(-930, -460) = -930 and maxX max(10, -460) = 10, keeping
        // both edges at or past the padding; content 400 wide gives 340 for both, so it can only
        // sit centred.
        int minX = (int) Math.min(maxScrollX - width, centerX - width / 2);
        int maxX = (int) Math.max(minScrollX, centerX - width / 2);
        int minY = (int) Math.min(maxScrollY - height, centerY - height / 2);
        int maxY = (int) Math.max(minScrollY, centerY - height / 2);
        // Starts from the content origin's current view position; velocities are truncated to
        // whole pixels per second.
        scroller.fling((int) points[0], (int) points[1], (int) velocityX, (int) velocityY,
            minX, maxX, minY, maxY);
        animationRunner.start(scroller.getDuration());
        // Set here, before onTouchEvent checks ACTION_UP for the same gesture, so that check is
        // skipped.
        flinging = true;
      }

      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      float[] points = new float[]{e.getX(), e.getY()};
      // The view point is converted to content coordinates before the subclass callback.
      toContentPoints(points);
      onSingleTap(new PointF(points[0], points[1]));

      return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
      // Called for every event of the second tap, and onDown stops a zoom started on its down
      // event, so the zoom starts once, when the second tap is released.
      if (e.getActionMasked() == MotionEvent.ACTION_UP) {
        zoomInAt(e.getX(), e.getY());
      }

      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      super.onLongPress(e);
      float[] points = new float[]{e.getX(), e.getY()};
      toContentPoints(points);
      onLongTap(new PointF(points[0], points[1]));
    }
  }

}
