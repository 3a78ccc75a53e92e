/*
 * Bridges a Unity game to the account, payment, sharing and tracking services of the StarUnion
 * SDK, so that Unity can call one Android activity for all of them. Unity first names its
 * receiving game object and, where it needs to, the debug flag and package name, then calls
 * requestInit, which registers the shared listener and starts the SDK. Most request methods show
 * one shared loading dialog and hand work to StarUnionSDK or StarAccount. The result returns later
 * through the listener or an inline callback, which closes the dialog and sends newCallUnity a
 * JSON object tagged with an event_name. Every such message goes to the single Unity method
 * StarNativeBack on the named game object and is dropped when no name has been set. Some callbacks
 * also send tracking events through StarUnionEvent.
 */
package com.star.union.starunion.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.star.union.network.StarUnionEvent;
import com.star.union.network.StarUnionSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.GoodIds;
import com.star.union.network.entity.response.QuestionResponse;
import com.star.union.network.listener.IStarUnionListener;
import com.star.union.network.plugin.StarAccount;
import com.star.union.network.plugin.interfaces.Callback;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.plugin.interfaces.QuestionListener;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.StarUnionUtil;
import com.star.union.starunion.account.LoadingDialog;
import com.star.union.starunion.third.ThirdFB;
import com.starunion.image.imagepicker.ImagePicker;
import com.starunion.image.imagepicker.cropper.CropImage;
import com.starunion.image.imagepicker.cropper.CropImageView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity接入Client端接入的C#语言描述类
 */
public abstract class StarUnityActivity extends UnityPlayerActivity {
    /**
     * 是否为Debug模式
     */
    private boolean isDebug = false;
    // 防重复点击
    private static long lastClickTime;
    /**
     * Static, like lastClickTime, so every instance of this activity shares the window that
     * isFastClick measures.
     */
    private static final int FAST_CLICK_DELAY_TIME = 8000; // 快速点击间隔
    /**
     * False from the moment requestPay starts a payment until one of its listener methods runs. It
     * is read together with lastPayTime.
     */
    private boolean is_pay_end = true;// 支付结束标识
    /**
     * Set together with is_pay_end when requestPay starts, and compared with the current time so
     * that a payment which never reports back stops blocking new ones after a minute.
     */
    private long lastPayTime = 0L;// 最后一次调用支付的时间
    /**
     * Assigned by loadQuestionData and enriched again by requestOpenWebView before it is passed to
     * QuestionActivity as a string extra.
     */
    private JSONObject jsonQuestion;    // 指定界面专用问卷调查的参数
    /**
     * Stays null until the getQuestionInfo callback in loadQuestionData runs, and
     * requestOpenWebView does nothing while it is null.
     */
    private QuestionResponse questionResponse; // 问卷调查页面请求问卷调查
    /**
     * Flipped on every call to requestCheckNetWork, so odd calls start a check and even calls end
     * it.
     */
    private boolean isRunning = false;    // 当前是否正在进行网络检测

    /**
     * 进度条弹框
     */
    private LoadingDialog loadingDialog;
    // Acitvity的参数
    private Activity mContext;
    /**
     * Target object for every UnitySendMessage call, and null until setUnityGameObjectName runs,
     * so callUnityFunc drops any event raised before then.
     */
    private String gameObjectName;
    /**
     * Cleared at the start of each network check in requestCheckNetWork.
     */
    private String netDiagnolog;
    /**
     * Optional override that setPackageName stores and getSignTure reads. When it is empty,
     * getSignTure uses the running process name instead, so set it before requestInit.
     */
    private String packageName;
    /**
     * Base64 of the SHA digest of the app's signing certificate, which getSignTure writes and
     * bindFailed reports when the bind error code is 10.
     */
    private String fb_signTure;

    // 自定义头像的图片选择器
    private ImagePicker imagePicker = new ImagePicker();

