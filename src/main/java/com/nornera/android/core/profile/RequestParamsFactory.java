package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ConnectivityChecker;
import com.nornera.android.core.private_.PrivacyStatus;
import com.nornera.android.core.private_.TimeSource;
import com.nornera.android.core.util.DisplayInfo;
import com.nornera.android.core.util.Validator;

import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

/**
 * Builds a RequestParams subclass and fills it with session, app, device and network data; builder
 * fields are copied as given.
 */
public class RequestParamsFactory<T extends RequestParams>
{
  private static final String TAG = Logger.getTag(RequestParamsFactory.class);

  private Class<T> profileClass;
  private String appKey;
  private TimeSource timeSource;
  private DisplayInfo displayInfo;
  private PrivacyStatus privacyStatus;

  public RequestParamsFactory(Builder<T> builder)
  {
    this.profileClass = builder.profileClass;
    this.appKey = builder.appKey;
    this.timeSource = builder.session;
    this.displayInfo = builder.displayInfo;
    this.privacyStatus = builder.featureConfig;
  }

  /**
   * Create and fill all the info available at the profileClass passed on the constructor
   *
   * @return RequestParams instance
   */
  public T create(Context context)
  {
    try
    {
      T profile = profileClass.getConstructor().newInstance();
      fillAll(profile, context);
      return profile;
    }
    catch(NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e)
    {
      return null;
    }
  }

  /**
   * Fill all the info available in the profileClass
   *
   * @param context Context
   */
  private void fillAll(T requestParams, Context context)
  {
    // Session
    fillSession(requestParams);
    fillTimestamp(requestParams);
    fillTimezone(requestParams);

    // App
    fillPackageName(requestParams, context);
    fillSdkVersion(requestParams);

    // Platform
    fillPlatform(requestParams);

    // Device
    fillDevice(requestParams);

    // Advertising and identifiers
    fillAdvertising(requestParams, context);

    // Config flags
    fillConfigFlags(requestParams);

    // Personal information
    if(privacyStatus.isDataCollectionAllowed())
    {
      fillSimInfo(requestParams, context);
      fillNetworkInfo(requestParams, context);
    }
  }

  /**
   * Fill unique identifier for the session ID
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillSession(T requestParams)
  {
    // sessionId is the process's session id, a random UUID made once per process.
    requestParams.sessionId = CoreLogConfig.SESSION_ID;
  }

  /**
   * Fill timestamp info
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillTimestamp(T requestParams)
  {
    requestParams.timestamp = timeSource.getCurrentTime();
  }

  /**
   * Fill timezone info
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillTimezone(T requestParams)
  {
    // timezoneOffset is the time source's zone offset from UTC in milliseconds, daylight saving
    // included.
    requestParams.timezoneOffset = TimeZone.getTimeZone(timeSource.getTimeZoneId()).getOffset(timeSource.getCurrentTime());
  }

  /**
   * Fill package name info
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillPackageName(T requestParams, Context context)
  {
    requestParams.packageName = context.getPackageName();
  }

  /**
   * Fill SDK version info
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillSdkVersion(T requestParams)
  {
    // The version string and code move together: "4.6.1" maps to 40601.
    requestParams.sdkVersion = "4.6.1";
    requestParams.sdkVersionCode = 40601;
  }

  /**
   * Fill platform info
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillPlatform(T requestParams)
  {
    requestParams.platform = "android";
    requestParams.platformVersionCode = Device.ANDROID_VERSION_CODE;
  }

  /**
   * Fill all device information available
   *
   * @param requestParams Instance of a RequestParams
   */
  private void fillDevice(T requestParams)
  {
    requestParams.deviceModel = Device.MODEL;
    requestParams.deviceManufacturer = Device.MANUFACTURER;
    requestParams.deviceDesignName = Device.INDUSTRIAL_DESIGN_NAME;
    requestParams.screenDensity = displayInfo.getDensity();
  }

  private void fillAdvertising(T requestParams, Context context)
  {
    // Advertising ids are set only when data collection is allowed; otherwise they stay null.
    if(privacyStatus.isDataCollectionAllowed())
    {
      requestParams.googleAdvertisingId = Device.getGoogleAdvertisingId(context);
      requestParams.adOrDeviceId = Device.getAdOrDeviceId(context);
    }

    // Device ID
    requestParams.deviceId = Device.getDeviceId(context);

    // App Key
    requestParams.appKey = appKey;

    // Reported false whenever data collection is not allowed, whatever the device setting.
    requestParams.adTrackingEnabled = Device.isAdTrackingEnabled(context) && privacyStatus.isDataCollectionAllowed();
  }

  /**
   * Fill SIM card Info
   *
   * @param requestParams Instance of a RequestParams
   * @param context Context in use
   */

  @SuppressWarnings("MissingPermission")
  private void fillSimInfo(T requestParams, Context context)
  {
    // The telephony calls need permissions the app may not hold; the warning is suppressed, not
    // checked.
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    requestParams.simCountryIsos = Device.getSimCountryIso(telephonyManager);
    requestParams.networkCountryIsos = Device.getNetworkCountryIso(telephonyManager);
    requestParams.simCarrierNames = Device.getSimCarrierName(telephonyManager);
    requestParams.networkCarrierNames = Device.getNetworkCarrierName(telephonyManager);
  }

  @SuppressWarnings("MissingPermission")
  private void fillNetworkInfo(T requestParams, Context context)
  {
    NetworkInfo networkInfo = ConnectivityChecker.getActiveNetworkInfo(context);
    if(networkInfo != null && networkInfo.isConnectedOrConnecting())
    {
      requestParams.connectionType = String.valueOf(networkInfo.getType());
      // Subtype is meaningful only for mobile networks, so other types leave it null.
      if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
      {
        requestParams.connectionSubtype = String.valueOf(networkInfo.getSubtype());
      }
    }
  }

  private void fillConfigFlags(T requestParams)
  {
    requestParams.configFlags = privacyStatus.getStatus();
  }

  public T load(Context context)
  {
    // Must not run on the main thread because filling reads device and advertising data.
    Validator.notMainThread("Get UserRequestParams");
    return create(context);
  }

  public static class Builder<T extends RequestParams>
  {
    public Class<T> profileClass;
    public String appKey;
    public TimeSource session;
    public DisplayInfo displayInfo;
    public PrivacyStatus featureConfig;

    public Builder<T> setProfileClass(Class<T> profileClass)
    {
      this.profileClass = profileClass;
      return this;
    }

    public Builder<T> setAppKey(String appKey)
    {
      this.appKey = appKey;
      return this;
    }

    public Builder<T> setSession(TimeSource session)
    {
      this.session = session;
      return this;
    }

    public Builder<T> setDisplayInfo(DisplayInfo displayInfo)
    {
      this.displayInfo = displayInfo;
      return this;
    }

    public Builder<T> setFeatureConfig(PrivacyStatus featureConfig)
    {
      this.featureConfig = featureConfig;
      return this;
    }

    /**
     * Returns a raw type, so callers get an unchecked conversion to RequestParamsFactory<T>.
     */
    public RequestParamsFactory build()
    {
      return new RequestParamsFactory<>(this);
    }
  }
}
