/*
 * Builds ACTION_VIEW intents and this app's launcher intent for a given context. Each builder adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires for starting
 * an activity from such a context. The video and image builders also derive an explicit MIME type
 * from the URL's file extension through resolveMimeType.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Utilities class for working with intents
 */
public final class IntentUtils
{
    private static final String VIDEO_MIME_TYPE = "video/*";
    private static final String IMAGE_MIME_TYPE = "image/*";
    private static final String WILDCARD = "*";

    private IntentUtils() {}

    public static Intent createLaunchIntent( Context context )
    {
        PackageManager pm = context.getPackageManager();
        // The launcher intent is looked up for this app's own package name.
        Intent launchIntent = pm.getLaunchIntentForPackage( context.getPackageName() );

        if ( !( context instanceof Activity ) )
        {
            launchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }

        return launchIntent;
    }

    public static @NonNull Intent createViewIntent( Context context, String url )
    {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );

        if ( !( context instanceof Activity ) )
        {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }

        return intent;
    }

    public static @NonNull Intent createVideoViewIntent( Context context, String url )
    {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        String mimeType = resolveMimeType( VIDEO_MIME_TYPE, MimeTypeMap.getFileExtensionFromUrl( url ) );

        intent.setDataAndType( Uri.parse( url ), mimeType );

        if ( !( context instanceof Activity ) )
        {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }

        return intent;
    }

    public static @NonNull Intent createImageViewIntent( Context context, Uri resourceUri )
    {
        Intent intent = new Intent( Intent.ACTION_VIEW );

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl( resourceUri.toString() );
        String mimeType = resolveMimeType( IMAGE_MIME_TYPE, fileExtension );
        intent.setDataAndType( resourceUri, mimeType );

        if ( !( context instanceof Activity ) )
        {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }

        return intent;
    }

    private static String resolveMimeType( @NonNull String mimeTypeMask, @Nullable String ext )
    {
        if ( TextUtils.isEmpty( ext ) )
        {
            return mimeTypeMask;
        }

        String mimeType = mimeTypeMask.replace( WILDCARD, ext );
        return mimeType.toLowerCase( Locale.US );
    }

}
