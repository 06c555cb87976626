/*
 * Declares the single call entry point.
 */
package messaging;

import app.platform.MethodCall;
import channel.Result;

/**
 * Stand-in for the Flutter engine's method-channel handler (Flutter is the host and is not
 * served): the engine hands each incoming call on a channel to onMethodCall.
 */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
