/*
 * Runs keyed jobs one at a time on an IntentService worker and lets a CANCEL intent mark a key
 * before its turn in the queue. onStartCommand runs on the main thread and adds a CANCEL intent's
 * key to a shared set. A subclass's handle() polls isCancelled(key) while it works and can stop
 * when it sees the key. The CANCEL intent is still queued, and when the worker reaches it the key
 * leaves the set, so later jobs for the same key run normally.
 */
package com.mivorio.dev614192.app669782;

import android.app.IntentService;
import android.content.Intent;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An IntentService whose jobs are named by one extra (the key). Its CANCEL action is taken on the
 * main thread, so that a job under way for that key can see it and stop.
 */
abstract class CancellableIntentService extends IntentService {
    private final String cancelAction;
    private final String keyExtra;
    /**
     * Concurrent because the main thread adds keys while the worker thread reads and removes them.
     */
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    CancellableIntentService(String name, String cancelAction, String keyExtra) {
        super(name);
        this.cancelAction = cancelAction;
        this.keyExtra = keyExtra;
    }

    /** Runs the job for the key on the worker thread. */
    abstract void handle(Intent intent, String key);

    boolean isCancelled(String key) {
        return cancelled.contains(key);
    }

    /** A broadcast for the key, in the default category. */
    Intent reply(String action, String key) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).putExtra(keyExtra, key);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && cancelAction.equals(intent.getAction())) {
            // String.valueOf turns a missing key extra into the text "null", so the set never
            // holds a null element.
            cancelled.add(String.valueOf(intent.getStringExtra(keyExtra)));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String key = intent.getStringExtra(keyExtra);
        if (cancelAction.equals(intent.getAction())) {
            // Every job queued before this cancel has run by now.
            cancelled.remove(String.valueOf(key));
        } else {
            handle(intent, key);
        }
    }
}
