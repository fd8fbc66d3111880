package com.nornera.android.core.profile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nornera.android.core.util.PlayServicesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device facts and identifiers read by RequestParamsFactory. The id and telephony methods may
 * block, so they run off the main thread.
 */
public final class Device
{
  public static final int ANDROID_VERSION_CODE = Build.VERSION.SDK_INT;
  public static final String MODEL = Build.MODEL;
  public static final String MANUFACTURER = Build.MANUFACTURER;
  public static final String INDUSTRIAL_DESIGN_NAME = Build.DEVICE;

  private Device()
  {
  }

  /**
   * Null when Play services or its advertising id can't be read.
   */
  public static String getGoogleAdvertisingId(Context context)
  {
    return PlayServicesUtils.getAdvertisingId(context);
  }

  /**
   * The advertising id, else the device id.
   */
  public static String getAdOrDeviceId(Context context)
  {
    String adId = getGoogleAdvertisingId(context);
    return adId != null ? adId : getDeviceId(context);
  }

  public static String getDeviceId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static boolean isAdTrackingEnabled(Context context)
  {
    return !PlayServicesUtils.isLimitAdTrackingEnabled(context);
  }

  /**
   * The telephony lists hold the default SIM's value, or nothing when it is unknown.
   */
  public static List<String> getSimCountryIso(TelephonyManager telephonyManager)
  {
    return listOf(telephonyManager == null ? null : telephonyManager.getSimCountryIso());
  }

  public static List<String> getNetworkCountryIso(TelephonyManager telephonyManager)
  {
    return listOf(telephonyManager == null ? null : telephonyManager.getNetworkCountryIso());
  }

  public static List<String> getSimCarrierName(TelephonyManager telephonyManager)
  {
    return listOf(telephonyManager == null ? null : telephonyManager.getSimOperatorName());
  }

  public static List<String> getNetworkCarrierName(TelephonyManager telephonyManager)
  {
    return listOf(telephonyManager == null ? null : telephonyManager.getNetworkOperatorName());
  }

  private static List<String> listOf(String value)
  {
    List<String> values = new ArrayList<>();
    if(value != null && !value.isEmpty())
    {
      values.add(value);
    }
    return values;
  }
}
