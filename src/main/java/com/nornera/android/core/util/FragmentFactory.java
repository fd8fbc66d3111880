/*
 * Creates a Fragment of type T for an activity from an argument Bundle; implementations must be
 * Serializable.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

public interface FragmentFactory< T extends Fragment > extends Serializable
{

    T create( Activity activity, Bundle args );
}
