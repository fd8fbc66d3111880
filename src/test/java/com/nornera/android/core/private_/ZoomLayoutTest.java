package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZoomLayoutTest {

  static class Zoom extends ZoomLayout {
    Zoom(Context c) { super(c); }
    @Override public void onSingleTap(PointF p) { }
    @Override public void onLongTap(PointF p) { }
    @Override public void onScrolled(float dx, float dy) { }
    long invalidatedAt;
    @Override public void invalidate() { invalidatedAt = SystemClock.uptimeMillis(); super.invalidate(); }
  }

  /** A content area of the given size whose top-left sits at (x, y) in content coordinates. */
  static class Area extends View implements ContentMetrics {
    final float w, h, x, y;
    Area(Context c, float w, float h, float x, float y) {
      super(c);
      this.w = w; this.h = h; this.x = x; this.y = y;
    }
    public boolean isMinScaleEnabled() { return true; }
    public float getContentWidth() { return w; }
    public float getContentHeight() { return h; }
    public float getOffsetX() { return x; }
    public float getOffsetY() { return y; }
    public boolean isScalable() { return true; }
  }

  /** Anchored at content point (100, 50). */
  static class Marker extends View implements AnchoredChild {
    final float offset;
    final boolean scalable;
    Marker(Context c, float offset, boolean scalable) {
      super(c);
      this.offset = offset; this.scalable = scalable;
    }
    public float getContentX() { return 100; }
    public float getContentY() { return 50; }
    public float getOffsetX() { return offset; }
    public float getOffsetY() { return offset; }
    public boolean isScalable() { return scalable; }
  }

  private final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
  private Zoom zoom;
  private Marker marker;
  private Marker pin;
  private long downTime;

  /** A 300x300 container around 600x600 content: fit scale 0.5, so the minimum scale is 0.45. */
  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    zoom = new Zoom(activity);
    Area content = new Area(activity, 600, 600, 0, 0);
    marker = new Marker(activity, 0, true);
    pin = new Marker(activity, 5, false);
    zoom.addView(content, new FrameLayout.LayoutParams(600, 600));
    zoom.addView(marker, new FrameLayout.LayoutParams(10, 10));
    zoom.addView(pin, new FrameLayout.LayoutParams(10, 10));
    activity.setContentView(zoom, new FrameLayout.LayoutParams(300, 300));
    shadowOf(Looper.getMainLooper()).idle();
    zoom.setCenterView(content);
  }

  /** Sends one event with a pointer per (x, y) pair; a DOWN starts a new gesture. */
  private void touch(int action, float... xy) {
    if (action == MotionEvent.ACTION_DOWN) {
      downTime = SystemClock.uptimeMillis();
    }
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
      coords[i].pressure = 1;
      coords[i].size = 1;
    }
    MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props,
        coords, 0, 0, 1, 1, 0, 0, 0, 0);
    zoom.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Lets time pass frame by frame, drawing each frame as the window would. */
  private void frames(long ms) {
    for (long i = 0; i < ms; i += 17) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
      zoom.draw(canvas);
    }
  }

  private void assertMarkerAt(float x, float y, float scale) {
    assertEquals(x, marker.getTranslationX(), 0.01f);
    assertEquals(y, marker.getTranslationY(), 0.01f);
    assertEquals(scale, marker.getScaleX(), 0.001f);
  }

  @Test
  public void doubleTapZoomsInByHalfOnceAroundTheTap() {
    touch(MotionEvent.ACTION_DOWN, 150, 150);
    frames(50);
    touch(MotionEvent.ACTION_UP, 150, 150);
    frames(100);
    // The second tap moves a little, so its down, move and up events each reach the detector.
    touch(MotionEvent.ACTION_DOWN, 150, 150);
    frames(50);
    touch(MotionEvent.ACTION_MOVE, 151, 151);
    frames(50);
    touch(MotionEvent.ACTION_UP, 150, 150);
    frames(50);
    float midway = marker.getScaleX();
    assertTrue(midway > 1f && midway < 1.5f);
    frames(400);
    // Scale 1.5 around (150, 150): the content point (100, 50) lands at (75, 0).
    assertMarkerAt(75, 0, 1.5f);
  }

  /** Two fingers on y = 150, centred on x = 150, spread to each span in turn, then lifted. */
  private void pinch(float... spans) {
    touch(MotionEvent.ACTION_DOWN, 150 - spans[0] / 2, 150);
    for (int i = 0; i < spans.length; i++) {
      int action = i == 0
          ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
          : MotionEvent.ACTION_MOVE;
      touch(action, 150 - spans[i] / 2, 150, 150 + spans[i] / 2, 150);
      frames(20);
    }
    float last = spans[spans.length - 1];
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
        150 - last / 2, 150, 150 + last / 2, 150);
    touch(MotionEvent.ACTION_UP, 150 - last / 2, 150);
  }

  @Test
  public void pinchScalesAroundItsFocus() {
    // The detector starts at 300; from there 300 to 600 is scale 2 around (150, 150).
    pinch(200, 300, 600);
    frames(300);
    assertMarkerAt(50, -50, 2f);
    // The unscaled child follows its anchor less its offset and keeps its size.
    assertEquals(45f, pin.getTranslationX(), 0.01f);
    assertEquals(1f, pin.getScaleX(), 0.001f);
  }

  @Test
  public void pinchBelowTheContentFitSettlesAtTheMinimum() {
    // 640 to 256 is scale 0.4, under the minimum 0.45 but above the 0.25 cutoff.
    pinch(600, 640, 256);
    assertEquals(0.4f, zoom.getTotalScaled(), 0.001f);
    frames(600);
    assertEquals(0.45f, zoom.getTotalScaled(), 0.001f);
  }

  @Test
  public void dragPansAndFlingAnimatesToTheEdge() {
    touch(MotionEvent.ACTION_DOWN, 150, 150);
    frames(100);
    touch(MotionEvent.ACTION_MOVE, 120, 150);
    frames(100);
    touch(MotionEvent.ACTION_MOVE, 100, 150);
    frames(200);
    // Held still before release, so the drag ends without a fling.
    touch(MotionEvent.ACTION_MOVE, 100, 150);
    touch(MotionEvent.ACTION_UP, 100, 150);
    frames(300);
    assertMarkerAt(50, 50, 1f);

    touch(MotionEvent.ACTION_DOWN, 200, 150);
    for (int x = 170; x >= 140; x -= 30) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
      touch(MotionEvent.ACTION_MOVE, x, 150);
    }
    touch(MotionEvent.ACTION_UP, 140, 150);
    // The drag leaves the marker at -10; the fling carries the content on until its right edge
    // meets the padded view edge (290).
    frames(4000);
    assertMarkerAt(-210, 50, 1f);
  }

  @Test
  public void zoomToViewCentresTheViewAndZoomInAtAnimates() {
    Area region = new Area(zoom.getContext(), 200, 100, 100, 50);
    zoom.zoomToView(region, true);
    frames(17);
    // Fit scale 1.5; the region's top-left, the marker's anchor, goes to (0, 75).
    assertMarkerAt(0, 75, 1.5f);
    zoom.zoomInAt(0, 75);
    frames(34);
    assertTrue(marker.getScaleX() > 1.5f && marker.getScaleX() < 2f);
    frames(400);
    assertMarkerAt(0, 75, 2f);
  }

  @Test
  public void zoomStartedAsTheFramesOfAnotherRunOutIsRedrawnToItsEnd() {
    zoom.zoomInAt(150, 150);
    // 245 ms on, the 250 ms of frames are used up, but the closing pass is still due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(245));
    zoom.zoomInAt(150, 150);
    long start = SystemClock.uptimeMillis();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertTrue(zoom.invalidatedAt - start >= 250);
  }

  @Test
  public void plainViewCanBeTheCenterViewAndSetsNoMinimum() {
    zoom.setCenterView(new View(zoom.getContext()));
    assertEquals(1f, zoom.getTotalScaled(), 0.001f);
  }
}
