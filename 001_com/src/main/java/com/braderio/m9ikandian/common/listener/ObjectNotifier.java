/*
 * Passes any object to registered ObjectListener callbacks through one lazily created instance.
 * Unlike IntegerNotifier, it never inspects the value, so null and any type go through unchanged.
 * A private lock guards the list. register rejects null and skips duplicates, and unregister
 * ignores null and removes the first equal entry. notifyObservers calls listeners in registration
 * order on the calling thread while holding the lock.
 */
package com.braderio.m9ikandian.common.listener;

import java.util.ArrayList;

public class ObjectNotifier {

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

    public static final int TYPE_FOUR = 4;

    public static final int TYPE_FIVE = 5;


    private static ObjectNotifier instance;
    private final Object lock = new Object();

    protected final ArrayList<ObjectListener> mObservers = new ArrayList<ObjectListener>();

    private ObjectNotifier() {
    }

    public static ObjectNotifier getInstance() {
        if (instance == null) {
            instance = new ObjectNotifier();
        }
        return instance;
    }

    public void notifyObservers(Object t) {
        synchronized (lock) {
            for (ObjectListener observer : mObservers)
                observer.onValue(t);
        }
    }

    public void unregister(ObjectListener observer) {
        if (observer != null) {
            synchronized (lock) {
                int count = mObservers.indexOf(observer);
                if (count != -1)
                    mObservers.remove(count);
            }
        }
    }

    public void register(ObjectListener observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");

        }
        synchronized (lock) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }
}
