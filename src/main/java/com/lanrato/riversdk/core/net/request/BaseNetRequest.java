/*
 * Base class for the network handlers. It holds the shared HttpClient and runs the progress
 * dialogs, which live in one static map keyed by a tag. The callbacks below always use the request
 * URL as that tag. It also routes failures to the callback on the request message. DefaultCallback
 * is the string-response callback that the GET and POST handlers pass to the client: onStart shows
 * a progress dialog, and onSuccess or onFailure closes it. onSuccess then parses the body as JSON
 * for the message callback, and any parse or cast error goes to onFailure and on to handleFailure.
 */
package com.lanrato.riversdk.core.net.request;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ExecutorHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.NetCallbackFactory;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.StringCallback;
import com.lanrato.riversdk.net.okhttp.plus.converter.StringConverter;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类
 */
public abstract class BaseNetRequest
{
    protected HttpClient client;
    /**
     * Static, so every handler instance shares one map of dialogs. As with any WeakHashMap, an
     * entry can disappear once nothing else holds a strong reference to its tag string.
     */
    private static WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap<String, SDKProgressDialog>();
    public BaseNetRequest(HttpClient client) {
        this.client=client;
    }

    /**
     * 显示Progress
     * @param context Activity,Application等context
     * @param tag Progress的id标识
     */
    protected void showProgress(final Context context, final String tag)
    {
        // A dialog needs an Activity, so an Application or Service context shows nothing and
        // raises no error.
        if (!(context instanceof Activity))
        {
            return;
        }
        final Activity activity = (Activity)context;
        if(!ActivityUtils.isActivityValid(activity)){
            return;
        }
        // The map is read and changed inside this UI-thread runnable, and the dialog is also
        // created there.
        ExecutorHelper.getInstance().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Only one dialog is kept per tag. A second show with the same tag closes the
                // first dialog and replaces it, so a later dismiss for that tag closes the newer
                // dialog.
                if (progressDialogs.containsKey(tag))
                {
                    SDKProgressDialog temp = progressDialogs.remove(tag);
                    ActivityUtils.dismissDialog(temp);
                }
                SDKProgressDialog dialog = new SDKProgressDialog(activity);
                dialog.showDialog();
                progressDialogs.put(tag, dialog);
            }

        });

    }

    /**
     * 消除Progress
     * @param tag Progress的id标识
     */
    protected void dismissProgress(final String tag)
    {
        // An empty tag or a tag with no dialog returns at once. This check runs on the calling
        // thread, and the removal itself is posted to the UI thread.
        if (!StringUtils.isNotEmpty(tag) || !progressDialogs.containsKey(tag))
        {
            return;
        }

        ExecutorHelper.getInstance().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                SDKProgressDialog temp = progressDialogs.remove(tag);
                ActivityUtils.dismissDialog(temp);
            }

        });
    }
    /**
     * 消息验证
     * @param message 请求消息
     * @return　true代表合法
     */
    protected boolean isValid(NetRequestMessage message)
    {
        // A null message counts as invalid; otherwise the message's own isValid rule decides.
        return message != null && message.isValid();
    }

    /**
     * 默认的失败处理接口，如果有具体的需要对错误信息进行定制或者进行特殊的处理，可以重写
     * @param message　请求消息
     * @param e 请求失败后抛出的异常
     */
    protected void handleFailure(final NetRequestMessage message,
                                       Throwable e)
    {
        // 记得把已经存在的错误信息传回去
        if (message != null && message.getCallback() != null)
        {
            NetCallback tempCallback = message.getCallback();
            // A CallbackWrapper receives the whole Throwable. Any other callback gets only
            // e.getMessage(), which can be null for exceptions built without a message.
            if (tempCallback instanceof NetCallbackFactory.CallbackWrapper)
            {
                ((NetCallbackFactory.CallbackWrapper) tempCallback)
                        .callbackException(e);
            }
            else
            {
                tempCallback.callbackError(e.getMessage());
            }
        }
    }



    /**
     * This is an inner, non-static class, so it can reach the enclosing handler's showProgress,
     * dismissProgress and handleFailure.
     */
    public class DefaultCallback extends StringCallback<String>
    {
        final String label;
        final NetRequestMessage message;
        private static final String TAG="DefaultOkCallback";

        public DefaultCallback(String label,NetRequestMessage message)
        {
            super(new StringConverter());
            this.label=label;
            this.message=message;
        }

        @Override
        public void onStart()
        {
            if (message!=null && message.checkShowProgress())
            {
                // The URL is used as the dialog tag, so onSuccess and onFailure close the dialog
                // with the same key.
                showProgress(message.getContext(), message.getUrl());
            }
        }

        @Override
        public void onSuccess(int code, String resultStr)
        {
            if (message!=null && message.checkShowProgress())
            {
                dismissProgress(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + label + " onSuccess------------");
            LogHelper.i(TAG, "url=" + message.getUrl());
            LogHelper.i(TAG, "code=" + code);
            LogHelper.i(TAG, "resultStr=" + resultStr);
            // With no callback, the response is only logged and then dropped.
            if(message.getCallback()==null)
            {
                LogHelper.e(TAG,"callback is null!!!!");
                LogHelper.i(TAG, "-------------" + label + " onSuccess------------>");
                return;
            }

            try {
                // The body must be JSON object text. For example, "[1]" or plain "OK" throws
                // JSONException and is sent down the failure path.
                JSONObject object= new JSONObject(resultStr);
                message.getCallback().callbackSuccess(object);
                LogHelper.i(TAG, "-------------" + label + " onSuccess------------>");
            } catch (JSONException e)
            {
                LogHelper.e(TAG, "return success but parse error!!!!");
                onFailure(e);
            }catch (ClassCastException e){
                LogHelper.e(TAG, "callback error!!!!");
                onFailure(e);
            }

        }

        @Override
        public void onFailure(Throwable t)
        {
            if (message!=null && message.checkShowProgress())
            {
                dismissProgress(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + label + " onFailure------------");
            t.printStackTrace();
            LogHelper.exception(TAG, t);
            LogHelper.i(TAG, "url=" + message.getUrl());
            if(message.getCallback()==null)
            {
                LogHelper.e(TAG,"callback is null!!!!");
                LogHelper.i(TAG, "-------------" + label + " onFailure------------>");
                return;
            }
            // handleFailure chooses between passing the exception and passing its message,
            // depending on the callback type.
            handleFailure(message,t);
            LogHelper.i(TAG, "-------------" + label + " onFailure------------>");
        }
    }
}
