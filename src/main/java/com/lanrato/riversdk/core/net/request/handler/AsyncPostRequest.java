/*
 * Sends the message's params as an asynchronous POST to its URL. The response goes through
 * DefaultCallback, which shows and closes the progress dialog and passes the parsed JSON or the
 * error to the message callback.
 */
package com.lanrato.riversdk.core.net.request.handler;

import com.lanrato.riversdk.aspect.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

/**
 *
 * AsyncPost异步请求方式
 */
public class AsyncPostRequest extends BaseHandler
{
    private final static String TAG = "AsyncPostRequest";

    public AsyncPostRequest(HttpClient client)
    {
        super(client);
    }

    @Override
    @Timed
    public void sendRequest(NetRequestMessage message)
    {
        LogHelper.d(TAG,"request message="+ message);
        // An invalid message stops here, and its callback receives the fixed error text.
        if(!isValid(message))
        {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackError(message,"invalid netMessage");
            return;
        }
            client
                .post()
                    .url(message.getUrl())
                    .tag(message.getUrl())
                    .params(message.getParams())
                    .enqueue(new DefaultCallback(TAG,message));
    }
}
