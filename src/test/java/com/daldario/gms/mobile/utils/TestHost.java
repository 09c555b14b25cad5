package com.daldario.gms.mobile.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldario.gms.mobile.client.SettingsHandler;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What each Robolectric test needs of its host: a SettingsManager made for this test's
 * application, and a pumped main looper, where AndroidSchedulers.mainThread() delivers.
 */
final class TestHost {

    /** The singleton outlives a test's application, so it is dropped before it is created anew. */
    static SettingsManager newSettingsManager(SettingsHandler handler) throws ReflectiveOperationException {
        Field instance = SettingsManager.class.getDeclaredField("settingsManager");
        instance.setAccessible(true);
        instance.set(null, null);
        return SettingsManager.createInstance(RuntimeEnvironment.getApplication(), handler);
    }

    /** Pumps the main looper until done or 5 s pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
