/*
 * Runs the core start-up as an app would. It sets the application context, initializes an
 * analytics module that depends on storage, and waits for a finish. It then runs a two-step Task
 * on the background pool and waits for its success callback. PrintingModule prints each hook so
 * the console shows the order. Both waits are bounded to five seconds and their results aren't
 * checked, so the example prints rather than asserts.
 */
package com.nornera.android.core.example;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.Module;
import com.nornera.android.core.private_.Block;
import com.nornera.android.core.private_.ConsumerBlock;
import com.nornera.android.core.private_.SupplierBlock;
import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: starts the core as an app does. Run it with
 * mvn -B -q test -Dtest=CoreStartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartExample {

    /**
     * Static one-shot latches: the first PrintingModule onFinished releases started, and onSuccess
     * releases succeeded.
     */
    private static final CountDownLatch started = new CountDownLatch(1);

    private static final CountDownLatch succeeded = new CountDownLatch(1);

    static class PrintingModule extends Module<String> {

        @SafeVarargs
        PrintingModule(String name, Module<String>... dependencies) {
            super(name, dependencies);
        }

        @Override
        protected void onInitialize(Context context, String config) {
            System.out.println("onInitialize " + getName() + " (" + config + ")");
        }

        @Override
        protected void onStart(Context context, String config) {
            System.out.println("onStart " + getName());
        }

        @Override
        protected void onFinished() {
            System.out.println("onFinished " + getName());
            started.countDown();
        }
    }

    @Test
    public void startTheCore() throws InterruptedException {
        // The context is set before any module reads CoreContext.getContext.
        CoreContext.setContext(RuntimeEnvironment.getApplication());
        System.out.println("context set: " + CoreContext.getContext().getPackageName());

        Module<String> storage = new PrintingModule("storage");
        // storage is given as a dependency, so it is initialized through analytics' initialize
        // call rather than on its own.
        new PrintingModule("analytics", storage).initialize(CoreContext.getContext(), "config");
        started.await(5, TimeUnit.SECONDS);

        // Each step's result feeds the next: step 1 supplies 20, step 2 turns it into 20 * 2 + 2 =
        // 42, and onSuccess receives 42.
        Task.builder()
                .setDefaultExecutor(ThreadPools.getBackgroundPool())
                .addStep(new SupplierBlock<Integer>() {
                    @Override
                    public Integer get() {
                        System.out.println("step 1 supplies 20");
                        return 20;
                    }
                })
                .addStep(new Block<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer value) {
                        System.out.println("step 2 turns " + value + " into " + (value * 2 + 2));
                        return value * 2 + 2;
                    }
                })
                .setOnSuccess(new ConsumerBlock<Integer>() {
                    @Override
                    public void accept(Integer value) {
                        System.out.println("onSuccess got " + value);
                        succeeded.countDown();
                    }
                })
                .buildAndRun();
        succeeded.await(5, TimeUnit.SECONDS);
    }

}
