package com.nornera.android.core.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.ValueHolder;

import java.lang.reflect.Constructor;

/**
 * This class can be used to get the WebView desired user-agent string. Some api levels do not have
 * the user agent getter to {@link WebSettings} class. This class uses this getter or a reflection
 * approach as backup.
 */
public final class UserAgentProvider
{
    /**
     * The value is computed once per process and shared. The synchronized getter makes concurrent
     * first calls wait for it.
     */
    private static String cachedUserAgent;

    private UserAgentProvider() { }

    public static synchronized String getUserAgent( final Context context )
    {
        if ( cachedUserAgent == null ) {
            // WebSettings.getDefaultUserAgent is available from API 17 onward.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                cachedUserAgent = DefaultUserAgentHolder.getDefaultUserAgent( context );
            } else {
                try {
                    // Older APIs have no static getter, so the hidden constructor is called
                    // through reflection.
                    Constructor<WebSettings> constructor =
                            WebSettings.class.getDeclaredConstructor( Context.class,
                                                                      WebView.class );
                    constructor.setAccessible( true );
                    try {
                        WebSettings settings = constructor.newInstance( context, null );
                        cachedUserAgent = settings.getUserAgentString();
                    } finally {
                        // Accessibility is restored whether or not construction succeeds.
                        constructor.setAccessible( false );
                    }
                } catch ( Exception e ) {
                    // Fall back to a WebView created on the main thread and wait for it
                    final ValueHolder<Boolean> holder = new ValueHolder<>( true );
                    // The fallback WebView is created on the main executor, and this thread blocks
                    // until it is done. Started with start(), the step runs inline when this already
                    // is the main thread, which could not run a posted step while it waits.
                    Task.builder()
                        .setDefaultExecutor( ThreadPools.getMainExecutor() )
                        .addStep(new RunnableBlock()
                        {
                            @Override
                            public void run()
                            {
                                // The waiter is released even when the WebView cannot be created.
                                try {
                                    cachedUserAgent = new WebView( context ).getSettings().getUserAgentString();
                                } finally {
                                    synchronized ( holder ) {
                                        holder.setValue( false );
                                        holder.notifyAll();
                                    }
                                }
                            }
                        } ).buildAndStart();

                    // The loop guards against spurious wakeups. Interrupts are ignored, so waiting
                    // continues until the value is set.
                    synchronized ( holder ) {
                        while ( holder.getValue() ) {
                            try {
                                holder.wait();
                            } catch ( InterruptedException ignored ) { }
                        }
                    }
                }
            }
        }
        return cachedUserAgent;
    }

    @TargetApi( value = Build.VERSION_CODES.JELLY_BEAN_MR1 )
    @VisibleForTesting
    public static class DefaultUserAgentHolder
    {
        @VisibleForTesting
        public static String sharedUserAgent;

        static String getDefaultUserAgent( Context context )
        {
            // The public field lets tests preset the user agent, which skips the WebSettings call.
            if ( sharedUserAgent == null ) {
                sharedUserAgent = WebSettings.getDefaultUserAgent( context );
            }
            return sharedUserAgent;
        }
    }
}
