package com.nornera.android.core.profile;

import java.util.List;

/**
 * Plain holder of request metadata. The factory writes the protected fields directly; any field
 * may stay null when its data was not gathered.
 */
public class RequestParams
{
  // Basic info

  protected String sessionId; // Session ID
  protected Long timestamp;
  protected Integer timezoneOffset;

  // App info

  protected String packageName; // Package name of the application
  protected String sdkVersion; // SDK version in string format
  protected Integer sdkVersionCode; // SDK version as an integer

  // Platform info

  protected String platform; // Platform name
  protected Integer platformVersionCode; // OS version code

  // Device info

  protected String deviceModel; // Device model
  protected String deviceManufacturer; // Device manufacturer
  protected String deviceDesignName; // Device industrial design name
  /**
   * Boxed so it can stay null until filled.
   */
  protected Float screenDensity; // Screen density

  protected String adOrDeviceId; // Device or Google Advertising Id

  // Device Ids

  protected String googleAdvertisingId;
  /**
   * Null until filled; the factory sets it false unless data collection is allowed.
   */
  protected Boolean adTrackingEnabled;
  protected String deviceId;

  // Application info

  protected String appKey;

  // Connection info

  protected List<String> simCountryIsos;
  protected List<String> networkCountryIsos;
  protected List<String> simCarrierNames;
  protected List<String> networkCarrierNames;
  /**
   * Stores NetworkInfo type as a decimal string; left null when no network is connected or
   * connecting.
   */
  protected String connectionType;
  /**
   * Set only for mobile connections; null for other types.
   */
  protected String connectionSubtype;

  // Feature configs

  protected String configFlags;

  public String getSessionId()
  {
    return sessionId;
  }

  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public Long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(Long timestamp)
  {
    this.timestamp = timestamp;
  }

  public Integer getTimezoneOffset()
  {
    return timezoneOffset;
  }

  public void setTimezoneOffset(Integer timezoneOffset)
  {
    this.timezoneOffset = timezoneOffset;
  }

  public String getPackageName()
  {
    return packageName;
  }

  public void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }

  public String getSdkVersion()
  {
    return sdkVersion;
  }

  public void setSdkVersion(String sdkVersion)
  {
    this.sdkVersion = sdkVersion;
  }

  public Integer getSdkVersionCode()
  {
    return sdkVersionCode;
  }

  public void setSdkVersionCode(Integer sdkVersionCode)
  {
    this.sdkVersionCode = sdkVersionCode;
  }

  public String getPlatform()
  {
    return platform;
  }

  public void setPlatform(String platform)
  {
    this.platform = platform;
  }

  public Integer getPlatformVersionCode()
  {
    return platformVersionCode;
  }

  public void setPlatformVersionCode(Integer platformVersionCode)
  {
    this.platformVersionCode = platformVersionCode;
  }

  public String getDeviceModel()
  {
    return deviceModel;
  }

  public void setDeviceModel(String deviceModel)
  {
    this.deviceModel = deviceModel;
  }

  public String getDeviceManufacturer()
  {
    return deviceManufacturer;
  }

  public void setDeviceManufacturer(String deviceManufacturer)
  {
    this.deviceManufacturer = deviceManufacturer;
  }

  public String getDeviceDesignName()
  {
    return deviceDesignName;
  }

  public void setDeviceDesignName(String deviceDesignName)
  {
    this.deviceDesignName = deviceDesignName;
  }

  public Float getScreenDensity()
  {
    return screenDensity;
  }

  public void setScreenDensity(Float screenDensity)
  {
    this.screenDensity = screenDensity;
  }

  public String getAdOrDeviceId()
  {
    return adOrDeviceId;
  }

  public void setAdOrDeviceId(String adOrDeviceId)
  {
    this.adOrDeviceId = adOrDeviceId;
  }

  public String getGoogleAdvertisingId()
  {
    return googleAdvertisingId;
  }

  public void setGoogleAdvertisingId(String googleAdvertisingId)
  {
    this.googleAdvertisingId = googleAdvertisingId;
  }

  public Boolean getAdTrackingEnabled()
  {
    return adTrackingEnabled;
  }

  public void setAdTrackingEnabled(Boolean adTrackingEnabled)
  {
    this.adTrackingEnabled = adTrackingEnabled;
  }

  public String getDeviceId()
  {
    return deviceId;
  }

  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }

  public String getAppKey()
  {
    return appKey;
  }

  public void setAppKey(String appKey)
  {
    this.appKey = appKey;
  }

  public List<String> getSimCountryIsos()
  {
    return simCountryIsos;
  }

  public void setSimCountryIsos(List<String> simCountryIsos)
  {
    this.simCountryIsos = simCountryIsos;
  }

  /**
   * Gets network country iso.
   */
  public List<String> getNetworkCountryIsos()
  {
    return networkCountryIsos;
  }

  /**
   * Sets network country iso.
   *
   * @param networkCountryIsos Value to set
   */
  public void setNetworkCountryIsos(List<String> networkCountryIsos)
  {
    this.networkCountryIsos = networkCountryIsos;
  }

  /**
   * Gets sim carrier name.
   */
  public List<String> getSimCarrierNames()
  {
    return simCarrierNames;
  }

  /**
   * Sets sim carrier name.
   *
   * @param simCarrierNames Value to set
   */
  public void setSimCarrierNames(List<String> simCarrierNames)
  {
    this.simCarrierNames = simCarrierNames;
  }

  /**
   * Gets network carrier name.
   */
  public List<String> getNetworkCarrierNames()
  {
    return networkCarrierNames;
  }

  /**
   * Sets network carrier name.
   *
   * @param networkCarrierNames Value to set
   */
  public void setNetworkCarrierNames(List<String> networkCarrierNames)
  {
    this.networkCarrierNames = networkCarrierNames;
  }

  /**
   * Gets connection type.
   */
  public String getConnectionType()
  {
    return connectionType;
  }

  /**
   * Sets connection type.
   *
   * @param connectionType Value to set
   */
  public void setConnectionType(String connectionType)
  {
    this.connectionType = connectionType;
  }

  /**
   * Gets connection subtype.
   */
  public String getConnectionSubtype()
  {
    return connectionSubtype;
  }

  /**
   * Sets connection subtype.
   *
   * @param connectionSubtype Value to set
   */
  public void setConnectionSubtype(String connectionSubtype)
  {
    this.connectionSubtype = connectionSubtype;
  }

  /**
   * Gets config flags.
   */
  public String getConfigFlags()
  {
    return configFlags;
  }

  /**
   * Sets config flags.
   *
   * @param configFlags Value to set
   */
  public void setConfigFlags(String configFlags)
  {
    this.configFlags = configFlags;
  }
}
