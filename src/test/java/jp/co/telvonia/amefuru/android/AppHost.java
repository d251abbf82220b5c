package jp.co.telvonia.amefuru.android;

import android.content.Context;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

/**
 * The host's part of a test, as Android does it for a new process: the stand-in servers are up,
 * the manifest's androidx.startup provider is installed (it starts WorkManager), and the main
 * looper is run while background work finishes.
 */
final class AppHost {
    private AppHost() {
    }

    static Context start() {
        StubServers.start();
        StubServers.forecast().setFailing(false);
        resetWorkManager();
        clearStatic(com.bumptech.glide.Glide.class, "glide"); // nor Glide, whose caches would answer instead of the server
        Robolectric.setupContentProvider(InitializationProvider.class, "jp.co.telvonia.amefuru.android.androidx-startup");
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A new process has no WorkManager yet: the statics left by an earlier test are cleared. */
    private static void resetWorkManager() {
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(AppInitializer.class, "sInstance");
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
