package messaging;

import channel.Result;

/**
 * Stand-in for the Flutter engine's method-channel handler (Flutter is the host and is not
 * served): the engine hands each incoming call on a channel to k.
 */
public interface MethodCallHandler {
    void k(A0.m_2 call, Result result);
}
