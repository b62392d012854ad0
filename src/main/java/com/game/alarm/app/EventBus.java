/*
 * Receivers register an object. post then hands each event, always on the main thread, to every
 * public method of theirs that is marked @onReceive and whose single parameter accepts the event.
 * Receivers stay referenced until they are unregistered.
 */
package com.game.alarm.app;

import android.os.Handler;
import android.os.Looper;

import com.game.alarm.utils.Logout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：post 的事件在主线程交给参数类型相符的 @onReceive 方法
 */
public class EventBus {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface onReceive {
    }

    /**
     * Copy-on-write, so a receiver may register or unregister while a post is iterating; the loop
     * keeps the snapshot it started with.
     */
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();

    public static void register(Object receiver) {
        // Duplicates are found by equals and ignored, so registering twice still delivers each
        // event once.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public static void post(final Object event) {
        // Posts from other threads are re-posted to the main looper and delivered later, not
        // before post returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        for (Object receiver : receivers) {
            // getMethods lists only public methods, inherited ones included, so a private or
            // protected @onReceive method is never called.
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // isInstance also matches supertypes, so a method taking Object receives every
                // event.
                if (method.isAnnotationPresent(onReceive.class) && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.invoke(receiver, event);
                    } catch (Exception e) {
                        // A failing receiver method is only logged; the remaining methods and
                        // receivers still get the event.
                        Logout.log("EventBus", method.getName() + ": " + e);
                    }
                }
            }
        }
    }
}
