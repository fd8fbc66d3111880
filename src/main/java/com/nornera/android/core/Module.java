/*
 * A dependency-aware module with two phases. initialize gathers the module and its transitive
 * dependencies in dependency-first order. It runs onInitialize synchronously for each one, then
 * runs onStart for each on a background pool, followed by onFinished. Per-module atomic flags
 * record the enabled, initialized and started states. Any throwable in a phase disables that
 * module and calls onError rather than propagating.
 */
package com.nornera.android.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RunnableBlock;
import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Module<T> {

    private static final String TAG = Logger.getTag(Module.class);

    private String name;

    @VisibleForTesting
    public List<Module<T>> dependencies;

    /**
     * The enabled flag starts true. The other two flags start false, and both must be set before
     * the module counts as completed.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);

    private AtomicBoolean initialized = new AtomicBoolean(false);

    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Separate locks let one thread start a module while another initializes it. Two threads still
     * cannot run the same phase at once.
     */
    private final Object initLock = new Object();

    private final Object startLock = new Object();

    @SafeVarargs
    public Module(String name, Module<T>... dependencies) {
        this.name = name;
        // Arrays.asList gives a fixed-size list, so dependencies can be replaced but not added to.
        this.dependencies = Arrays.asList(dependencies);
    }

    public boolean isEnabled() {
        // Below the minimum SDK level the module always reports disabled, whatever its flag says.
        if (!Validator.isValidSDKVersion()) {
            DevLogger.w(String.format(Locale.US,
                    "This device SDK version is below the minimum required version. " +
                            "Minimum: %s, Current %s",
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH,
                    Build.VERSION.SDK_INT));
            return false;
        }
        return enabled.get();
    }

    /**
     * Returns whether this call turned the module off. It is false if the module was already
     * disabled or the SDK level is too low.
     */
    public boolean disableIfEnabled() {
        if (isEnabled()) {
            disable();
            return true;
        }
        return false;
    }

    /**
     * Clears the completion flags but not the enabled flag.
     */
    public void clearState() {
        initialized.set(false);
        started.set(false);
    }

    public void markCompleted() {
        initialized.set(true);
        started.set(true);
    }

    public boolean isCompleted() {
        return initialized.get() && started.get();
    }

    private void markInitialized() {
        initialized.set(true);
    }

    private boolean isInitialized() {
        return initialized.get();
    }

    private void markStarted() {
        started.set(true);
    }

    private boolean isStarted() {
        return started.get();
    }

    public void disable() {
        enabled.set(false);
    }

    public void enable() {
        enabled.set(true);
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Completed, disabled or unavailable modules are skipped by initialize and left out of
     * dependency collection.
     */
    private boolean shouldInitialize() {
        return !isCompleted() && isEnabled() && isAvailable();
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * onPrepare and onPrepared run on the caller's thread around the synchronous init phase. The
     * start phase and onFinished run later on the background pool, so onFinished does not run
     * before this method returns.
     */
    public void initialize(final Context context, final T config) {
        try {
            if (shouldInitialize()) {
                onPrepare();
                // The returned set is ordered leaves first and ends with this module, so each
                // dependency is initialized before the modules that depend on it.
                final LinkedHashSet<Module<T>> dependencies = collectDependencies();
                for (Module<T> dependency : dependencies) {
                    dependency.runInitialization(context, config);
                }
                onPrepared();
                // The same ordered set is captured by the background block, so start runs in the
                // same dependency-first order.
                Task.builder()
                        .setDefaultExecutor(ThreadPools.getBackgroundPool())
                        .addStep(new RunnableBlock() {
                            @Override
                            public void run() {
                                for (Module<T> dependency : dependencies) {
                                    dependency.runStart(context, config);
                                }
                                onFinished();
                            }
                        })
                        .buildAndRun();
            }
        } catch (Throwable e) {
            // Failures in the hooks or in task scheduling disable this module itself. Failures
            // inside runInitialization or runStart are caught there and disable only that
            // dependency.
            disable();
            onError(e);
        }
    }

    /**
     * Flags are checked and set inside the lock, so concurrent callers run onInitialize at most
     * once. If onInitialize throws, the module stays uninitialized and is disabled.
     */
    private void runInitialization(Context context, T config) {
        synchronized (initLock) {
            try {
                if (isEnabled() && !isInitialized()) {
                    onInitialize(context, config);
                    markInitialized();
                }
            } catch (Throwable e) {
                disable();
                onError(e);
            }
        }
    }

    /**
     * Works like runInitialization but for the start phase, with its own lock and flag.
     */
    private void runStart(Context context, T config) {
        synchronized (startLock) {
            try {
                if (isEnabled() && !isStarted()) {
                    onStart(context, config);
                    markStarted();
                }
            } catch (Throwable error) {
                disable();
                onError(error);
            }
        }
    }

    protected void onInitialize(Context context, T config) {

    }

    protected void onStart(Context context, T config) {

    }

    protected void onPrepare() {

    }

    protected void onPrepared() {

    }

    protected void onFinished() {

    }

    protected void onError(Throwable error) {
        DevLogger.e("Module " + name + " failed to initialize. Error: " + error.getLocalizedMessage());
    }

    /**
     * The tracked set stops repeated visits and cycles. The result holds only modules that still
     * should initialize.
     */
    private LinkedHashSet<Module<T>> collectDependencies() {
        LinkedHashSet<Module<T>> dependencies = new LinkedHashSet<>();
        collect(dependencies, new HashSet<Module<T>>());
        return dependencies;
    }

    /**
     * This is a post-order walk. For A depending on B and B on C, C is added first, then B, then
     * A. A dependency already reached through another path is not visited twice.
     */
    private void collect(LinkedHashSet<Module<T>> modules, HashSet<Module<T>> tracked) {
        tracked.add(this);
        for (Module<T> dependency : dependencies) {
            if (!tracked.contains(dependency)) {
                dependency.collect(modules, tracked);
            }
        }
        if (shouldInitialize()) {
            modules.add(this);
        }
    }

}
