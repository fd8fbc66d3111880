/*
 * Registers a notification channel with the system from a NotificationChannelConfig and returns
 * the channel id to post notifications with. Work is done only when
 * Validator.isAboveOrEqualsAndroid26 passes and a NotificationManager is available; otherwise
 * nothing is created and the config's id is returned. A caller-supplied id that already names a
 * channel is reused instead.
 */
package com.nornera.android.core.private_;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

public class NotificationChannelHelper {

  private static final String LOG_TAG = Logger.getTag(NotificationChannelHelper.class);

  /**
   * Passes a null id, so the existing-channel check is skipped and the config's channel is always
   * submitted to the system.
   */
  public static String createNotificationChannel(Context context, NotificationChannelConfig config) {
    return getOrCreateNotificationChannel(context, null, config);
  }

  public static String getOrCreateNotificationChannel(Context context, @Nullable String channelId,
                                                      NotificationChannelConfig config) {

    if (Validator.isAboveOrEqualsAndroid26()) {

      NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {

        // Returns the caller's id, not the config's, when that channel exists; for example, id "a"
        // with a config for "b" returns "a" and creates nothing.
        if (channelId != null && notificationManager.getNotificationChannel(channelId) != null) {
          return channelId;
        }

        Resources resources = context.getResources();

        NotificationChannel channel =
          new NotificationChannel(config.getChannelId(), resources.getString(config.getNameRes()),
            toPlatformImportance(config.getImportance()));
        channel.setDescription(resources.getString(config.getDescriptionRes()));
        // A null vibration setting means vibration off.
        channel.enableVibration(config.getVibrationEnabled() != null ? config
          .getVibrationEnabled() : false);
        notificationManager.createNotificationChannel(channel);
        return config.getChannelId();
      }
    }

    // Returns the same id whether or not a channel was created, so callers can post with it
    // unconditionally.
    return config.getChannelId();
  }

  /**
   * Any value outside 0 to 5 falls through the switch to IMPORTANCE_DEFAULT.
   */
  @RequiresApi(api = Build.VERSION_CODES.N)
  private static int toPlatformImportance(@NotificationChannelConfig.Importance int importance) {
    switch (importance) {
      case NotificationChannelConfig.Importance.NONE:
        return NotificationManager.IMPORTANCE_NONE;
      case NotificationChannelConfig.Importance.MIN:
        return NotificationManager.IMPORTANCE_MIN;
      case NotificationChannelConfig.Importance.LOW:
        return NotificationManager.IMPORTANCE_LOW;
      case NotificationChannelConfig.Importance.DEFAULT:
        return NotificationManager.IMPORTANCE_DEFAULT;
      case NotificationChannelConfig.Importance.HIGH:
        return NotificationManager.IMPORTANCE_HIGH;
      case NotificationChannelConfig.Importance.MAX:
        return NotificationManager.IMPORTANCE_MAX;
    }
    return NotificationManager.IMPORTANCE_DEFAULT;
  }

}
