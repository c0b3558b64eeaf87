package com.dorsatec.game.mj;

/** The Java face of the game's native layer. */
public class JniCall {
    /** Hands a result to the native callback with id callback. */
    public static native void callNative(String result, int callback);

    /** Sends len bytes of encoded voice to the other players. */
    public static native void sendbuf(byte[] buf, int len);

    /** Switches the game's music off (0) or on (1). */
    public static native void changeMusic(int state);
}
