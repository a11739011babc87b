// Stand-in for the RongCloud IM SDK (io.rong.imlib): the connect callback, error codes and connection states.
package io.rong.imlib;

public class RongIMClient {
    public enum ErrorCode {
        ;

        public String getMessage() {
            return name();
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * Only two states, unlike the fuller RongCloud list.
             */
            CONNECTED, DISCONNECTED
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
