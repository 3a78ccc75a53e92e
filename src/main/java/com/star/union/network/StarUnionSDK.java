/*
 * Runs every account, email, store and questionnaire job of the SDK against the gateway through
 * StarUnionApi. Most public methods wrap one call in request, which queues it on a single worker
 * thread and posts the wrapper back to the main looper. There the answer is mapped to the listener
 * or to a caller's consumer, and 20000 is the success code throughout. init must run first, since
 * it stores the activity, application and SdkParams that request objects and later calls read. The
 * logged-in AccountInfo is shared state: login answers set it, bind answers for the same account
 * replace it, and a successful delete clears it.
 */
package com.star.union.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.BindStatus;
import com.star.union.network.entity.response.LogInfo;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.ResponseWrapper;
import com.star.union.network.listener.IStarUnionListener;
import com.star.union.network.plugin.interfaces.Callback;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.QuestionListener;
import com.star.union.network.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.Analytics;

/**
 * The SDK's entry point. Each request runs its StarUnionApi call on the SDK's worker thread, one at
 * a time, and answers on the main thread through the listener.
 */
public class StarUnionSDK {
    private static final StarUnionSDK instance = new StarUnionSDK();
    /**
     * There is one thread, so queued calls reach the gateway in the order they were made, each
     * finishing before the next starts.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Every answer calls this without a null check, so it must be set before the first request
     * completes.
     */
    private IStarUnionListener listener;
    private QuestionListener questionListener;
    /**
     * When true, init selects the "Beta" server and tServer is ignored.
     */
    private boolean debug;
    private String tServer;
    private String ip_address_operation;
    /**
     * Set by init; showOutServiceDialog shows nothing until it is.
     */
    private Activity activity;
    private Application application;
    private SdkParams sdkParams;
    /**
     * Null until a login answers 20000, and null again after a successful delete; request objects
     * read the current account id from it.
     */
    private AccountInfo accountInfo;

    public static StarUnionSDK getInstance() {
        return instance;
    }

    public void setListener(IStarUnionListener listener) {
        this.listener = listener;
    }

    public IStarUnionListener getListener() {
        return listener;
    }

    public void setQuestionListener(QuestionListener questionListener) {
        this.questionListener = questionListener;
    }

