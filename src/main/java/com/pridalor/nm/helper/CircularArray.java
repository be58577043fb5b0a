package com.pridalor.nm.helper;

import java.util.Objects;

/**
 * A fixed-size ring of the most recent items: once full, each add overwrites the oldest one.
 * FCMService keeps the last alert ids in one to drop repeated pushes.
 */
public class CircularArray<T> {
    private final Object[] items;
    private int next = 0;
    private int count = 0;

    public CircularArray(int capacity) {
        items = new Object[capacity];
    }

    public synchronized void add(T item) {
        items[next] = item;
        next = (next + 1) % items.length;
        if (count < items.length)
            count++;
    }

    /**
     * True when the item (compared with equals) is among the kept ones.
     */
    public synchronized boolean find(T item) {
        for (int i = 0; i < count; i++) {
            if (Objects.equals(items[i], item))
                return true;
        }
        return false;
    }
}
