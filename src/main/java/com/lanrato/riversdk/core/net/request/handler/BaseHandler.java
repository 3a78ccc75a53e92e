/*
 * Adds the abstract sendRequest entry point to BaseNetRequest and a helper that reports setup
 * errors to the message callback as plain text.
 */
package com.lanrato.riversdk.core.net.request.handler;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.BaseNetRequest;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

/**
 * OkHttp请求的基类
 */
public abstract class BaseHandler extends BaseNetRequest
{

    /**
     * 构造函数
     */
    public BaseHandler(HttpClient client)
    {
        super(client);
    }
    
    public abstract void sendRequest(NetRequestMessage message);
    
    protected void callbackError(NetRequestMessage message, String errMsg)
    {
        // The error is dropped without a trace when the message or its callback is null. Unlike
        // handleFailure, this passes only a string.
        if(message!=null && message.getCallback()!=null)
        message.getCallback().callbackError(errMsg);
    }

}
