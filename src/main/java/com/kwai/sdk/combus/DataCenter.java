/*
 * Keeps, for each string key, a set of listeners and passes data changes on to them. register adds
 * to the key's list, and notifyDataChanged walks that list, calling each listener on the caller's
 * own thread. The map and lists are static, so every caller in the process shares one registry.
 */
package com.kwai.sdk.combus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of listeners for named pieces of server data (e.g. "addiction"). A key may have
 * several listeners; registering the same one twice keeps one entry.
 */
public class DataCenter {

    /**
     * The concurrent map and copy-on-write lists let registration and notification run on
     * different threads. A notification already running iterates a snapshot, so a listener added
     * during it is not called that time.
     */
    private static final ConcurrentHashMap<String, List<DataListener>> listeners = new ConcurrentHashMap<>();

    public interface DataListener {
        /**
         * The data under the key was cleared.
         */
        void onReset();

        /**
         * @param data   the new data
         * @param isFrom true when it came from the server, false when it was fed back locally
         */
        void onDataChanged(Object data, boolean isFrom);
    }

    public static void register(String key, DataListener listener) {
        if (key == null || listener == null) {
            return;
        }
        List<DataListener> list = listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            // putIfAbsent settles the case where two threads create a list for the same key at
            // once. The one that loses takes the winner's list, so neither listener is dropped.
            List<DataListener> old = listeners.putIfAbsent(key, list);
            if (old != null) {
                list = old;
            }
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Hands new data under the key to every listener of the key.
     */
    public static void notifyDataChanged(String key, Object data, boolean isFrom) {
        // A null key or a key nobody registered for ends the call quietly.
        List<DataListener> list = key == null ? null : listeners.get(key);
        if (list == null) {
            return;
        }
        for (DataListener listener : list) {
            listener.onDataChanged(data, isFrom);
        }
    }
}
