/*
 * The three answers a handler gives.
 */
package channel;

/**
 * Stand-in for the Flutter engine's method-channel reply (Flutter is the host and is not served):
 * a handler answers each call once through one of these.
 */
public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
