package com.star.union.network;

public class ErrorCode {
    public enum Server {
        NETWORK_ERROR(10001, "network error"),
        ENCRYPT_ERROR(10002, "encrypt error"),
        /** The gateway is down for maintenance; its answer carries the notice. */
        OUT_OF_SERVICE(10003, "service unavailable");

        public final int code;
        public final String msg;

        Server(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
