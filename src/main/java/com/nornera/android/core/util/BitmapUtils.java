package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

import com.nornera.android.core.log.Logger;

/**
 * Utilities for Bitmap processing
 */
public final class BitmapUtils
{
    private final static String LOG_TAG = Logger.getTag( BitmapUtils.class );

    private BitmapUtils() {}

    public static Bitmap decodeSampled(byte[] bytes, ImageView target, int maxWidth, int maxHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Sampling only happens when a bound is positive; otherwise the full image is decoded at
        // sample size 1.
        if ( maxWidth > 0 || maxHeight > 0 )
        {
            options.inJustDecodeBounds = true;
            // Reads only the dimensions into options.outWidth and outHeight; no pixels are loaded.
            BitmapFactory.decodeByteArray( bytes, 0, bytes.length, options );

            if ( target != null )
            {
                // A target that has not been measured reports 0, which turns that bound into 0.
                maxWidth = Math.min( target.getMeasuredWidth(), maxWidth );
                maxHeight = Math.min( target.getMeasuredHeight(), maxHeight );
            }

            options.inSampleSize = calculateInSampleSize( options, maxWidth, maxHeight );
        }

        // Decode with inSampleSize
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray( bytes, 0, bytes.length, options );
    }

    private static int calculateInSampleSize( BitmapFactory.Options options,
                                              int reqWidth,
                                              int reqHeight )
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Doubles while both halves still reach the requested size. For example, 4000x3000 with
        // 1000x1000 requested gives 1, then 2, then stops at 2, because 1500/2 is below 1000.
        int inSampleSize = 1;

        if ( height > reqHeight || width > reqWidth )
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ( ( halfHeight / inSampleSize ) >= reqHeight
                    && ( halfWidth / inSampleSize ) >= reqWidth )
            {
                inSampleSize *= 2;

                // Repeated doubling reaches the sign bit, then 0; at that point the size falls
                // back to 1.
                if ( inSampleSize == 0 )
                {
                    // If the sample size overflows, reset it to 1 and return
                    inSampleSize = 1;
                    break;
                }
            }
        }

        return inSampleSize;
    }

    public static int getAverageColor( Bitmap bitmap )
    {
        // A null bitmap gives 0, which is transparent black.
        if ( bitmap == null )
        {
            return 0;
        }

        long redBucket = 0;
        long greenBucket = 0;
        long blueBucket = 0;
        long alphaBucket = 0;

        boolean hasAlpha = bitmap.hasAlpha();
        // width times height is an int, so very large bitmaps overflow it.
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelCount];
        bitmap.getPixels( pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight() );

        for ( int y = 0, h = bitmap.getHeight(); y < h; y++ )
        {
            for ( int x = 0, w = bitmap.getWidth(); x < w; x++ )
            {
                int color = pixels[x + y * w]; // x + y * width
                redBucket += ( color >> 16 ) & 0xFF; // Color.red
                greenBucket += ( color >> 8 ) & 0xFF; // Color.green
                blueBucket += ( color & 0xFF ); // Color.blue

                if ( hasAlpha )
                {
                    alphaBucket += ( color >>> 24 ); // Color.alpha
                }
            }
        }

        // When the bitmap has no alpha, the result is fully opaque.
        return Color.argb
                (
                        ( hasAlpha ) ? ( int ) ( alphaBucket / pixelCount ) : 255,
                        ( int ) ( redBucket / pixelCount ),
                        ( int ) ( greenBucket / pixelCount ),
                        ( int ) ( blueBucket / pixelCount )
                );
    }

    /**
     * Get a contrast color based on the luminance of the color
     *
     * @param color the background color
     * @return black for light colors, white for dark ones
     */
    public static @ColorInt int getContrastColor( @ColorInt int color )
    {
        // Weighted luminance 0..255 using 299, 587 and 114 per mille. For example, pure yellow
        // gives (255*299+255*587)/1000 = 225, so the result is black.
        int luminance = ( Color.red( color ) * 299 + Color.green( color ) * 587 + Color.blue( color ) * 114 ) / 1000;
        return luminance >= 172 ? Color.BLACK : Color.WHITE;
    }
}