    public QuestionListener getQuestionListener() {
        return questionListener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The server to use outside debug mode: "formal", "Release" or "Beta" (StarUnionApi.setDebug).
     */
    public void setTServer(String tServer) {
        this.tServer = tServer;
    }

    public void setIp_address_operation(String ip_address_operation) {
        this.ip_address_operation = ip_address_operation;
    }

    public String getIp_address_operation() {
        return ip_address_operation;
    }

    /**
     * Picks the host, reports the device to the gateway (onInit tells how that went) and resends
     * one stored order verification.
     */
    public void init(Activity activity, int appId, int channelId) {
        // The activity, application and SdkParams are stored before any request is queued. Request
        // objects fill app_id, channel_id and device_id from them when built, and would otherwise
        // keep 0 and null.
        this.activity = activity;
        application = activity.getApplication();
        StarUnionApi.setDebug(debug ? "Beta" : tServer);
        sdkParams = new SdkParams(appId, channelId, Analytics.getAdvertisingId(application));
        Logger.d("init appId=" + appId + ", channelId=" + channelId + ", server=" + StarUnionApi.SERVER_URL);
        // Only NETWORK_ERROR reaches onInit as a failure; any other code, such as ENCRYPT_ERROR
        // 10002 or OUT_OF_SERVICE 10003, is reported as 20000 "ok".
        request(StarUnionApi::uploadDeviceInfo, wrapper -> {
            if (wrapper.getCode() == ErrorCode.Server.NETWORK_ERROR.code) {
                listener.onInit(wrapper.getCode(), wrapper.getMsg());
            } else {
                listener.onInit(20000, "ok");
            }
        });
        // Queued after the upload, so on the single worker it runs once the upload has answered;
        // with no LogInfo stored, nothing is sent.
        worker.execute(() -> {
            LogInfo log = StarUnionApi.queryLogInfo();
            if (log != null) {
                StarUnionApi.backGroundTask(log.url, log.content);
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public SdkParams getSdkParams() {
        return sdkParams;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * For example "android 13"; DeviceRequest sends it as os.
     */
    public String getDeviceInfo() {
        return "android " + Build.VERSION.RELEASE;
    }

    public void loginByEmail(String email, String pwd) {
        request(() -> StarUnionApi.loginByEmail(email, pwd), this::loginAnswer);
    }

    /**
     * Guest login: the device's account, or with cover a new one for the device.
     */
    public void guestLogin(boolean cover) {
        request(() -> StarUnionApi.buildAccount(cover), this::loginAnswer);
    }

    public void channelLogin(String channel, String openId, String nickName) {
        // openId is passed twice, together with ip_address_operation and the SdkParams channel id,
        // so init must have run.
        request(() -> StarUnionApi.login(openId, channel, nickName, ip_address_operation, openId, sdkParams.getChannelId()),
                this::loginAnswer);
    }

    /**
     * The account is stored before loginSuccess is called, so the listener already sees it through
     * getAccountInfo; a failed login leaves any earlier account in place.
     */
    private void loginAnswer(ResponseWrapper<AccountInfo> wrapper) {
        if (wrapper.getCode() == 20000) {
            accountInfo = wrapper.getObject();
            listener.loginSuccess(accountInfo);
        } else {
            listener.loginFailed(wrapper.getCode(), wrapper.getMsg());
        }
    }

    /**
     * Finds the account that a channel's sign-in belongs to.
     */
    public void verifyChannel(String channel, String openId, String nickName) {
        // Unlike a login, success here does not replace the current account; the found account
        // goes to the listener together with the channel.
        request(() -> StarUnionApi.verifyAccount(openId, channel, nickName, ip_address_operation, openId, sdkParams.getChannelId()),
                wrapper -> {
                    if (wrapper.getCode() == 20000) {
                        listener.verifySuccess(channel, wrapper.getObject());
                    } else {
                        listener.verifyFailed(wrapper.getCode(), wrapper.getMsg());
                    }
                });
    }

    public void bindChannel(String channel, String openId, String nickName) {
        // accountInfo is read on the worker when the call runs, so a login must have succeeded
        // first. The channel name fills both the platform id and the platform name, and the
        // picture url is empty.
        request(() -> StarUnionApi.bindThirdAccount(accountInfo.account_id, openId, channel, nickName, channel, sdkParams.getChannelId(), ""),
                wrapper -> {
                    if (wrapper.getCode() == 20000) {
                        listener.bindSuccess(updateAccount(wrapper.getObject()));
                    } else {
                        listener.bindFailed(wrapper.getCode(), wrapper.getMsg());
                    }
                });
    }

    public void unbindChannel(String channel, String openId, String nickName) {
        request(() -> StarUnionApi.unbindThird(accountInfo.account_id, openId, channel, nickName, channel, sdkParams.getChannelId(), ""),
                wrapper -> {
                    if (wrapper.getCode() == 20000) {
                        listener.unBindSuccess(updateAccount(wrapper.getObject()));
                    } else {
                        listener.unBindFailed(wrapper.getCode(), wrapper.getMsg());
                    }
                });
    }

    /**
     * A bind answer for the current account replaces it, so its bindings stay current.
     */
    private AccountInfo updateAccount(AccountInfo info) {
        // Example: with account 42 current, an answer for 42 replaces it, while an answer for 7
        // leaves 42 in place and is only passed on; a null answer never replaces.
        if (accountInfo != null && info != null && accountInfo.account_id == info.account_id) {
            accountInfo = info;
        }
        return info;
    }

    public void loadBindInfo(long accountId) {
        // Only success is answered; a failed lookup calls nothing on the listener.
        request(() -> StarUnionApi.loadBindInfo(accountId), wrapper -> {
            if (wrapper.getCode() == 20000) {
                listener.loadBindInfo(wrapper.getObject());
            }
        });
    }

    /**
     * Deleting forgets the current account.
     */
    public void deleteAccount() {
        request(StarUnionApi::deleteAccount, wrapper -> {
            // The account is forgotten only on 20000, but deleteResult gets the code either way.
            if (wrapper.getCode() == 20000) {
                accountInfo = null;
            }
            listener.deleteResult(wrapper.getCode());
        });
    }

    /**
     * Answers with the status (1 bound, 0 not), or the error code when the gateway gave none.
     */
    public void checkBindEmailStatus(String email) {
        request(() -> StarUnionApi.checkEmailBind(email), wrapper -> listener.checkBindStatus(status(wrapper)));
    }

    public void checkisBindEmail(String authToken) {
        request(() -> StarUnionApi.emailIsBind(authToken), wrapper -> listener.isBindEmail(status(wrapper)));
    }

    private static int status(ResponseWrapper<BindStatus> wrapper) {
        // Example: code 20000 with status 1 gives 1, while code 10001 gives 10001, so callers tell
        // an error from a status by its value.
        return wrapper.getCode() == 20000 ? wrapper.getObject().getStatus() : wrapper.getCode();
    }

    public void updatePassWord(String authToken, String newPwd) {
        request(() -> StarUnionApi.updatePassWord(authToken, newPwd), wrapper -> listener.updatePassWord(wrapper.getCode(), wrapper.getMsg()));
    }

    public void getEmailCode(String email, String from) {
        request(() -> StarUnionApi.getEmailCode(email, from), wrapper -> listener.getEmailCode(wrapper.getCode()));
    }

    public void verifyEmailCode(String email, String code) {
        request(() -> StarUnionApi.verifyEmailCode(email, code), wrapper -> listener.verifyCode(wrapper.getCode(), wrapper.getMsg()));
    }

    public void bindEmail(long accountId, String email, String code, String pwd, OnBindListener bindListener) {
        request(() -> StarUnionApi.bindEmail(accountId, email, code, pwd), wrapper -> {
            if (wrapper.getCode() == 20000) {
                bindListener.onBindSuccess(updateAccount(wrapper.getObject()));
            } else {
                bindListener.onBindFailed(wrapper.getCode(), wrapper.getMsg());
            }
        });
    }

    /**
     * The callback gets the QuestionResponse and its JSON, or on failure the wrapper and its msg.
     */
    public void getQuestionInfo(String questionnaireId, Callback callback) {
        request(() -> StarUnionApi.getQuestionInfo(questionnaireId), wrapper -> {
            if (wrapper.getCode() == 20000) {
                // A fresh Gson serializes the QuestionResponse's uuid, title and link fields for
                // the second argument.
                callback.onback(wrapper.getObject(), new Gson().toJson(wrapper.getObject()));
            } else {
                callback.onback(wrapper, wrapper.getMsg());
            }
        });
    }

    /**
     * Prices each product at the gateway; the list answers as one JSON, or the first failure.
     */
    public void loadSkuList(List<String> productIds) {
        // Runs on the worker directly instead of through request, because one task makes a gateway
        // call per product and answers only once.
        worker.execute(() -> {
            JsonArray skus = new JsonArray();
            for (String productId : productIds) {
                ResponseWrapper<PidResponse> wrapper = StarUnionApi.getSkuIds(0, productId, "");
                // Example: for ["a","b","c"] with "b" failing, "a" is priced, loadSkuFailed gets
                // b's code, "c" is never asked for and the priced "a" is dropped. An empty list
                // answers success with an empty data array.
                if (wrapper.getCode() != 20000) {
                    runOnMain(() -> listener.loadSkuFailed(wrapper.getCode(), wrapper.getMsg()));
                    return;
                }
                skus.add(new Gson().toJsonTree(wrapper.getObject()));
            }
            JsonObject res = new JsonObject();
            // Same code, message and data shape as AccountInfo.getDefaultJson, with the priced
            // products as the data array.
            res.addProperty("code", 20000);
            res.addProperty("message", "ok");
            res.add("data", skus);
            runOnMain(() -> listener.loadSkuSuccess(res.toString()));
        });
    }

    /**
     * Creates the gateway's order for a product, at the price the gateway gives it.
     */
    public void createOrder(String channel, String productId, String extraInfo, Consumer<ResponseWrapper<OrderInfo>> answer) {
        request(() -> {
            // Two gateway calls run in one worker task, and the product is priced first with
            // can_pre_order 0 and extraInfo passed along. If no product comes back, the order is
            // built with price 0 and an empty currency; with no one logged in, the account id is
            // 0.
            PidResponse sku = StarUnionApi.getSkuIds(0, productId, extraInfo).getObject();
            return StarUnionApi.buildOrderNum(accountInfo == null ? 0 : accountInfo.account_id, "", channel, "", channel,
                    sdkParams.getChannelId(), "", productId, sku == null ? 0 : sku.price, sku == null ? "" : sku.currency);
        }, answer);
    }

    /**
     * Has the gateway verify a store purchase; the request is kept until a final answer comes.
     */
    public void verifyOrder(String channel, String productId, String orderId, String purchaseToken, Consumer<ResponseWrapper<String>> answer) {
        // The answer goes to the caller's consumer on the main thread; application.getPackageName
        // needs init to have run.
        request(() -> StarUnionApi.orderVerify(accountInfo == null ? 0 : accountInfo.account_id, productId, orderId, channel,
                purchaseToken, application.getPackageName()), answer);
    }

    /**
     * Sends a Flexion purchase to the gateway; nothing is answered.
     */
    public void verify_flexion_order(String store, String orderId, String session, String roleId, String serverId,
                                     String cp_order_id, String currency, double price, String cp_product_id) {
        Logger.d("flexion order " + orderId + " store=" + store + " server=" + serverId);
        // The user id is read on the calling thread at call time, "" when no one is logged in, so
        // a later login does not change it.
        String userId = accountInfo == null ? "" : String.valueOf(accountInfo.account_id);
        // The gateway's wrapper is discarded, so neither the listener nor the caller hears how the
        // verification went.
        worker.execute(() -> StarUnionApi.flex_Verify(cp_product_id, session, cp_order_id, orderId,
                application.getPackageName(), userId, roleId, price, currency));
    }

    /**
     * Tells the player when the gateway answers that it is out of service.
     */
    public void showOutServiceDialog(int code, Object data) {
        // Only code 10003 shows the dialog, and its text is the fixed ErrorCode message; any other
        // code does nothing.
        if (code == ErrorCode.Server.OUT_OF_SERVICE.code && activity != null) {
            runOnMain(() -> new AlertDialog.Builder(activity)
                    .setMessage(ErrorCode.Server.OUT_OF_SERVICE.msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show());
        }
    }

    /**
     * The call runs on the worker and its wrapper is handed to answer on the main thread, so
     * answers may touch the UI. Every answer reads the wrapper's code, so the call must return a
     * wrapper.
     */
    private <T> void request(Supplier<ResponseWrapper<T>> call, Consumer<ResponseWrapper<T>> answer) {
        worker.execute(() -> {
            ResponseWrapper<T> wrapper = call.get();
            runOnMain(() -> answer.accept(wrapper));
        });
    }

    private static void runOnMain(Runnable runnable) {
        // A Handler on the main looper is made for each call, and posting queues the runnable
        // behind work already waiting there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
