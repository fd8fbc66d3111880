/*
 * Checks NotificationChannelHelper against Robolectric's NotificationManager.
 * createNotificationChannel builds a channel from a NotificationChannelConfig, resolving its name
 * and description resources and mapping importance and vibration, and returns the id.
 * getOrCreateNotificationChannel returns an existing id untouched and otherwise creates the
 * config's channel.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelHelperTest {

  @Test
  public void createsChannelFromConfigAndGetOrCreateKeepsAnExistingOne() {
    Context context = RuntimeEnvironment.getApplication();
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    // The caller's own string resources name the channel; framework strings stand in for them.
    NotificationChannelConfig updates = new NotificationChannelConfig.Builder()
        .setChannelId("updates")
        .setNameRes(android.R.string.ok)
        .setDescriptionRes(android.R.string.cancel)
        .setImportance(NotificationChannelConfig.Importance.HIGH)
        .setVibrationEnabled(true)
        .build();
    assertEquals("updates", NotificationChannelHelper.createNotificationChannel(context, updates));
    NotificationChannel channel = manager.getNotificationChannel("updates");
    assertEquals(context.getString(android.R.string.ok), channel.getName());
    assertEquals(context.getString(android.R.string.cancel), channel.getDescription());
    // Importance.HIGH in the config maps to the platform's IMPORTANCE_HIGH.
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    assertTrue(channel.shouldVibrate());

    NotificationChannelConfig news = new NotificationChannelConfig.Builder()
        .setChannelId("news")
        .setNameRes(android.R.string.yes)
        .setDescriptionRes(android.R.string.no)
        .setImportance(NotificationChannelConfig.Importance.LOW)
        .build();
    // An existing id is returned as it is, and the config is not applied.
    assertEquals("updates",
        NotificationChannelHelper.getOrCreateNotificationChannel(context, "updates", news));
    // The news config was not used, so no channel with its id exists yet.
    assertNull(manager.getNotificationChannel("news"));
    // An unknown id makes the config's channel; unset vibration means none.
    assertEquals("news",
        NotificationChannelHelper.getOrCreateNotificationChannel(context, "gone", news));
    assertEquals(NotificationManager.IMPORTANCE_LOW,
        manager.getNotificationChannel("news").getImportance());
    assertFalse(manager.getNotificationChannel("news").shouldVibrate());
  }
}
