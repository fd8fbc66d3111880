/*
 * Drives NorneRaActivity through Robolectric with an intent that carries a Factory and two boolean
 * extras. The factory builds a Screen delegate from those extras, and each hook appends to the
 * static calls list, which tearDown clears along with the log config. The tests check several
 * things: the delegate is created once and survives recreation; Back goes to the delegate first
 * and finishes the activity only when not consumed; a throwing delegate gets its own error and the
 * activity closes; nothing is shown when the SDK category is off.
 */
package com.nornera.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.core.util.FragmentFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaActivityTest {

    /**
     * Static because Screen and Factory instances are made by the activity and the framework, not
     * by the test, and need a shared place to record into.
     */
    static final List<String> calls = new ArrayList<>();

    /** The caller's screen: consumes Back while its arguments say so, throws when asked to. */
    public static class Screen extends ActivityDelegate {

        @Override
        public boolean handleBackPressed() {
            calls.add("back");
            if (getArguments().getBoolean("throw")) {
                throw new IllegalStateException("broken");
            }
            return getArguments().getBoolean("consume");
        }

        @Override
        public void reportError(String tag, Throwable error) {
            calls.add("error " + error.getMessage());
        }
    }

    /**
     * Its create is the only place that records "create". A single "create" after a recreate
     * therefore shows the restored fragment was not built again by the factory.
     */
    static class Factory implements FragmentFactory<Fragment> {

        @Override
        public Fragment create(Activity activity, Bundle args) {
            calls.add("create");
            Screen screen = new Screen();
            screen.setArguments(args);
            return screen;
        }
    }

    private static Intent intent(Bundle extras) {
        // putExtras merges the flags into the same extras as the factory. The shown fragment's
        // arguments then hold "consume", as the first test checks.
        return new Intent(RuntimeEnvironment.getApplication(), NorneRaActivity.class)
                .putExtra(NorneRaActivity.EXTRA_FACTORY, new Factory())
                .putExtras(extras);
    }

    private static Bundle extras(boolean consume, boolean fail) {
        Bundle b = new Bundle();
        b.putBoolean("consume", consume);
        b.putBoolean("throw", fail);
        return b;
    }

    @After
    public void tearDown() {
        calls.clear();
        CoreLogConfig.reset();
    }

    @Test
    public void showsDelegateFromFactoryKeepsItOnRecreateAndSendsBackToItFirst() {
        Intent intent = intent(extras(true, false))
                .putExtra(NorneRaActivity.EXTRA_THEME, android.R.style.Theme_Material);
        ActivityController<NorneRaActivity> controller =
                Robolectric.buildActivity(NorneRaActivity.class, intent).setup();
        NorneRaActivity activity = controller.get();
        // EXTRA_THEME decides the theme resource the activity reports.
        assertEquals(android.R.style.Theme_Material, activity.getThemeResId());
        Fragment shown = activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof Screen);
        assertTrue(shown.getArguments().getBoolean("consume"));

        // After recreate the framework restores the fragment, so calls still holds a single
        // "create" when Back is pressed.
        controller.recreate();
        activity = controller.get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof Screen);
        // consume is true, so the delegate takes Back and the activity stays open.
        activity.onBackPressed();
        assertEquals(List.of("create", "back"), calls);
        assertFalse(activity.isFinishing());

        NorneRaActivity other = Robolectric.buildActivity(NorneRaActivity.class,
                intent(extras(false, false))).setup().get();
        // With consume false, Back falls through to the activity, which finishes.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void errorGoesToDelegateAndFinishes() {
        NorneRaActivity activity = Robolectric.buildActivity(NorneRaActivity.class,
                intent(extras(true, true))).setup().get();
        activity.onBackPressed();
        // The exception thrown from handleBackPressed goes to the delegate's reportError, and then
        // the activity finishes.
        assertEquals(List.of("create", "back", "error broken"), calls);
        assertTrue(activity.isFinishing());

        // No factory: nothing to report to, but the activity still closes.
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), NorneRaActivity.class);
        assertTrue(Robolectric.buildActivity(NorneRaActivity.class, bare).setup().get()
                .isFinishing());
    }

    @Test
    public void showsNothingWhenSdkIsOff() {
        // With the SDK category off, no fragment is created, Back reaches no delegate, and the
        // activity still finishes.
        CoreLogConfig.Categories.SDK.disable();
        NorneRaActivity activity = Robolectric.buildActivity(NorneRaActivity.class,
                intent(extras(true, false))).setup().get();
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
        activity.onBackPressed();
        assertTrue(calls.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
