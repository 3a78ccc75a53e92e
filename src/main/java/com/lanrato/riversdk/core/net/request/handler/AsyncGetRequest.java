/*
 * Sends the message's params as an asynchronous GET to its URL and hands the response to
 * DefaultCallback, which runs the progress dialog and delivers parsed JSON to the callback.
 */
package com.lanrato.riversdk.core.net.request.handler;

import com.lanrato.riversdk.aspect.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

/**
 *
 * HttpGet异步请求方式
 */
public class AsyncGetRequest extends BaseHandler
{
	private final static String TAG = "AsyncGetRequest";
	
	public AsyncGetRequest(HttpClient client)
	{
		super(client);
	}

	@Override
	@Timed
    public void sendRequest(final NetRequestMessage message)
    {
		LogHelper.d(TAG,"request message="+ message);
        // An invalid message is reported through callbackError, and no request is sent.
        if(!isValid(message))
        {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackError(message,"invalid netMessage");
            return;
        }
        client
				.get()
				.url(message.getUrl())
				.tag(message.getUrl())
				.params(message.getParams())
				.enqueue(new DefaultCallback(TAG,message));
    }
}
