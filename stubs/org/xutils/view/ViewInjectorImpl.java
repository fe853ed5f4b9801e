// Stand-in for xUtils3's view injector: sets @ContentView layouts, finds @ViewInject views and wires @Event methods
// as listeners (a java.lang.reflect.Proxy of the event's listener type), walking superclasses up to framework classes.
package org.xutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import org.xutils.ViewInjector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public final class ViewInjectorImpl implements ViewInjector {

    public static final ViewInjectorImpl INSTANCE = new ViewInjectorImpl();

    private ViewInjectorImpl() {
    }

    @Override
    public void inject(View view) {
        injectObject(view, view::findViewById);
    }

    @Override
    public void inject(Activity activity) {
        int layoutId = contentViewId(activity.getClass());
        if (layoutId != 0) {
            activity.setContentView(layoutId);
        }
        injectObject(activity, activity::findViewById);
    }

    @Override
    public void inject(Object handler, View view) {
        injectObject(handler, view::findViewById);
    }

    @Override
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        View view = null;
        int layoutId = contentViewId(fragment.getClass());
        if (layoutId != 0) {
            view = inflater.inflate(layoutId, container, false);
            injectObject(fragment, view::findViewById);
        }
        return view;
    }

    private static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }

    private static int contentViewId(Class<?> type) {
        for (Class<?> c = type; c != null && !isFramework(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView.value();
            }
        }
        return 0;
    }

    private static void injectObject(Object handler, IntFunction<View> finder) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Any annotated field is set; xUtils skips static, final, primitive and array
                // fields.
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = finder.apply(viewInject.value());
                // A missing view leaves the field untouched here, whereas xUtils throws for it.
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot inject " + field, e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = finder.apply(id);
                    if (view != null) {
                        setListener(view, event, handler, method);
                    }
                }
            }
        }
    }

    private static void setListener(View view, Event event, Object handler, Method target) {
        Class<?> type = event.type();
        String setterName = event.setter().isEmpty() ? "set" + type.getSimpleName() : event.setter();
        // Each listener call reaches the method; xUtils also drops a repeat onClick or onItemClick
        // coming within 300 ms of the previous one.
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new EventHandler(handler, target, type.getMethods().length == 1));
        for (Method setter : view.getClass().getMethods()) {
            if (setter.getName().equals(setterName) && setter.getParameterCount() == 1
                    && setter.getParameterTypes()[0].isAssignableFrom(type)) {
                try {
                    setter.invoke(view, listener);
                    return;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("cannot set " + setterName + " on " + view, e);
                }
            }
        }
        throw new IllegalStateException(view.getClass().getName() + " has no " + setterName + "(" + type.getName() + ")");
    }

    /** Calls the annotated method for the listener's method (any call if the interface has one method). */
    private static final class EventHandler implements InvocationHandler {
        private final Object handler;
        private final Method target;
        private final boolean singleMethod;

        EventHandler(Object handler, Method target, boolean singleMethod) {
            this.handler = handler;
            this.target = target;
            this.singleMethod = singleMethod;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "EventListener[" + target + "]";
                }
            }
            Object result = null;
            boolean sameParams = Arrays.equals(method.getParameterTypes(), target.getParameterTypes());
            if (singleMethod || sameParams) {
                try {
                    if (target.getParameterCount() == 0) {
                        result = target.invoke(handler);
                    } else {
                        result = target.invoke(handler, args);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            if (result == null && method.getReturnType() == boolean.class) {
                return false;
            }
            return result;
        }
    }
}
