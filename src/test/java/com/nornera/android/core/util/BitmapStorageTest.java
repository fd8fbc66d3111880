/*
 * Checks bitmap and storage helpers under Robolectric: sampled decoding bounded by sizes or a
 * measured view, average and contrast colours, a memory cache that empties on its own looper after
 * idle time, the external storage write check, saving a bitmap with a callback, and media scanning
 * against a fake provider. Callbacks that may arrive on another thread are caught through blocking
 * queues polled with a 10 s timeout.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nornera.android.core.private_.DataException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BitmapStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * PNG is lossless, so decoding these bytes gives back a blank bitmap of exactly width ×
     * height.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void decodeSampledHalvesWhileBothSidesReachTheBoundAndHonoursTheTargetView() {
        byte[] bytes = png(400, 300);

        // For 400 × 300 within 100 × 100, a sample size of 2 gives 200 × 150 with both sides still
        // at least 100, while 4 would give 100 × 75, where the height falls below the bound.
        Bitmap sampled = BitmapUtils.decodeSampled(bytes, null, 100, 100);
        assertEquals(200, sampled.getWidth());
        assertEquals(150, sampled.getHeight());

        // Zero bounds decode at full size.
        assertEquals(400, BitmapUtils.decodeSampled(bytes, null, 0, 0).getWidth());

        ImageView target = new ImageView(context);
        target.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // The measured 50 × 50 view replaces the 100 × 100 bounds: sample 4 gives 100 × 75, both
        // at least 50, while 8 gives 50 × 37, so decoding stops at 4.
        assertEquals(100, BitmapUtils.decodeSampled(bytes, target, 100, 100).getWidth());
        // An unmeasured target turns the bounds into 0: the doubling overflows and falls back to 1.
        assertEquals(400, BitmapUtils.decodeSampled(bytes, new ImageView(context), 100, 100).getWidth());
    }

    @Test
    public void averageAndContrastColors() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        // With integer division, red and blue average to (255 + 0) / 2 = 127 in both channels, at
        // full alpha; a null bitmap gives 0.
        assertEquals(Color.argb(255, 127, 0, 127), BitmapUtils.getAverageColor(bitmap));
        assertEquals(0, BitmapUtils.getAverageColor(null));

        assertEquals(Color.BLACK, BitmapUtils.getContrastColor(Color.YELLOW));
        assertEquals(Color.WHITE, BitmapUtils.getContrastColor(Color.BLUE));
        // Grey 172 and grey 171 sit on either side of the contrast threshold, giving black and
        // white.
        assertEquals(Color.BLACK, BitmapUtils.getContrastColor(Color.rgb(172, 172, 172)));
        assertEquals(Color.WHITE, BitmapUtils.getContrastColor(Color.rgb(171, 171, 171)));
    }

    @Test
    public void memoryCacheKeepsBitmapsAndEmptiesAfterTwoIdleMinutes() {
        MemoryBitmapCache cache = new MemoryBitmapCache(context);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertNull(cache.put("a", bitmap));
        assertSame(bitmap, cache.get("a"));
        // The cache's looper is looked up after the cache exists, since the cache starts that
        // thread.
        ShadowLooper worker = workerLooper();

        // The first check, four minutes after the put, finds only one idle minute and keeps the bitmap.
        worker.idleFor(Duration.ofMinutes(3));
        assertSame(bitmap, cache.get("a"));
        // Together with the previous step this is 4 minutes and 1 s, enough for the first check to
        // have run.
        worker.idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertSame(bitmap, cache.get("a"));
        // The next check, four minutes later, finds the cache idle for longer than two minutes.
        worker.idleFor(Duration.ofMinutes(4));
        assertNull(cache.get("a"));

        cache.put("b", bitmap);
        // clear empties the cache at once, without waiting for idle time.
        cache.clear();
        assertNull(cache.get("b"));
    }

    /**
     * Finds the cache's looper by its thread name, so the test can advance that looper's clock.
     */
    private static ShadowLooper workerLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("InLocoMemoryCache")) {
                return shadowOf(looper);
            }
        }
        throw new AssertionError("the cache thread was not started");
    }

    @Test
    public void canWriteExternalStorageNeedsMountedStorageAndAGrant() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The lambda stands in for the permission check and grants only the write permission.
        assertTrue(StorageUtils.canWriteExternalStorage(context, (c, permission) ->
                "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)));
        // Not granted at runtime: the manifest, which declares the permission, decides.
        assertTrue(StorageUtils.canWriteExternalStorage(context, (c, permission) -> false));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage refuses even when the permission is granted.
        assertFalse(StorageUtils.canWriteExternalStorage(context, (c, permission) -> true));
    }

    @Test
    public void saveBitmapWritesUnderExternalStorageAndReportsThePathThenRefusesAnExistingFile() throws Exception {
        // Room for two results, one per save, whether a path or an exception.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        StorageUtils.SaveCallback callback = new StorageUtils.SaveCallback() {
            @Override
            public void onSuccess(String filePath) {
                results.add(filePath);
            }

            @Override
            public void onError(DataException exception) {
                results.add(exception);
            }
        };
        Bitmap bitmap = BitmapFactory.decodeByteArray(png(3, 2), 0, png(3, 2).length);

        StorageUtils.saveBitmap(bitmap, "Pictures/app", "a.png", Bitmap.CompressFormat.PNG, callback);

        // The poll waits up to 10 s, so a callback from another thread is still caught.
        Object path = results.poll(10, TimeUnit.SECONDS);
        File expected = new File(Environment.getExternalStorageDirectory(), "Pictures/app/a.png");
        // The reported path is the folder and file name under the external storage directory.
        assertEquals(expected.getPath(), path);
        assertEquals(3, BitmapFactory.decodeFile(expected.getPath()).getWidth());

        // Saving the same name again must fail, not overwrite.
        StorageUtils.saveBitmap(bitmap, "Pictures/app", "a.png", Bitmap.CompressFormat.PNG, callback);
        Object error = results.poll(10, TimeUnit.SECONDS);
        assertTrue(error instanceof DataException);
        assertEquals("Path already exists.", ((DataException) error).getMessage());
    }

    @Test
    public void mediaScannerReportsTheScannedPathOnceAndAnErrorWithoutAUri() throws Exception {
        // Registers the fake provider under the authority "media" so the scanner's calls reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        MediaScanner.ScanListener listener = new MediaScanner.ScanListener() {
            @Override
            public void onScanned(String path) {
                results.add(path);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
        String path = new File(context.getFilesDir(), "a.png").getPath();
        MediaScanner scanner = new MediaScanner(context, path);

        // A first scan starts and reports the scanned path.
        assertTrue(scanner.scan(listener));
        assertEquals(path, results.poll(10, TimeUnit.SECONDS));
        // A second scan on the same scanner is refused.
        assertFalse(scanner.scan(listener));

        // The path lies outside the app's folder, so the provider returns no uri; the scan still
        // starts but reports an error.
        assertTrue(new MediaScanner(context, "/unknown.png").scan(listener));
        assertEquals("error", results.poll(10, TimeUnit.SECONDS));
    }

    /** Stands in for the system media provider: it answers a scan with a content uri for files under the app's folder. */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Only a scan_file call for a path under the parent of the files directory gets a uri;
            // any other call gets an empty bundle.
            if ("scan_file".equals(method) && arg.startsWith(getContext().getFilesDir().getParent())) {
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));
            }
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
