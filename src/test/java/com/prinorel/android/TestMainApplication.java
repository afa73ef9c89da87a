package com.prinorel.android;

import com.prinorel.util.ListenerRegistry;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric creates this in place of MainApplication for each test. Picasso's singleton and the
 * listeners in ListenerRegistry outlive the application in this JVM, where a new process would
 * start without them; MainApplication may set Picasso's only once.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field listeners = ListenerRegistry.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(ListenerRegistry.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