    /**
     * Runs the Unity player setup in super first, then stores this activity for the listeners and
     * registers the questionnaire listener on the SDK singleton, which passes each finished
     * question id to Unity as a finishExamine event with code 20000.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //初始化时设置为空，防止截图界面标题显示
        imagePicker.setTitle("");
        //图片选择后需要截图的时候，设置为true
        imagePicker.setCropImage(true);

        StarUnionSDK.getInstance().setQuestionListener(new QuestionListener() {
            @Override
            public void onQue(String question_id) {
                try {
                    Log.d("StarUnionSDK", "通知给unity的问卷调查ID：" + question_id);
                    JSONObject res = new JSONObject();
                    res.put("code", 20000);
                    res.put("data", question_id);
                    res.put("message", "ok");
                    newCallUnity(res, "finishExamine");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Hands every activity result to both StarAccount and the image picker. They share one try, so
     * an exception from StarAccount skips the image picker for that result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            StarAccount.getInstance().onActivityResult(requestCode, resultCode, data);
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file in one read sized by available() and returns it as Base64. DEFAULT flags wrap
     * the output every 76 characters, so Unity receives line breaks inside the data.
     * A file that cannot be opened or read gives null.
     */
    public static String imageToBase64(String path) {
        FileInputStream fileInputStream;
        byte[] data = null;
        try {
            fileInputStream = new FileInputStream(path);
            int size = fileInputStream.available();
            data = new byte[size];
            fileInputStream.read(data);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Works like the path overload but on a stream the caller has already opened, and it closes
     * that stream itself, so the callers in the crop callbacks must not reuse it.
     */
    public static String imageToBase64(FileInputStream fileInputStream) {
        byte[] data = null;
        try {
            int size = fileInputStream.available();
            data = new byte[size];
            fileInputStream.read(data);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    // 获取当前设备关联的token
    public void getFireBaseToken() {
        // The token arrives asynchronously and is sent as a fireBaseToken event: code 1 with the
        // exception message on failure, or code 20000 with the token under data on success.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Logger.d("Fetching FCM registration token failed" + task.getException());
                            try {
                                JSONObject res = new JSONObject();
                                res.put("code", 1);
                                res.put("message", task.getException().getMessage());
                                newCallUnity(res, "fireBaseToken");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        try {
                            JSONObject res = new JSONObject();
                            res.put("code", 20000);
                            res.put("message", "ok");
                            res.put("data", token);
                            newCallUnity(res, "fireBaseToken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Dismisses the shared loading dialog each time the activity pauses, so a flow that opens
     * another activity loses its spinner as soon as that activity comes to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sends permission results only to the image picker, which needs them to go on to the camera
     * or the gallery after the user grants access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Finds the entry in the running-process list whose pid matches this process and returns its
     * process name, which getSignTure uses as the package name. It returns an empty string when no
     * entry matches.
     */
    public static String getApkPackageName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    /**
     * The one listener that requestInit registers with the SDK. Each callback turns an SDK result
     * into a JSON event for Unity, and most of them also close the loading dialog and send a
     * tracking event with the account id and time.
     */
    private IStarUnionListener listener = new IStarUnionListener() {

        @Override
        public void onInit(int code, String msg) {
            try {
                Logger.d("SDK初始化结束，code：" + code + ",msg:" + msg);
                // 20000 is the success code; a failure hands on the SDK's own code and message.
                if (code == 20000) {
                    JSONObject res = new JSONObject();
                    res.put("code", 20000);
                    res.put("message", "ok");
                    newCallUnity(res, "onInitSuccess");
                } else {
                    JSONObject res = new JSONObject();
                    res.put("code", code);
                    res.put("message", msg);
                    newCallUnity(res, "onInitFailed");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        @Override
        public void loginSuccess(AccountInfo info) {
            try {
                // The Unity payload is the account's own default JSON. The account_id for tracking
                // is added only when the SDK already holds a current account, and it comes from
                // the info argument.
                JSONObject res = new JSONObject(info.getDefaultJson());
                newCallUnity(res, "onStarLoginSuccess");
                Map<String, Object> parameters = new HashMap<>();
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    parameters.put("account_id", info.getAccount_id());
                }
                parameters.put("time", System.currentTimeMillis());
                parameters.put("device_id", DeviceUtils.getDeviceId(StarUnityActivity.this));
                StarUnionEvent.getInstance().trackEvent(mContext, "loginSuccess", parameters);
                closeProgress();
            } catch (Throwable e) {
                e.printStackTrace();
                closeProgress();
            }
        }

        // Closes the dialog before building anything, so even if the JSON step throws, the spinner
        // is gone. The message is sent under both message and data.
        @Override
        public void loginFailed(int code, String msg) {
            closeProgress();
            try {
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("message", msg);
                res.put("data", msg);
                newCallUnity(res, "onStarLoginFailed");
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("error_info", msg);
                parameters.put("code", code);
                StarUnionEvent.getInstance().trackEvent(mContext, "loginFailed", parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Success and failure both use the event name verifyResult, so Unity tells them apart by
        // the payload: the account JSON here, and code plus message in verifyFailed.
        @Override
        public void verifySuccess(String channel, AccountInfo info) {
            closeProgress();
            try {
                JSONObject res = new JSONObject(info.getDefaultJson());
                newCallUnity(res, "verifyResult");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void verifyFailed(int code, String msg) {
            closeProgress();
            try {
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("message", msg);
                res.put("data", msg);
                newCallUnity(res, "verifyResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void verifyCancel() {
            closeProgress();
            try {
                JSONObject res = new JSONObject();
                res.put("code", 20000);
                newCallUnity(res, "verifyCancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void cancelLogin() {
            closeProgress();
            try {
                JSONObject res = new JSONObject();
                res.put("code", 20000);
                newCallUnity(res, "onStarCancelLogin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindSuccess(AccountInfo info) {
            try {
                closeProgress();
                JSONObject res = new JSONObject(info.getDefaultJson());
                // newCallUnity writes event_name again with the same value, so this put does not
                // change the final payload.
                res.put("event_name", "onStarBindSuccess");
                newCallUnity(res, "onStarBindSuccess");
                Map<String, Object> parameters = new HashMap<>();
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    parameters.put("account_id", info.getAccount_id());
                }
                parameters.put("time", System.currentTimeMillis());
                StarUnionEvent.getInstance().trackEvent(mContext, "bindSuccess", parameters);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindFailed(int code, String msg) {
            closeProgress();
            try {
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("message", msg);
                newCallUnity(res, "onStarBindFailed");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Tracking is in its own try block, so a failure while building the Unity message in
            // the first block does not stop the bindFailed event from being recorded.
            try {
                Map<String, Object> parameters = new HashMap<>();
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                }
                parameters.put("time", System.currentTimeMillis());
                parameters.put("code", code);
                parameters.put("message", msg);
                // 当FB绑定出现10异常码的时候，需要获取包名和签名
                if (code == 10) {
                    parameters.put("error_sha1", StarUnionUtil.getAppSignSha1(mContext));
                    parameters.put("error_signtrue", fb_signTure);
                }

                StarUnionEvent.getInstance().trackEvent(mContext, "bindFailed", parameters);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        @Override
        public void cancelBind() {
            closeProgress();
            try {
                newCallUnity(new JSONObject().put("code", 20000), "onStarBindCancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void unBindFailed(int code, String msg) {
            closeProgress();
            try {
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("message", msg);
                res.put("data", msg);
                newCallUnity(res, "unbindStarFailed");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                Map<String, Object> parameters = new HashMap<>();
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                }
                parameters.put("time", System.currentTimeMillis());
                parameters.put("code", code);
                parameters.put("message", msg);
                StarUnionEvent.getInstance().trackEvent(mContext, "unBindFailed", parameters);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void unBindSuccess(AccountInfo info) {
            closeProgress();
            try {
                JSONObject res = new JSONObject(info.getDefaultJson());
                newCallUnity(res, "unbindStarSuccess");
                Map<String, Object> parameters = new HashMap<>();
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                }
                parameters.put("time", System.currentTimeMillis());

                StarUnionEvent.getInstance().trackEvent(mContext, "unBindSuccess", parameters);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void cancelUnBind() {
            closeProgress();
            try {
                newCallUnity(new JSONObject().put("code", 20000), "onStarUnBindCancel");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Caches the raw SKU JSON under the key starskuDetials before forwarding it, so that
        // loadSkuFailed can replay the last good list.
        @Override
        public void loadSkuSuccess(String skusDetials) {
            closeProgress();
            StarUnionUtil.saveDataToSharedPreferences(mContext, "starskuDetials", skusDetials);
            try {
                newCallUnity(new JSONObject(skusDetials), "onStarSkuSuccess");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadSkuFailed(int code, String msg) {
            try {
                // When a cached list exists, Unity receives it as an onStarSkuSuccess event and
                // sees no failure. onStarSkuFailed is sent only when nothing was ever cached,
                // while the failure is still tracked in every case.
                String starSkuDetials = StarUnionUtil.getDataFromSharedPreferences(mContext, "starskuDetials");
                if (!TextUtils.isEmpty(starSkuDetials)) {
                    newCallUnity(new JSONObject(starSkuDetials), "onStarSkuSuccess");
                } else {
                    JSONObject res = new JSONObject();
                    res.put("code", code);
                    res.put("message", msg);
                    newCallUnity(res, "onStarSkuFailed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                Map<String, Object> parameters = new HashMap<>();
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                }
                parameters.put("time", System.currentTimeMillis());
                parameters.put("code", code);
                parameters.put("message", msg);
                StarUnionEvent.getInstance().trackEvent(mContext, "loadSkuFailed", parameters);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void loadBindInfo(AccountInfo info) {
            try {
                newCallUnity(new JSONObject(info.getDefaultJson()), "loadBindInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void verifyCode(int code, String msg) {
            try {
                closeProgress();
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("data", msg);
                newCallUnity(res, "verifyEmailCode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getEmailCode(int code) {
            try {
                closeProgress();
                JSONObject res = new JSONObject();
                res.put("code", code);
                newCallUnity(res, "getEmailCode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The bind state goes under status and not code, and code is always 20000 here.
        @Override
        public void checkBindStatus(int statusCode) {
            try {
                closeProgress();
                JSONObject res = new JSONObject();
                res.put("code", 20000);
                res.put("status", statusCode);
                newCallUnity(res, "checkBindStatus");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The Unity event name checkBindAccountStatus matches the request method
        // checkBindAccountStatus, not this callback's name.
        @Override
        public void isBindEmail(int isBindEmail) {
            try {
                closeProgress();
                JSONObject res = new JSONObject();
                res.put("code", 20000);
                res.put("status", isBindEmail);
                newCallUnity(res, "checkBindAccountStatus");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updatePassWord(int code, String msg) {
            try {
                closeProgress();
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("message", msg);
                newCallUnity(res, "updatePwdResult");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deleteResult(int code) {
            try {
                closeProgress();
                JSONObject res = new JSONObject();
                res.put("code", code);
                newCallUnity(res, "deleteAccountResult");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 设置初始化时使用的包名
     *
     * @param packgeName 发包的包名
     */
    public void setPackageName(String packgeName) {
        // Only stores the value. It takes effect when getSignTure runs during the next
        // requestInit.
        packageName = packgeName;
    }

    /**
     * Hashes each signing certificate with SHA and Base64-encodes it with DEFAULT flags, which add
     * a line break at the end. When there are several signers, the last one in the array wins.
     */
    private void getSignTure() {
        String packageName;
        try {
            PackageInfo info;
            if (!TextUtils.isEmpty(this.packageName)) {
                packageName = this.packageName;
                info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } else {
                packageName = getApkPackageName(mContext);
                info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                fb_signTure = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("FB_SIGN:", fb_signTure);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     *
     * @param platform_appId 平台appId
     * @param channelId      发包渠道id
     */
    public void requestInit(String platform_appId, String channelId) {
        // Both ids must be non-empty decimal integers. An empty one only logs, while a non-numeric
        // one makes Integer.parseInt throw out of this method before init runs.
        Log.d("StarUnionSDK", "requestInit:platAppId=" + platform_appId + ",channel=" + channelId);
        if (!TextUtils.isEmpty(platform_appId) && !TextUtils.isEmpty(channelId)) {
            // The listener and the debug flag are set before init, so the onInit result and the
            // environment choice both apply to this init.
            StarUnionSDK.getInstance().setListener(listener);
            //测试参数
            StarUnionSDK.getInstance().setDebug(isDebug);
            StarUnionSDK.getInstance().init(this, Integer.parseInt(platform_appId), Integer.parseInt(channelId));
            // Runs after init starts, so fb_signTure is filled in by the time a bind can fail.
            getSignTure();
        } else {
            Log.d("StarUnionSDK", "初始化参数缺失，初始化失败！！");
        }
    }

    // 国家代码（由app传递过来）
    public void requestCountryCode(String country_code) {
        // Passes the value straight to the SDK without any check.
        StarUnionSDK.getInstance().setIp_address_operation(country_code);
    }

    /**
     * 加载绑定信息
     */
    public void requestBindInfo(String account_id) {
        // A non-empty id is parsed as a long, so a value such as "12a" is caught and logged and
        // nothing is loaded. An empty id falls back to the current account, and with no account
        // nothing happens.
        try {
            if (!TextUtils.isEmpty(account_id)) {
                long account_long_id = Long.parseLong(account_id);
                StarUnionSDK.getInstance().loadBindInfo(account_long_id);
            } else {
                if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                    StarUnionSDK.getInstance().loadBindInfo(StarUnionSDK.getInstance().getAccountInfo().getAccount_id());
                }
            }
        } catch (Throwable e) {
            Logger.d("数据转换时出现了异常");
            e.printStackTrace();
        }
    }

    // 获取AF id
    public String getAppsFlyerId() {
        // Asks StarUnionEvent for the id using this activity as the context.
        return StarUnionEvent.getInstance().getAppsFlyerId(this);
    }

    /**
     * GamePlayer侧选中服务器后进入游戏
     *
     * @param server_id 游戏内的区服id
     */
    public void enterGame(String server_id) {
        // The spinner stays up until a listener callback or onPause closes it.
        showProgress("", true);
        StarAccount.getInstance().enterGame(server_id);
    }

    /**
     * 商品详情请求
     */
    public void requestSkuDetails(String productIDs) {
        // An empty argument returns without a spinner or a callback. Otherwise the string is
        // parsed as JSON, serialized again and mapped by Gson onto GoodIds, whose product id list
        // is what is loaded.
        if (TextUtils.isEmpty(productIDs)) {
            Logger.d("商品id列表为空");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(productIDs);
            Gson gson = new Gson();
            GoodIds goodIds = gson.fromJson(jsonObject.toString(), GoodIds.class);
            StarAccount.getInstance().loadSkuList(goodIds.getProductIdList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除账号
     */
    public void deleteAccount() {
        // The result comes back through the listener's deleteResult as deleteAccountResult, which
        // also closes the spinner.
        showProgress("", true);
        StarUnionSDK.getInstance().deleteAccount();
    }

    /**
     * C# 复制文本到剪贴板
     *
     * @return 总是true
     */
    public boolean copy(String text) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, text);
// 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        // Reports true however the clipboard call went. The clip is plain text with a null label.
        return true;
    }


    /**
     * @param uid 通过渠道id绑定到uid
     */
    public void verifyAccount(String uid) {
        // The outcome arrives as verifyResult or verifyCancel through the listener, each of which
        // closes the spinner.
        showProgress("", true);
        StarAccount.getInstance().verify(uid);
    }

    /**
     * 是否为测试环境,1测试环境，0生产环境
     *
     * @param isDebug "1"为测试环境
     */
    public void requestDebug(String isDebug) {
        // Only "1" turns debug on, any other non-empty value turns it off, and null or empty
        // leaves the flag as it was. The flag is read only by requestInit, so call this first.
        if (!TextUtils.isEmpty(isDebug)) {
            if (isDebug.equals("1")) {
                this.isDebug = true;
            } else {
                this.isDebug = false;
            }
        }

    }

    /**
     * 邮箱是否被绑定
     *
     * @param email 邮箱
     */
    public void checkBindEmailStatus(String email) {
        // The answer arrives as the listener's checkBindStatus event.
        StarUnionSDK.getInstance().checkBindEmailStatus(email);
    }

    /**
     * 检查当前用户是否绑定过邮箱
     */
    public void checkBindAccountStatus(String authToken) {
        // The answer arrives as the listener's checkBindAccountStatus event.
        StarUnionSDK.getInstance().checkisBindEmail(authToken);
    }

    /**
     * C# 打开第三方登录界面
     *
     * @param login_channel 渠道值
     */
    public void requestLogin(String login_channel) {
        Logger.d("开始调用登录，渠道为：" + login_channel);
        // An empty channel opens the SDK's own login dialog with no spinner. A named channel shows
        // the spinner and logs in on that channel directly.
        if (TextUtils.isEmpty(login_channel)) {
            StarAccount.getInstance().startLoginDialog(this);
        } else {
            showProgress("", true);
            StarAccount.getInstance().login(login_channel);
        }
    }

    /**
     * C# 调用修改密码链接
     *
     * @param authToken 修改密码的关键码
     * @param newPwd    新密码
     */
    public void requestUpdatePwd(String authToken, String newPwd) {
        // The result comes back as updatePwdResult through the listener's updatePassWord, which
        // closes the spinner.
        Logger.d("调用修改密码");
        showProgress("", true);
        StarUnionSDK.getInstance().updatePassWord(authToken, newPwd);
    }

    /**
     * C# 调用邮箱登陆
     *
     * @param email 登陆邮箱
     * @param gpwd  登陆密码
     */
    public void requestEmailLogin(String email, String gpwd) {
        // Success or failure is reported through the listener's login callbacks, which close the
        // spinner.
        showProgress("", true);
        StarUnionSDK.getInstance().loginByEmail(email, gpwd);
    }

    /**
     * C# 游戏内登录其他账号
     */
    public void requestLoginNewAccount() {
        // Shows the spinner, then asks StarAccount to start a login with a different account.
        showProgress("", true);
        StarAccount.getInstance().loginNewAccount();
    }

    /**
     * C# 调用绑定接口
     *
     * @param bind_channel 将要绑定的第三方id
     */
    public void requestBind(String bind_channel) {
        Logger.d("将要绑定的第三方渠道为：" + bind_channel);
        // An empty channel returns without a spinner or any event, so Unity gets no answer for it.
        if (TextUtils.isEmpty(bind_channel)) {
            return;
        }
        showProgress("", true);
        StarAccount.getInstance().bind(bind_channel);
    }

    /**
     * C# 调用解绑接口
     *
     * @param unbind_channel 将要解绑的第三方id
     */
    public void requestUnBind(String unbind_channel) {
// 渠道id
        Logger.d("将要解除绑定的第三方渠道为：" + unbind_channel);
        // Like requestBind: an empty channel gives no spinner and no callback.
        if (TextUtils.isEmpty(unbind_channel)) {
            return;
        }
        showProgress("", true);
        StarAccount.getInstance().unBind(unbind_channel);
    }

    /**
     * 是否被快速点击
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // Compares against the previous call and then records this one, so even a call that counts
        // as fast restarts the window. Example: calls at 0 s, 5 s and 14 s give false, then true
        // (5 s is under 8 s), then false (9 s since the call at 5 s).
        boolean isClick = (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME);
        lastClickTime = currentTime;
        return isClick;
    }

    /**
     * 调用问卷调查
     */
    public void requestOpenWebView() {
        // Needs loadQuestionData to have finished first, since that sets questionResponse and
        // jsonQuestion. The link, id and title are sent as separate extras, and the enriched
        // parameter JSON goes as one string.
        if (questionResponse != null) {
            Intent intent = new Intent(mContext, QuestionActivity.class);
            intent.putExtra("link", questionResponse.getLink());
            intent.putExtra("question_id", questionResponse.getUuid());
            intent.putExtra("title", questionResponse.getTitle());
            try {
                jsonQuestion.put("title", questionResponse.getTitle());
                jsonQuestion.put("device_os", StarUnionSDK.getInstance().getDeviceInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("question_json", jsonQuestion.toString());
            startActivity(intent);
        }

    }

    /**
     * C# 调用加载问卷调查的数据
     */
    public void loadQuestionData(String data) {
        // The spinner is shown first and closed either on a missing id or in the callback. The
        // parsed JSON is kept in jsonQuestion even when no sdk_questionnaire_id is present.
        Logger.d("加载问卷调查的参数：" + data);
        showProgress("", true);
        JSONObject json = null;
        String question_id = null;
        try {
            json = new JSONObject(data);
            jsonQuestion = json;
            if (jsonQuestion.has("sdk_questionnaire_id")) {
                question_id = jsonQuestion.getString("sdk_questionnaire_id");
            }
            // device_os is added here and written again in requestOpenWebView with the same
            // source.
            jsonQuestion.put("device_os", StarUnionSDK.getInstance().getDeviceInfo());
            if (TextUtils.isEmpty(question_id)) {
                Logger.d("问卷调查id为空，无法调起问卷页面！！");
                closeProgress();
                return;
            }
            StarUnionSDK.getInstance().getQuestionInfo(question_id, new Callback() {
                @Override
                public void onback(Object obj, String json) {
                    closeProgress();
                    try {
                        // The callback result object is cast to QuestionResponse and kept for
                        // requestOpenWebView, while Unity receives the raw JSON string under data.
                        questionResponse = (QuestionResponse) obj;
                        JSONObject result = new JSONObject().put("code", 20000).put("data", json);
                        newCallUnity(result, "loadQuestionDataForResult");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * C# 调用支付接口
     *
     * @param productId   商品id
     * @param orderID     订单id
     * @param productName 商品名称
     */

    public void requestPay(String productId, String orderID,
                           String productName, String extraInfo) {
        // A new payment is refused with code 10009 only while the previous one has not reported
        // back and less than 60 * 1000 = 60000 ms have passed since it started. Example: a payment
        // at t = 0 s blocks a call at t = 42 s. A call at t = 61 s goes through even if the first
        // never finished, and it restarts the window.
        if (is_pay_end == false) {
            if (System.currentTimeMillis() - lastPayTime < 60 * 1000L) {
                try {
                    JSONObject res = new JSONObject();
                    res.put("code", 10009);
                    res.put("message", "距离上次支付操作未满一分钟");
                    newCallUnity(res, "onStarPayFailed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // The flag and the timestamp are set before the SDK call, so a second requestPay that
        // arrives before any callback is refused by the guard above.
        is_pay_end = false;
        lastPayTime = System.currentTimeMillis();

        // The payment channel is fixed here and not taken from Unity.
        String channelId = "google";
        showProgress("", true);
        // Each of the three callbacks sets is_pay_end back to true and closes the spinner. The
        // captured orderID goes into every tracking event for this payment.
        StarAccount.getInstance().pay(channelId, productId, orderID, productName, extraInfo,
                new OnPayListener() {
                    @Override
                    public void paySuccess(String data) {
                        closeProgress();
                        is_pay_end = true;
                        try {
                            JSONObject res = new JSONObject();
                            res.put("code", 20000);
                            res.put("message", "ok");
                            res.put("data", data);
                            newCallUnity(res, "onStarPaySuccess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            Map<String, Object> parameters = new HashMap<>();
                            if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                                parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                            }
                            parameters.put("time", System.currentTimeMillis());
                            parameters.put("order_id", orderID);

                            StarUnionEvent.getInstance().trackEvent(mContext, "paySuccess", parameters);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void payFailed(int code, String msg) {
                        is_pay_end = true;
                        closeProgress();
                        try {
                            JSONObject res = new JSONObject();
                            res.put("code", code);
                            res.put("message", msg);
                            res.put("data", msg);
                            newCallUnity(res, "onStarPayFailed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            Map<String, Object> parameters = new HashMap<>();
                            if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                                parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                            }
                            parameters.put("time", System.currentTimeMillis());
                            parameters.put("order_id", orderID);
                            parameters.put("desc", msg);
                            parameters.put("errorCode", code);
                            StarUnionEvent.getInstance().trackEvent(mContext, "payFailed", parameters);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void payCancel() {
                        is_pay_end = true;
                        closeProgress();
                        try {
                            newCallUnity(new JSONObject().put("code", 20000), "onStarPayCancel");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            Map<String, Object> parameters = new HashMap<>();
                            if (StarUnionSDK.getInstance().getAccountInfo() != null) {
                                parameters.put("account_id", StarUnionSDK.getInstance().getAccountInfo().account_id);
                            }
                            parameters.put("time", System.currentTimeMillis());
                            parameters.put("order_id", orderID);
                            StarUnionEvent.getInstance().trackEvent(mContext, "payCancel", parameters);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 调用分享
     *
     * @param title   标题
     * @param desc    描述
     * @param img_url 分享的地址
     */
    public void requestCallSDKShare(String sdk, String type, String title,
                                    String desc, String img_url, String sys_url, String user_id, String game_id) {
        // Passes only img_url, with this activity, to the share call.
        ThirdFB.getInstance().share(this, img_url);

    }

    /**
     * 获取当前账号ID
     *
     * @return 账号ID，未登录时为空串
     */
    public String getUserId_2() {
        // Returns an empty string when there is no current account, otherwise the account id
        // converted to a decimal string.
        if (StarUnionSDK.getInstance().getAccountInfo() == null) {
            return "";
        }
        return StarUnionSDK.getInstance().getAccountInfo().getAccount_id() + "";
    }

    /**
     * Uses the same DeviceUtils id that loginSuccess attaches to its tracking event.
     */
    public String getDeviceID() {
        return DeviceUtils.getDeviceId(this);
    }

    /**
     * 是否绑定Google渠道
     *
     * @return true/false 是/否
     */
    public boolean requestIsBindGoogle() {
        // Asks StarAccount whether the current account has the google channel bound.
        return StarAccount.getInstance().isBindChannel("google");
    }


    /**
     * 上传应用的事件点
     */
    public void trackEvent(String event, String key, String value) {
        // Sends a single key/value pair as the whole parameter map.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(key, value);
        StarUnionEvent.getInstance().trackEvent(this, event, parameters);
    }

    /**
     * 是否绑定FaceBook渠道
     */
    public boolean requestIsBindFaceBook() {
        // Same check as requestIsBindGoogle, for the facebook channel.
        return StarAccount.getInstance().isBindChannel("facebook");
    }

    /**
     * Logs the text and shows it as a short toast on the base context.
     */
    public void showMsg(final String msg) {
        Logger.d(msg);
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
                .show();

    }

    //-----------------UNITY回调方法-----------------------

    /**
     * 设置名之后，回调到Unity，参数会根据自己来配置
     *
     * @param uniyObjName Unity中自己的游戏对象gjName，Unity调用之后传入
     */
    public void setUnityGameObjectName(String uniyObjName) {
        // Must run before any event Unity wants to receive, since callUnityFunc drops every
        // message while this name is empty.
        gameObjectName = uniyObjName;
        Logger.d("gameObjectName=" + gameObjectName);
    }

    /**
     * System.exit ends the process right after finish is requested, so later lifecycle callbacks
     * such as onDestroy may not run.
     */
    public void exitGame() {
        this.finish();
        System.exit(0);
    }

    /**
     * 回调Unity公共函数
     *
     * @param funcName Unity侧的函数名
     * @param data     传给Unity的数据
     */
    public void callUnityFunc(String funcName, String data) {
        Logger.d("通知unity,funcName:" + funcName);
        // A missing object name is logged and the message is lost, with no queueing for later.
        if (TextUtils.isEmpty(gameObjectName)) {
            Logger.d("gameObject is null,no listener is Ready!!!");
            return;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, funcName, data);
    }

    /**
     * One dialog is reused across all requests. A new dialog does not get the message, which is
     * applied only on later calls. The cancel, dismiss and key listeners are cleared each time so
     * that ones left by the three-argument variant do not fire, and show is skipped when the
     * dialog is already visible.
     */
    public Dialog showProgress(final CharSequence message,
                               final boolean cancelable) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            } else {
                loadingDialog.setTitle(message);
            }
            loadingDialog.setOnCancelListener(null);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loadingDialog;
    }

    /**
     * Same setup as the two-argument form but it installs the given cancel listener and calls show
     * even when the dialog is already visible.
     */
    public Dialog showProgress(final CharSequence message,
                               boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            } else {
                loadingDialog.setTitle(message);
            }
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    /**
     * Safe to call when no dialog was ever created or when it is already hidden. Dismiss errors
     * are only printed.
     */
    public void closeProgress() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty value only logs, and any other string is passed to the SDK unchanged.
     */
    public void requestABServer(String serverType) {
        if (!TextUtils.isEmpty(serverType)) {
            StarUnionSDK.getInstance().setTServer(serverType);
        } else {
            Log.d("StarUnionSDK", "请传入当前出包的服务器环境配置！！");
        }
    }

    /**
     * Hands the single key/value pair straight to StarUnionEvent.
     */
    public void requestFireBaseEvent(String eventName, String key, String value) {
        StarUnionEvent.getInstance().firebaseEvent(eventName, key, value);
    }

    /**
     * 选择头像
     */
    public void selectImage(String type) {
        // Any value other than "1" or "2" is ignored with no log and no callback.
        if (TextUtils.isEmpty(type)) {
            Logger.d("调用的渠道类型不能为空");
            return;
        }
        // 判断是图片选择相机还是相册
        if (type.equals("1")) {
            camera();
        } else if (type.equals("2")) {
            album();
        }
    }

    /**
     * 选择头像
     */
    public void selectCustomImage(String type,int width,int height) {
        // Same dispatch as selectImage, but the crop uses the given size instead of 150 by 150.
        if (TextUtils.isEmpty(type)) {
            Logger.d("调用的渠道类型不能为空");
            return;
        }
        // 判断是图片选择相机还是相册
        if (type.equals("1")) {
            camera(width,height);
        } else if (type.equals("2")) {
            album(width,height);
        }
    }

    /**
     * The result is delivered only after cropping, in onCropImage. The picked image alone is not
     * sent, since onPickImage is empty.
     */
    private void camera() {
        imagePicker.startCamera(mContext, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }

            /**
             * 裁剪完成后的回调
             */
            @Override
            public void onCropImage(Uri imageUri) {
                // Opened read-only and closed when the block ends, also when reading throws;
                // imageToBase64 closes the stream built on this descriptor.
                try (ParcelFileDescriptor mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();
                    String base64Bytes = imageToBase64(new FileInputStream(fileDescriptor));
                    Log.d("CROP_PICTURE:", base64Bytes);
                    JSONObject res = new JSONObject();
                    res.put("code", 20000);
                    res.put("data", base64Bytes);
                    newCallUnity(res, "customHead");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // 选择图片后，根据需求进行截图配置
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // A fixed 150 by 150 output with a 1:1 ratio and no multi-touch or guidelines, so
                // the avatar is always square.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(150, 150)
                        .setAspectRatio(1, 1);
            }
        });
    }

    /**
     * Gallery version of camera(). It uses the same crop settings and sends the same customHead
     * event with the Base64 image under data.
     */
    private void album() {
        imagePicker.startChooser(mContext, new ImagePicker.Callback() {

            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void onCropImage(Uri imageUri) {
                try (ParcelFileDescriptor mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();
                    String base64Bytes = imageToBase64(new FileInputStream(fileDescriptor));
                    Log.d("CROP_PICTURE:", base64Bytes);
                    JSONObject res = new JSONObject();
                    res.put("code", 20000);
                    res.put("data", base64Bytes);
                    newCallUnity(res, "customHead");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(150, 150)
                        .setAspectRatio(1, 1);
            }
        });
    }


    /**
     * width and height become the requested crop size, but the ratio stays 1:1. For example, 300
     * by 200 still gives a square crop box that is resized to that request.
     */
    private void camera(int width, int height) {
        imagePicker.startCamera(mContext, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }

            /**
             * 裁剪完成后的回调
             */
            @Override
            public void onCropImage(Uri imageUri) {
                try (ParcelFileDescriptor mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();
                    String base64Bytes = imageToBase64(new FileInputStream(fileDescriptor));
                    Log.d("CROP_PICTURE:", base64Bytes);
                    JSONObject res = new JSONObject();
                    res.put("code", 20000);
                    res.put("data", base64Bytes);
                    newCallUnity(res, "customHead");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // 选择图片后，根据需求进行截图配置
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(width, height)
                        .setAspectRatio(1, 1);
            }
        });
    }

    /**
     * Gallery version of camera(width, height), with the same sized square crop and the same
     * customHead event.
     */
    private void album(int width, int height) {
        imagePicker.startChooser(mContext, new ImagePicker.Callback() {

            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void onCropImage(Uri imageUri) {
                try (ParcelFileDescriptor mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r")) {
                    FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();
                    String base64Bytes = imageToBase64(new FileInputStream(fileDescriptor));
                    Log.d("CROP_PICTURE:", base64Bytes);
                    JSONObject res = new JSONObject();
                    res.put("code", 20000);
                    res.put("data", base64Bytes);
                    newCallUnity(res, "customHead");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(width, height)
                        .setAspectRatio(1, 1);
            }
        });
    }

    // 网络检测调用
    public void requestCheckNetWork(String domain) {
        // Odd calls show the spinner and clear the log. Even calls only flip the flag back and
        // leave the spinner to closeProgress or onPause. Example: the first call shows the spinner
        // and sets isRunning to true, and the second sets it to false.
        if (!isRunning) {
            //显示进度条
            showProgress("", true);
            // 主动重置之前的内容
            netDiagnolog = "";
        }
        isRunning = !isRunning;


    }

    // 绑定邮箱的接口
    public void bindEmail(String uid, String email, String code, String pwd) {
        // Uses its own bind listener rather than the shared one. It sends the same
        // onStarBindSuccess and onStarBindFailed events but records no tracking events.
        try {
            Logger.d("绑定邮箱：" + uid + "，" + email);
            showProgress("", true);
            // uid must parse as a long, otherwise the outer catch only prints the error.
            StarUnionSDK.getInstance().bindEmail(Long.parseLong(uid), email, code, pwd, new OnBindListener() {
                @Override
                public void onBindSuccess(AccountInfo accountInfo) {
                    closeProgress();
                    try {
                        newCallUnity(new JSONObject(accountInfo.getDefaultJson()), "onStarBindSuccess");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBindFailed(int code, String msg) {
                    closeProgress();
                    try {
                        JSONObject res = new JSONObject();
                        res.put("code", code);
                        res.put("message", msg);
                        newCallUnity(res, "onStarBindFailed");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 获取邮箱验证码的接口
    public void getEmailCode(String email, String from) {
        // The result comes back through the listener's getEmailCode, which closes the spinner and
        // sends getEmailCode with the code.
        showProgress("", true);
        StarUnionSDK.getInstance().getEmailCode(email, from);
    }

    // 校验邮箱验证码的接口
    public void verifyEmailCode(String email, String code) {
        // The result arrives as verifyEmailCode with code and data through the listener's
        // verifyCode.
        showProgress("", true);
        StarUnionSDK.getInstance().verifyEmailCode(email, code);
    }

    // 校验flexion支付订单
    public void verifyflexionOrder(String gpToken) {
        // Each field is read only when its key is present. Missing keys stay null, and a missing
        // price stays 0, so the SDK receives nulls for them. A string that is not JSON is caught,
        // and nothing is sent.
        try {
            JSONObject data = new JSONObject(gpToken);
            String store = null;
            String orderId = null;
            String session = null;
            String roleId = null;
            String serverId = null;
            String cp_order_id = null;
            String currency = null;
            String cp_prodoct_id = null;
            double price = 0;

            if (data.has("Store")) {
                store = data.optString("Store", "");
            }
            if (data.has("TransactionID")) {
                orderId = data.optString("TransactionID", "");
            }
            if (data.has("Payload")) {
                session = data.optString("Payload", "");
            }
            if (data.has("role_id")) {
                roleId = data.optString("role_id", "");
            }
            if (data.has("server_id")) {
                serverId = data.optString("server_id", "");
            }
            if (data.has("cp_order_id")) {
                cp_order_id = data.optString("cp_order_id", "");
            }
            if (data.has("price")) {
                price = data.optDouble("price", 0);
            }
            if (data.has("currency")) {
                currency = data.optString("currency", "");
            }
            if (data.has("cp_product_id")) {
                cp_prodoct_id = data.optString("cp_product_id", "");
            }


            StarUnionSDK.getInstance().verify_flexion_order(store, orderId, session,
                    roleId, serverId, cp_order_id, currency, price, cp_prodoct_id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the manufacturer string from DeviceUtils straight back to Unity.
     */
    public String requestDeviceManuf() {
        return DeviceUtils.getDeviceManuf();
    }

    /**
     * Passes the device model string from DeviceUtils straight back to Unity.
     */
    public String requestDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    /**
     * Uses this activity as the context for the language lookup.
     */
    public String requestDeviceLanguage() {
        return DeviceUtils.getDeviceLanguage(this);
    }


    /**
     * Adds event_name to the caller's own object, changing it in place, then sends the whole
     * object as a string to StarNativeBack. Any exception is printed and the event is lost.
     */
    public void newCallUnity(JSONObject res, String event_name) {
        try {
            res.put("event_name", event_name);
            callUnityFunc("StarNativeBack", res.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the ad id from the SDK's parameters, so it depends on what the SDK has stored there.
     */
    public String getAdId() {
        return StarUnionSDK.getInstance().getSdkParams().getAdID();
    }

    /**
     * A constant string that is not read from the SDK.
     */
    public String getSDKVersion() {
        return "1.2.8";
    }
}
