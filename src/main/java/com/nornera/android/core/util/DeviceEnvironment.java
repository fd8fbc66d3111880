/*
 * Classifies the running device as emulator, rooted or regular, using android.os.Build fields, the
 * build tags and the PATH environment variable. detect runs the emulator heuristics first and
 * falls back to the root checks only when none of them match. Each check reads system state again
 * on every call, and nothing is cached.
 */
package com.nornera.android.core.util;

import android.os.Build;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for environment detection.
 */
public class DeviceEnvironment
{

    private final static String NOX_MARKER = "nox";
    private final static String GENERIC_MARKER = "generic";
    private final static String GENYMOTION_MARKER = "Genymotion";

    /**
     * Source-retained, so the annotation only groups the String constants. The fields inside are
     * implicitly public static final, and they are the values detect returns.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface EnvironmentType
    {
        String ROOTED = "rooted";
        String EMULATOR = "emulator";
        String REGULAR = "regular";
    }

    /**
     * Detect the environment of the current device, according to what {@link EnvironmentType} it is:
     * - Emulator
     * - Rooted
     * - Regular device (default, if none of the above was detected)
     *
     * @return The environment type
     */
    static String detect()
    {
        String environmentValue;

        // Order decides the answer when both conditions hold: an emulator that also has test-keys
        // or an su binary still returns EMULATOR.
        if ( isEmulator() )
        {
            environmentValue = EnvironmentType.EMULATOR;
        }
        else if ( isRooted() )
        {
            environmentValue = EnvironmentType.ROOTED;
        }
        else
        {
            environmentValue = EnvironmentType.REGULAR;
        }

        return environmentValue;
    }

    /**
     * Detect known emulators.
     */
    private static final List< String > EMULATOR_MODELS = Arrays.asList( "google_sdk", "droid4x", "emulator",
                                                                         "android sdk built for x86" );
    private static final List< String > EMULATOR_HARDWARE = Arrays.asList( "goldfish", "vbox86", NOX_MARKER );
    private static final List< String > EMULATOR_PRODUCTS = Arrays.asList( "sdk",
                                                                           "google_sdk",
                                                                           "sdk_x86",
                                                                           "vbox86p",
                                                                           NOX_MARKER );

    /**
     * The heuristics are ORed without short-circuit, so every present Build field is examined, and
     * a null field just skips its check. MODEL, HARDWARE and PRODUCT must equal a list entry after
     * lowercasing. BOARD and BOOTLOADER only need to contain "nox". FINGERPRINT, MANUFACTURER,
     * BRAND and DEVICE are compared case-sensitively. For example, MODEL "Android SDK built for
     * x86" lowercases to a list entry and yields true.
     */
    private static boolean isEmulator()
    {
        final Locale locale = Locale.getDefault();
        boolean result = false;

        if ( Build.FINGERPRINT != null )
        {
            result = Build.FINGERPRINT.startsWith( GENERIC_MARKER );
        }

        if ( Build.MODEL != null )
        {
            result |= EMULATOR_MODELS.contains( Build.MODEL.toLowerCase( locale ) );
        }

        if ( Build.MANUFACTURER != null )
        {
            result |= Build.MANUFACTURER.contains( GENYMOTION_MARKER );
        }

        if ( Build.HARDWARE != null )
        {
            result |= EMULATOR_HARDWARE.contains( Build.HARDWARE.toLowerCase( locale ) );
        }

        if ( Build.PRODUCT != null )
        {
            result |= EMULATOR_PRODUCTS.contains( Build.PRODUCT.toLowerCase( locale ) );
        }

        if ( Build.BOARD != null )
        {
            result |= Build.BOARD.toLowerCase( locale ).contains( NOX_MARKER );
        }

        if ( Build.BOOTLOADER != null )
        {
            result |= Build.BOOTLOADER.toLowerCase( locale ).contains( NOX_MARKER );
        }

        // Both must start with "generic": BRAND "generic" with DEVICE "flo" does not count.
        if ( Build.BRAND != null && Build.DEVICE != null )
        {
            result |= Build.BRAND.startsWith( GENERIC_MARKER ) &&
                      Build.DEVICE.startsWith( GENERIC_MARKER );
        }

        return result;
    }

    /**
     * Detect root environment.
     */
    private static boolean isRooted()
    {
        return hasTestKeys() || hasSuBinary();
    }

    /**
     * Build.TAGS can hold several comma-separated tags, so a substring check finds test-keys
     * anywhere in it.
     */
    private static boolean hasTestKeys()
    {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains( "test-keys" );
    }

    private static boolean hasSuBinary()
    {
        String pathEnvVariable = System.getenv( "PATH" );

        if ( pathEnvVariable != null )
        {
            // Only the file's existence is tested, not whether it is executable. An empty PATH
            // segment gives new File("", "su"), which resolves to "/su".
            for ( String path : pathEnvVariable.split( ":" ) )
            {
                File su = new File( path, "su" );

                if ( su.exists() )
                {
                    return true;
                }
            }
        }

        return false;
    }
}
