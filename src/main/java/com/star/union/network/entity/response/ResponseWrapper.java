/*
 * Holds one gateway answer, with code, msg and typed data, plus the raw body and request url kept
 * on the side. StarUnionSDK treats code 20000 as success and reads data only then.
 */
package com.star.union.network.entity.response;

/**
 * The gateway's envelope: {"code":20000,"msg":"ok","data":...}.
 */
public class ResponseWrapper<T> {
    private int code;
    private String msg;
    /**
     * The two transient fields below are skipped by Gson, so serializing a wrapper writes only
     * code, msg and data.
     */
    private T data;
    /** The raw response body. */
    private transient String info;
    /** The url a failed request went to. */
    private transient String serverUrl;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the data field, named getObject.
     */
    public T getObject() {
        return data;
    }

    public void setObject(T data) {
        this.data = data;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
