package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the methods that expose the Sdk Api to the developers.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ApiAccess {

}
