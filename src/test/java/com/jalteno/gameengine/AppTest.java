package com.jalteno.gameengine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.jalteno.stubs.NativeEngine;
import com.leanplum.internal.LeanplumEvents;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Starts the app as Android does: Robolectric creates the Application from the manifest, then
 * start() runs the launcher activity. The engine's static state and the billing stand-in's store
 * are set back first, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        for (Class<?> bridge : Arrays.asList(AndroidGameEngine.class, NetworkSocketClient.class)) {
            for (Field field : bridge.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getName().startsWith("__")) {
                    field.setAccessible(true);
                    field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                }
            }
            RobolectricInternals.performStaticInitialization(bridge);
        }
        NativeEngine.clear();
        BillingClient.reset();
    }

    static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<String> calls() {
        return NativeEngine.calls();
    }

    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The Leanplum requests stored with this action whose field key has this value. */
    static List<Map<String, Object>> leanplum(String action, String key, String value) {
        return LeanplumEvents.all().stream()
                .filter(e -> action.equals(e.get("action")) && value.equals(String.valueOf(e.get(key))))
                .collect(Collectors.toList());
    }
}
