package com.nornera.android.core.schedulers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stands for an app's receiver of scheduled tasks: keeps each Intent it gets. */
public class TaskReceiver extends BroadcastReceiver {

    public static final List<Intent> received = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** A nested receiver: its binary name differs from its canonical name. */
    public static class Nested extends TaskReceiver {
    }
}
