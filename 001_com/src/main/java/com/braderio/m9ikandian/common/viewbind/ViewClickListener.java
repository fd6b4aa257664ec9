/*
 * One object serves all four listener kinds but holds a single methodName, so each setter
 * overwrites the last and an instance wired to two events calls the last name for both. On every
 * event invoke looks the method up by name and exact parameter types on the target's class, makes
 * it accessible and calls it.
 */
package com.braderio.m9ikandian.common.viewbind;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

/**
 * Calls the named method of a target object when a view is clicked or long clicked, or an item of
 * a list is clicked or long clicked. The method takes the same parameters as the listener method.
 */
public class ViewClickListener implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final Object target;
    private String methodName;

    public ViewClickListener(Object target) {
        this.target = target;
    }

    public View.OnClickListener setClickMethod(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public View.OnLongClickListener setLongClickMethod(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public AdapterView.OnItemClickListener setItemClickMethod(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public AdapterView.OnItemLongClickListener setItemLongClickMethod(String methodName) {
        this.methodName = methodName;
        return this;
    }

    @Override
    public void onClick(View v) {
        invoke(new Class[]{View.class}, v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Method.invoke returns null for a void method, so only a method returning Boolean true
        // consumes the long click; void or false lets it pass on.
        return Boolean.TRUE.equals(invoke(new Class[]{View.class}, v));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // int.class and long.class are primitive types, so the target method must declare int and
        // long, not Integer or Long; invoke unboxes the autoboxed arguments.
        invoke(new Class[]{AdapterView.class, View.class, int.class, long.class}, parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return Boolean.TRUE.equals(invoke(new Class[]{AdapterView.class, View.class, int.class, long.class},
                parent, view, position, id));
    }

    private Object invoke(Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod sees only methods declared on the target's runtime class, not
            // inherited ones. A missing method, or any exception the handler throws, is rethrown
            // unchecked on the event's thread.
            Method method = target.getClass().getDeclaredMethod(methodName, types);
            // This lets private handler methods on the screen be called.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
