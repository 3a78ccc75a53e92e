/*
 * Downloads the message URL into a file. It first checks that a file path is set and creates that
 * path as a directory if it is missing. It then calls client.download with the path and file name.
 * The FileCallback passes the resulting File to the message callback, sends failures to
 * handleFailure, shows and closes the progress dialog keyed by URL, and only logs the progress
 * percentage.
 */
package com.lanrato.riversdk.core.net.request.handler;

import com.lanrato.riversdk.aspect.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;
import com.lanrato.riversdk.net.okhttp.plus.progress.FileCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

/**
 * 下载文件请求
 *
 */
public class DownloadRequest extends BaseHandler
{
    private final static String TAG = "DownloadReuqest";

    public DownloadRequest(HttpClient client)
    {
        super(client);
    }

    @Override
    @Timed
    public void sendRequest(NetRequestMessage message)
    {
        LogHelper.d(TAG,"request message="+ message);
        if(!isValid(message))
        {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackError(message,"invalid netMessage");
            return;
        }
        // Any exception thrown while setting up the download is printed here and is not passed to
        // the callback.
        try{
            downloadFile(message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void downloadFile(final NetRequestMessage message)
    {
        // A missing or empty path is reported to the callback, and nothing is downloaded.
        if(StringUtils.isEmpty(message.getFilePath()))
        {
            message.getCallback().callbackError("file does not exist!");
            return;
        }
        File file = new File(message.getFilePath());
        // The path is treated as a directory: mkdirs also creates missing parent directories, and
        // its result is not checked.
        if(!file.exists()){
            file.mkdirs();
        }
        // The directory and the file name are passed to FileCallback separately, and it joins them
        // to form the target.
        client.download(message.getUrl(),new FileCallback(
                message.getFilePath(),
                message.getFileName()){
            @Override
            public void onSuccess(File file) {
                LogHelper.i(TAG, "-------------" + TAG + " onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                try {
                    message.getCallback().callbackSuccess(file);
                }catch (ClassCastException e){
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogHelper.exception(TAG, e);
                LogHelper.i(TAG, "-------------" + TAG + " onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                if (message.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                // handleFailure gives CallbackWrapper callbacks the exception itself and other
                // callbacks only its message.
                handleFailure(message, e);
            }

            @Override
            public void onUIStart() {
                // The URL is the dialog tag, and onUIFinish dismisses with the same tag.
                if (message!=null && message.checkShowProgress())
                {
                    showProgress(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if (message!=null && message.checkShowProgress())
                {
                    dismissProgress(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // The percentage uses integer math, multiplying before dividing. For example, 512
                // of 2048 bytes gives 51200 / 2048 = 25, and 700 of 2048 gives 34, truncated down.
                long p=progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------" + TAG + " onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG, "progress:" + p + "%");

            }

        });

    }
}
