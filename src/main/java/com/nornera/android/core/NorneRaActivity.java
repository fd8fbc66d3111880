/*
 * Hosts a fragment-based screen whose content comes from a serialized factory passed in the launch
 * intent. On create it applies an optional theme and then reuses or adds the delegate fragment.
 * Back presses go to that delegate first. Any failure is reported through the delegate and closes
 * the activity.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentFactory;

public class NorneRaActivity extends Activity {

    public static final String EXTRA_THEME = "LGCINJ98GOLCS71L5S9W";

    public static final String EXTRA_FACTORY = "Y2Y500DEYHIFAYWWFDWC";

    private static final String TAG = Logger.getTag(NorneRaActivity.class);

    private ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (CoreLogConfig.Categories.SDK.isEnabled()) {
                // Zero means no theme extra was supplied, so the activity keeps its default theme.
                int resId = getIntent().getIntExtra(EXTRA_THEME, 0);
                if (resId != 0) {
                    setTheme(resId);
                }
                // After a configuration change the fragment manager already holds the delegate
                // under this tag, so it is reused instead of being created again.
                delegate = (ActivityDelegate) getFragmentManager().findFragmentByTag(TAG);
                if (delegate == null) {
                    FragmentFactory factory = (FragmentFactory) getIntent()
                            .getSerializableExtra(EXTRA_FACTORY);
                    // The factory receives all intent extras, so any arguments for the delegate
                    // travel in the same intent.
                    delegate = (ActivityDelegate) factory.create(this, getIntent().getExtras());
                    getFragmentManager().beginTransaction().add(android.R.id.content, delegate, TAG)
                            .commit();
                }
            }
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            boolean handled = false;
            if (delegate != null) {
                handled = delegate.handleBackPressed();
            }
            // The default back behaviour runs only when there is no delegate or the delegate did
            // not consume the event.
            if (!handled) {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            handleError(e);
        }
    }

    /**
     * The error is reported only if a delegate exists, but the activity always finishes.
     */
    private void handleError(Throwable e) {
        if (delegate != null) {
            delegate.reportError(TAG, e);
        }
        finish();
    }

}
