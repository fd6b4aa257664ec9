/*
 * Delivers a value to every registered ObjectObserver through one lazily created instance whose
 * constructor is private. A private lock object guards the observer list in register, unregister
 * and notifyObservers. Outside code cannot take this lock, so it cannot hold up those calls by
 * locking it.
 */
package com.braderio.m9ikandian.common.listener;

import java.util.ArrayList;

public class IntegerNotifier {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    private static IntegerNotifier instance;
    private final Object lock = new Object();

    protected final ArrayList<ObjectObserver> mObservers = new ArrayList<ObjectObserver>();


    private IntegerNotifier() {
    }

    public static IntegerNotifier getInstance() {
        if (instance == null) {
            instance = new IntegerNotifier();
        }

        return instance;
    }

    /**
     * 通知所有观察者执行注册时绑定的回调方法
     *
     * @param t 通知的数值，须为 Integer
     */
    public void notifyObservers(Object t) {
        // The cast requires an Integer. Any other type throws ClassCastException and null throws
        // NullPointerException on unboxing, both before any observer is called.
        switch ((Integer) t) {
            case TYPE_ONE:
                break;
            case TYPE_TWO:
                break;
            case TYPE_THREE:
                break;
        }

        // Observers are called in registration order on the caller's thread while the lock is
        // held.
        synchronized (lock) {
            for (ObjectObserver observer : mObservers)
                observer.onValue(t);
        }
    }

    /**
     * 删除注册对象
     *
     * @param observer 注册对象
     */
    public void unregister(ObjectObserver observer) {
        // Null is quietly ignored here, whereas register rejects it. Removal matches by equals and
        // drops only the first match.
        if (observer != null) {
            synchronized (lock) {
                int count = mObservers.indexOf(observer);
                if (count != -1)
                    mObservers.remove(count);
            }
        }
    }

    /**
     * 注册观察者
     *
     * @param observer 观察者
     */
    public void register(ObjectObserver observer) {
        // Rejects null up front so the list never holds null. An observer that is already present
        // by equals is not added twice.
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
