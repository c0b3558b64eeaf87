/* Stand-in for the game's native layer in tests: takes JniCall's native methods and records each call in order. */
package com.dorsatec.game.mj;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniCall.class)
public class ShadowJniCall {
    /** Each call as its method name followed by its arguments. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<List<Object>>();

    @Implementation
    protected static void callNative(String result, int callback) {
        calls.add(Arrays.<Object>asList("callNative", result, callback));
    }

    @Implementation
    protected static void sendbuf(byte[] buf, int len) {
        calls.add(Arrays.<Object>asList("sendbuf", buf.clone(), len));
    }

    @Implementation
    protected static void changeMusic(int state) {
        calls.add(Arrays.<Object>asList("changeMusic", state));
    }
}
