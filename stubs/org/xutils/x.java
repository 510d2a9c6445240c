// Stand-in for xUtils3's org.xutils.x: only x.view().inject(activity), done by reflection.
package org.xutils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public final class x {

    private static final ViewInjector VIEW_INJECTOR = new ViewInjector();

    public static ViewInjector view() {
        return VIEW_INJECTOR;
    }

    public static final class ViewInjector {

        /** Sets the @ContentView layout, then fills @ViewInject fields and binds @Event methods of the class and its superclasses. */
        public void inject(Activity activity) {
            // Only an Activity can be injected here, whereas xUtils3's injector also takes a
            // fragment or a holder object with its root view.
            for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
                ContentView contentView = c.getAnnotation(ContentView.class);
                if (contentView != null) {
                    activity.setContentView(contentView.value());
                    break;
                }
            }
            for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject viewInject = field.getAnnotation(ViewInject.class);
                    if (viewInject != null) {
                        try {
                            field.setAccessible(true);
                            field.set(activity, activity.findViewById(viewInject.value()));
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    Event event = method.getAnnotation(Event.class);
                    if (event != null) {
                        for (int id : event.value()) {
                            View view = activity.findViewById(id);
                            if (view != null) {
                                bind(activity, method, event.type(), view);
                            }
                        }
                    }
                }
            }
        }

        private static boolean isFramework(Class<?> c) {
            return c == null || c.getName().startsWith("android.") || c.getName().startsWith("java.");
        }

        // The listener is a proxy of `type`; each call goes to the handler with the listener's arguments.
        private static void bind(final Object target, final Method handler, Class<?> type, View view) {
            handler.setAccessible(true);
            Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "Event(" + handler.getName() + ")";
                }
                Object[] passed = args == null ? new Object[0] : Arrays.copyOf(args, handler.getParameterTypes().length);
                Object result;
                try {
                    // Every call reaches the handler, with no guard against quick repeated clicks
                    // like xUtils3's event binding has.
                    result = handler.invoke(target, passed);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (result == null && method.getReturnType() == boolean.class) {
                    return false;
                }
                return result;
            });
            String setter = "set" + type.getSimpleName();
            try {
                view.getClass().getMethod(setter, type).invoke(view, listener);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("cannot bind " + setter + " on " + view, e);
            }
        }
    }
}
