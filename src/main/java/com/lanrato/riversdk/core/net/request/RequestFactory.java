/*
 * Picks the object that handles a request from the message's integer request method. createRequest
 * maps 3 to RequestType3 and 1 to RequestType2. createHandler maps 2 to AsyncGetRequest, 4 to
 * AsyncPostRequest, 6 to DownloadRequest and 5 to UploadRequest. Any other value gets null from
 * the method that was called, so callers must check the result before using it.
 */
package com.lanrato.riversdk.core.net.request;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.handler.AsyncGetRequest;
import com.lanrato.riversdk.core.net.request.handler.AsyncPostRequest;
import com.lanrato.riversdk.core.net.request.handler.BaseHandler;
import com.lanrato.riversdk.core.net.request.handler.DownloadRequest;
import com.lanrato.riversdk.core.net.request.handler.UploadRequest;
import com.lanrato.riversdk.core.net.request.type.RequestType;
import com.lanrato.riversdk.core.net.request.type.RequestType2;
import com.lanrato.riversdk.core.net.request.type.RequestType3;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

/**
 * 实例创建类
 */

public class RequestFactory {


    /**
     * 创建RequestType请求的处理类
     * @param message 请求消息
     * @return RequestType的子类
     */
    public static RequestType createRequest(HttpClient client, NetRequestMessage message)
    {
        // The message is dereferenced here without a check, so it must be non-null.
        int type = message.getRequestMethod();
        switch (type)
        {
            case 3:
                return new RequestType3(client);
            case 1:
                return new RequestType2(client);
        }
        // Values that fall through, such as 2 here, return null even though createHandler accepts
        // them.
        return null;
    }

    /**
     * 创建基于OkHttp请求的处理类
     * @param message 请求消息
     * @return BaseHandler子类
     */
    public static BaseHandler createHandler(HttpClient client, NetRequestMessage message)
    {
        int type = message.getRequestMethod();
        switch (type)
        {
            case 2:
                return new AsyncGetRequest(client);
            case 4:
                return new AsyncPostRequest(client);
            case 6:
                return new DownloadRequest(client);
            case 5:
                return new UploadRequest(client);
        }
        // Values that fall through, such as 1 or 3, return null here; those belong to
        // createRequest.
        return null;
    }
}
