/*
 * Stand-in for the game's native engine, which implements the native methods of AndroidGameEngine
 * and NetworkSocketClient and is not rebuilt here: Robolectric shadows (named in
 * robolectric.properties) log each call with its arguments and keep them in order for tests.
 */
package com.jalteno.stubs;

import android.util.Log;

import com.jalteno.gameengine.AndroidGameEngine;
import com.jalteno.gameengine.NetworkSocketClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shadows record each native call in one shared, locked list; calls() hands tests a copy, and
 * clear() empties it before each test.
 */
public class NativeEngine {
    private static final List<String> calls = new ArrayList<>();

    /** The calls so far, each as "name(arg, arg)", oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    static synchronized void record(String name, Object... args) {
        String joined = Arrays.deepToString(args);
        // Strips the brackets that deepToString adds, so arguments (3, true) give "name(3, true)"
        // and no arguments give "name()".
        String call = name + "(" + joined.substring(1, joined.length() - 1) + ")";
        calls.add(call);
        Log.i("NativeEngine", call);
    }

    @Implements(AndroidGameEngine.class)
    public static class Engine {
        @Implementation
        protected static void rewardAdConsumed() {
            record("rewardAdConsumed");
        }

        @Implementation
        protected static void adUnitDismissed(int adUnitIndex) {
            record("adUnitDismissed", adUnitIndex);
        }

        @Implementation
        protected static void receivePurchaseSuccess(String sku, String orderId, String purchaseToken, String purchaseTime, String signature, String data) {
            record("receivePurchaseSuccess", sku, orderId, purchaseToken, purchaseTime, signature, data);
        }

        @Implementation
        protected static void receivePurchasePending(String sku) {
            record("receivePurchasePending", sku);
        }

        @Implementation
        protected static void receiveBillingResponse(int responseCode, boolean purchases) {
            record("receiveBillingResponse", responseCode, purchases);
        }

        @Implementation
        protected static void checkInternetCall(boolean available) {
            record("checkInternetCall", available);
        }
    }

    @Implements(NetworkSocketClient.class)
    public static class Socket {
        @Implementation
        protected static void sendPacketFromNative(String data) {
            record("sendPacketFromNative", data);
        }

        @Implementation
        protected static void socketConnected(boolean success) {
            record("socketConnected", success);
        }
    }
}
