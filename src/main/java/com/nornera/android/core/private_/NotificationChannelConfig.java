/*
 * Holds the settings for one notification channel: an id, string resource ids for its name and
 * description, an importance level and an optional vibration flag. Instances are made only through
 * the nested Builder, and any field left unset there stays null or zero. NotificationChannelHelper
 * reads these values to register a platform channel. equals and hashCode cover all five fields, so
 * two configs built with the same values compare equal.
 */
package com.nornera.android.core.private_;

import android.support.annotation.IntDef;
import android.support.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationChannelConfig {

  /**
   * Holds one of the Importance constants; a Builder that never sets it leaves 0, which is
   * Importance.NONE.
   */
  @Importance
  private int importance;

  private final String channelId;
  /**
   * Android string resource ids, resolved to text only when the helper creates the channel.
   */
  @StringRes
  private final int nameRes;
  @StringRes
  private final int descriptionRes;
  /**
   * Boxed so null can mean unset; the helper treats null as vibration off.
   */
  private final Boolean vibrationEnabled;

  /**
   * Copies the builder's fields, so later builder changes do not affect this instance.
   */
  private NotificationChannelConfig(Builder builder) {
    channelId = builder.channelId;
    nameRes = builder.nameRes;
    descriptionRes = builder.descriptionRes;
    importance = builder.importance;
    vibrationEnabled = builder.vibrationEnabled;
  }

  public String getChannelId() {
    return channelId;
  }

  @StringRes
  public int getNameRes() {
    return nameRes;
  }

  @StringRes
  public int getDescriptionRes() {
    return descriptionRes;
  }

  public Boolean getVibrationEnabled() {
    return vibrationEnabled;
  }

  @Importance
  public int getImportance() {
    return importance;
  }

  /**
   * Setters return the builder for chaining; build() accepts any field left unset, which then
   * stays null or zero.
   */
  public static class Builder {

    private String channelId;
    @StringRes
    private int nameRes;
    @StringRes
    private int descriptionRes;
    @Importance
    private int importance;
    private Boolean vibrationEnabled;

    public Builder setChannelId(String channelId) {
      this.channelId = channelId;
      return this;
    }

    public Builder setNameRes(@StringRes int nameRes) {
      this.nameRes = nameRes;
      return this;
    }

    public Builder setDescriptionRes(@StringRes int descriptionRes) {
      this.descriptionRes = descriptionRes;
      return this;
    }

    public Builder setImportance(@Importance int importance) {
      this.importance = importance;
      return this;
    }

    public Builder setVibrationEnabled(Boolean vibrationEnabled) {
      this.vibrationEnabled = vibrationEnabled;
      return this;
    }

    public NotificationChannelConfig build() {
      return new NotificationChannelConfig(this);
    }

  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a base
    // instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NotificationChannelConfig that = (NotificationChannelConfig) o;

    if (nameRes != that.nameRes) {
      return false;
    }
    if (descriptionRes != that.descriptionRes) {
      return false;
    }
    if (importance != that.importance) {
      return false;
    }
    // Null-safe id comparison: two null ids count as equal.
    if (channelId != null ?
      !channelId.equals(that.channelId) :
      that.channelId != null) {
      return false;
    }
    return vibrationEnabled != null ?
      vibrationEnabled.equals(that.vibrationEnabled) :
      that.vibrationEnabled == null;
  }

  @Override
  public int hashCode() {
    // Combines the same five fields that equals compares, using a multiplier of 31, so equal
    // configs hash equally.
    int result = channelId != null ? channelId.hashCode() : 0;
    result = 31 * result + nameRes;
    result = 31 * result + descriptionRes;
    result = 31 * result + importance;
    result = 31 * result + (vibrationEnabled != null ? vibrationEnabled.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "NotificationChannelConfig{" +
      "id='" + channelId + '\'' +
      ", name=" + nameRes +
      ", description=" + descriptionRes +
      ", importance=" + importance +
      ", vibrationEnabled=" + vibrationEnabled +
      '}';
  }

  /**
   * Source-retained int constants; NotificationChannelHelper maps each value from 0 to 5 onto a
   * NotificationManager importance constant.
   */
  @IntDef({Importance.NONE, Importance.MIN, Importance.LOW, Importance.DEFAULT, Importance.HIGH,
    Importance.MAX})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Importance {

    int NONE = 0;
    int MIN = 1;
    int LOW = 2;
    int DEFAULT = 3;
    int HIGH = 4;
    int MAX = 5;

  }

}
