/*
 * Uploads a single existing file, together with the message params, to the message URL. It builds
 * an UploadCallback that reads the response as a string and parses it into a JSONObject for the
 * message callback. Parse errors, cast errors and network errors all go to handleFailure. A
 * progress dialog keyed by the URL is shown when the upload starts and closed when it finishes,
 * and the progress percentage is only logged.
 */
package com.lanrato.riversdk.core.net.request.handler;

import android.util.Pair;

import com.lanrato.riversdk.aspect.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadCallback;
import com.lanrato.riversdk.net.okhttp.plus.converter.StringConverter;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件请求
 */
public class UploadRequest extends BaseHandler
{

    private final static String TAG = "UploadRequest";


    public UploadRequest(HttpClient client)
    {
        super(client);
    }

    @Override
    @Timed
    public void sendRequest(final NetRequestMessage message)
    {
        LogHelper.d(TAG,"request message="+ message);
        if(!isValid(message))
        {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackError(message,"invalid netMessage");
            return;
        }

        // Exceptions while setting up the upload are printed and reported to the callback.
        try {
            uploadFile(message);
        } catch (Exception e) {
            e.printStackTrace();
            callbackError(message, e.toString());
        }

    }


    private void uploadFile(final NetRequestMessage message){
        // Unlike the download, this path must name an existing file, not a directory. If it is
        // missing, the callback gets an error and no request is sent.
        File file = new File(message.getFilePath());
        if(!file.exists()){
            message.getCallback().callbackError("file does not exist!");
            return;
        }
        // Pairs the message's file name with the File object and hands them to the request
        // builder's file() step.
        Pair pair = new Pair(message.getFileName(),file);
        // The StringConverter turns the response body into the string that onSuccess receives.
        UploadCallback uploadCallback = new UploadCallback<String>(new StringConverter()) {
            @Override
            public void onSuccess(int code, String resultStr) {
                LogHelper.i(TAG, "-------------" + TAG + " onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.i(TAG, "code=" + code);
                LogHelper.i(TAG, "resultStr=" + resultStr);
                // With no callback, the parsed result has nowhere to go, so the response is only
                // logged.
                if(message.getCallback()==null)
                {
                    LogHelper.e(TAG,"callback is null!!!!");
                    return;
                }

                try {
                    // The body must be JSON object text, or the JSONException sends it to
                    // onFailure. A callback that rejects a JSONObject takes the same path through
                    // ClassCastException.
                    JSONObject object= new JSONObject(resultStr);
                    message.getCallback().callbackSuccess(object);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "return success but parse error!!!!");
                    onFailure(e);
                }catch (ClassCastException e){
                    LogHelper.e(TAG, "callback error!!!!");
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                LogHelper.exception(TAG, throwable);
                LogHelper.i(TAG, "-------------" + TAG + " onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                // This onFailure only reports the error; the dialog is closed in onUIFinish.
                handleFailure(message, throwable);
            }

                @Override
                public void onUIStart(){

                // The URL tag here must match the tag used in onUIFinish, or the dialog stays
                // open.
                if (message!=null && message.checkShowProgress())
                {
                    showProgress(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIFinish(){
                if (message!=null && message.checkShowProgress())
                {
                    dismissProgress(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress){
                // Integer percentage, for example 300 of 1200 bytes gives 30000 / 1200 = 25.
                long p=progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------" + TAG + " onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG, "progress:" + p + "%");
            }
        };

        // The URL serves as both target and tag, and the file part is added before the params.
        client.upload()
                .url(message.getUrl())
                .tag(message.getUrl())
                .file(pair)
                .params(message.getParams())
                .enqueue(uploadCallback);
    }
    }
