/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Sets the @ViewInject fields and binds the annotated listener methods of a handler. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Call after setContentView. */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** A support Fragment, called once its view exists (onViewCreated): the views come from getView(). */
    public static void inject(Object fragment) {
        try {
            inject(fragment, (View) fragment.getClass().getMethod("getView").invoke(fragment));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no view to inject into " + fragment, e);
        }
    }

    /** Looks the ids up under root. A missing view leaves the field null and binds nothing. */
    public static void inject(Object handler, View root) {
        // Unlike xUtils 2, which reads the annotations of the handler's own class only, this stub
        // also reads those of its superclasses, stopping at the first android. or java. class.
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : root.findViewById(inject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick click = method.getAnnotation(OnClick.class);
                if (click != null) {
                    for (int id : click.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(v -> call(method, handler, v));
                        }
                    }
                }
                OnTouch touch = method.getAnnotation(OnTouch.class);
                if (touch != null) {
                    for (int id : touch.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnTouchListener((v, event) -> (Boolean) call(method, handler, v, event));
                        }
                    }
                }
                OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
                if (itemClick != null) {
                    for (int id : itemClick.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemClickListener(
                                    (parent, v, position, rowId) -> call(method, handler, parent, v, position, rowId));
                        }
                    }
                }
                OnItemSelected selected = method.getAnnotation(OnItemSelected.class);
                if (selected != null) {
                    for (int id : selected.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long rowId) {
                                    call(method, handler, parent, v, position, rowId);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static Object call(Method method, Object handler, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
