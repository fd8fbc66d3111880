/*
 * Tests IntentUtils intent builders, ObjectRegistry lookups, ReflectionUtils availability checks
 * and field listing, and DeviceEnvironment detection under Robolectric. Started intents are read
 * back from the shadow Application or Activity. ObjectRegistry and the reflection caches are
 * static, so tearDown clears them after each test.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.nornera.android.core.NorneRaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentsRegistryEnvironmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clearing the static registry and caches keeps entries and cached lookups from one test
        // out of the next.
        ObjectRegistry.clear();
        ReflectionUtils.clearCaches();
    }

    @Test
    public void launchIntentStartsTheLauncherActivityAsNewTaskFromTheApplication() throws Exception {
        ComponentName launcher = new ComponentName(app, NorneRaActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Robolectric's package manager has no launcher activity until this MAIN/LAUNCHER filter
        // is registered for it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        app.startActivity(IntentUtils.createLaunchIntent(app));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // The intent is started from the Application, not an Activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void viewIntentsCarryUriAndResolvedMimeTypeAndNewTaskOnlyOutsideAnActivity() {
        app.startActivity(IntentUtils.createViewIntent(app, "https://example.com/page"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/page"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.startActivity(IntentUtils.createVideoViewIntent(app, "https://example.com/clip.mp4"));
        assertEquals("video/mp4", shadowOf(app).getNextStartedActivity().getType());
        assertEquals("video/*", IntentUtils.createVideoViewIntent(app, "https://example.com/clip").getType());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The upper-case ".PNG" extension still yields "image/png", so the extension is matched
        // without regard to case.
        Intent image = IntentUtils.createImageViewIntent(activity, Uri.parse("file:///sdcard/a.PNG"));
        activity.startActivity(image);
        Intent startedImage = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/png", startedImage.getType());
        // Started from an Activity, the intent carries no NEW_TASK flag.
        assertEquals(0, startedImage.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void registryHandsBackRegisteredFactoriesByClassAndName() {
        Factories.ContextFactory<String> factory = new Factories.ContextFactory<String>() {
            @Override
            public String create(Context context) {
                return context.getPackageName();
            }
        };
        // The factory is stored under its interface class, and get and getByName both look it up
        // by that key.
        ObjectRegistry.put(Factories.ContextFactory.class, factory);

        Factories.ContextFactory<String> found = ObjectRegistry.get(Factories.ContextFactory.class);
        assertEquals(app.getPackageName(), found.create(app));
        // getByName takes the canonical class name as a string and returns the same instance.
        assertSame(factory, ObjectRegistry.getByName(Factories.ContextFactory.class.getCanonicalName()));
        // Anonymous classes have no canonical name, so they never match a registered entry.
        assertNull(ObjectRegistry.get(factory.getClass()));

        // After remove, a lookup by the same class yields null.
        ObjectRegistry.remove(Factories.ContextFactory.class);
        assertNull(ObjectRegistry.get(Factories.ContextFactory.class));
    }

    /**
     * Private members in a base class: the field checks getAllFields' inheritance walk, and the
     * method checks that private methods are not reported as available.
     */
    static class Base {
        private int hidden;

        private void secret() {
        }
    }

    static class Child extends Base {
        private String own;
    }

    @Test
    public void reflectionFindsClassesPublicMethodsAndInheritedFields() throws Exception {
        assertTrue(ReflectionUtils.isClassAvailable("java.lang.String"));
        assertFalse(ReflectionUtils.isClassAvailable("com.example.Missing"));
        // A blank name is reported as unavailable.
        assertFalse(ReflectionUtils.isClassAvailable(" "));
        // A failed lookup is cached as false rather than left absent.
        assertFalse(ReflectionUtils.classCache.get("com.example.Missing"));
        assertTrue(ReflectionUtils.isMethodAvailable("java.lang.String", "charAt", int.class));
        // Parameter types must match exactly: charAt(long) does not resolve to charAt(int).
        assertFalse(ReflectionUtils.isMethodAvailable("java.lang.String", "charAt", long.class));
        assertFalse(ReflectionUtils.isMethodAvailable(Base.class.getName(), "secret"));

        // This is the ReflectionUtils in the private_ package, not the one in this package.
        Field[] fields = com.nornera.android.core.private_.ReflectionUtils.getAllFields(Child.class);
        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            names.add(field.getName());
        }
        // The subclass's own fields are listed before the fields it inherits.
        assertTrue(names.indexOf("own") < names.indexOf("hidden"));
        Child child = new Child();
        // setInt succeeds on the private inherited field, and writing through it changes the Base
        // part of the Child.
        fields[names.indexOf("hidden")].setInt(child, 7);
        assertEquals(7, ((Base) child).hidden);
    }

    @Test
    public void environmentPrefersEmulatorOverRootedSigns() {
        ShadowBuild.setTags("test-keys");
        // "test-keys" tags alone are read as ROOTED.
        assertEquals(DeviceEnvironment.EnvironmentType.ROOTED, DeviceEnvironment.detect());

        ShadowBuild.setFingerprint("generic/sdk/generic:15");
        // With "test-keys" still set, a generic SDK fingerprint makes the result EMULATOR, so the
        // emulator check takes priority.
        assertEquals(DeviceEnvironment.EnvironmentType.EMULATOR, DeviceEnvironment.detect());
    }
}
