package com.nornera.android.core.private_;

/**
 * Model holding the app id that AppConfigJson reads and writes as "app_id".
 */
public class AppConfig {

    String appId;
}
