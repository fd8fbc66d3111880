package com.nornera.android.core.permissions;

import android.content.Context;

/**
 * Answers whether a permission is granted; StorageUtils.canWriteExternalStorage takes one from its
 * caller.
 */
public interface PermissionChecker {

  boolean hasPermission(Context context, String permission);
}
