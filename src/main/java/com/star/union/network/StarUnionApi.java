/*
 * Sends the SDK's account, binding, email, payment and questionnaire calls to a backend whose base
 * address is held in the static SERVER_URL, which setDebug chooses by mode and
 * buildAccount_by_retry can move to fallback hosts. Each package-level method builds a request
 * entity and hands it to a private sender. The sender checks connectivity, serializes with Gson,
 * passes the JSON through RSAUtil.buildSign, posts the result on a fresh OkHttpClient and parses
 * the reply into a ResponseWrapper. Most senders turn network errors, non-200 replies and parse
 * failures into a wrapper carrying ErrorCode.Server.NETWORK_ERROR. Payment verification bodies are
 * stored in SQLite before sending and removed once the server answers with one of four codes.
 * Every request except uploadFile is sent synchronously on the calling thread.
 */
package com.star.union.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.star.union.network.entity.request.BindEmailRequest;
import com.star.union.network.entity.request.BindInfoRequest;
import com.star.union.network.entity.request.BindOrderRequest;
import com.star.union.network.entity.request.BindThirdRequest;
import com.star.union.network.entity.request.BuildAccountRequest;
import com.star.union.network.entity.request.CheckBindEmail;
import com.star.union.network.entity.request.CheckisBindEmail;
import com.star.union.network.entity.request.DeleteAccountRequest;
import com.star.union.network.entity.request.DeviceRequest;
import com.star.union.network.entity.request.EmailCodeRequest;
import com.star.union.network.entity.request.LoginEmailRequest;
import com.star.union.network.entity.request.QuestionRequest;
import com.star.union.network.entity.request.SkuIdRequest;
import com.star.union.network.entity.request.ThirdLoginRequest;
import com.star.union.network.entity.request.UpdatePwdRequest;
import com.star.union.network.entity.request.VerifyEcRequest;
import com.star.union.network.entity.request.VerifyFlexRequest;
import com.star.union.network.entity.request.VerifyOrderRequest;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.BindStatus;
import com.star.union.network.entity.response.LogInfo;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.QuestionResponse;
import com.star.union.network.entity.response.ResponseWrapper;
import com.star.union.network.sqlite.SQLiteDB;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.NetUtils;
import com.star.union.network.utils.RSAUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stateless apart from SERVER_URL: every method is static, and each sender builds its own
 * OkHttpClient and Gson instances per call, so no connection pool or serializer is shared between
 * requests.
 */
public class StarUnionApi {

    /**
     * Base address for every endpoint. Each method appends a relative path such as "app/account",
     * so any value assigned here must end with "/". The URL is read when a method builds its
     * request, so a change affects only requests started afterwards. The default matches the
     * "Beta" choice in setDebug.
     */
    public static String SERVER_URL = "http://dev.gateway.example:30010/";

    /**
     * Matching is exact and case-sensitive: "formal", "Release" and "Beta" each pick a host, and
     * any other value, including null or "release", falls to the preview host. A later call
     * overwrites any fallback host that buildAccount_by_retry may have set, and the reverse is
     * also true.
     */
    public static void setDebug(String model) {
        if ("formal".equals(model)) {
            // The region is read at the moment setDebug runs, so it must already be set on
            // StarUnionSDK. Only "cn" and "CN" select the cn host; "Cn" or null falls through to
            // the main host.
            if ("cn".equals(StarUnionSDK.getInstance().getIp_address_operation()) ||
                    "CN".equals(StarUnionSDK.getInstance().getIp_address_operation())) {
                SERVER_URL = "https://cn.gateway.example/operation-api/";
            } else {
                SERVER_URL = "https://main.gateway.example/operation-api/";
            }
        } else if ("Release".equals(model)) {
            SERVER_URL = "https://release.gateway.example/operation-api/";
        } else if ("Beta".equals(model)) {
            SERVER_URL = "http://dev.gateway.example:30010/";
        } else {
            SERVER_URL = "https://preview.gateway.example/operation-api/";
        }
    }

    /**
     * Both paths go through firstAccount, the only sender with host fallback. For example, isCover
     * true posts to SERVER_URL + "app/account/cover", and the "/cover" suffix is what firstAccount
     * later checks to keep the same path on retry.
     */
    static ResponseWrapper<AccountInfo> buildAccount(boolean isCover) {
        if (isCover) {
            return firstAccount(SERVER_URL + "app/account/cover", BuildAccountRequest.create(), AccountInfo.class);
        } else {
            return firstAccount(SERVER_URL + "app/account", BuildAccountRequest.create(), AccountInfo.class);
        }
    }

    /**
     * The private overload never reads the reply body, so a successful call returns a wrapper
     * whose object stays unset. Only a failure fills in the code, message and url.
     */
    static ResponseWrapper<String> uploadDeviceInfo() {
        return uploadDeviceInfo(SERVER_URL + "app/account/v2", DeviceRequest.create(), String.class);
    }

    /**
     * postBindInfo parses the reply as AccountInfo and, like firstAccount and postOrder, passes
     * the result code to StarUnionSDK.showOutServiceDialog.
     */
    static ResponseWrapper<AccountInfo> loadBindInfo(long accountId) {
        return postBindInfo(SERVER_URL + "app/account/info", BindInfoRequest.create(accountId), AccountInfo.class);
    }

    /**
     * Flag 1 moves SERVER_URL to the backup host and flag 2 to the edge host. Any other flag
     * leaves it unchanged and simply repeats the request. The assignment is permanent for the
     * process. Because firstAccount calls back into this method on failure, the hosts are tried as
     * a chain: main, then backup, then edge, and the chain ends there.
     */
    static ResponseWrapper<AccountInfo> buildAccount_by_retry(boolean isCover, int flag) {
        if (flag == 1) {
            SERVER_URL = "https://backup.gateway.example/operation-api/";
        } else if (flag == 2) {
            SERVER_URL = "https://edge.gateway.example/operation-api/";
        }
        // SERVER_URL here is the host just assigned above. For a cover request that failed on main
        // with flag 1, this posts to the backup host + "app/account/cover".
        if (isCover) {
            return firstAccount(SERVER_URL + "app/account/cover", BuildAccountRequest.create(), AccountInfo.class);
        } else {
            return firstAccount(SERVER_URL + "app/account", BuildAccountRequest.create(), AccountInfo.class);
        }
    }

    //绑定
    static ResponseWrapper<AccountInfo> bindThirdAccount(long accountId, String openId, String platFormId, String nickName, String platFormName, int channelId, String pictureURL) {
        // Binding uses POST on "app/bind". unbindThird sends the same request shape to the same
        // path with PUT, so the HTTP method is what tells the two apart.
        return postAccount(SERVER_URL + "app/bind", BindThirdRequest.create(accountId, openId, platFormId, nickName, platFormName, channelId, pictureURL), AccountInfo.class);
    }

    //获取商品价格
    static ResponseWrapper<PidResponse> getSkuIds(int can_pre_order, String productId, String cp_ext) {
        // postPid always parses the reply as ResponseWrapper<PidResponse>, matching the class
        // passed here.
        return postPid(SERVER_URL + "app/payment/product/cp", SkuIdRequest.create(can_pre_order, productId, cp_ext), PidResponse.class);
    }

    //解绑
    static ResponseWrapper<AccountInfo> unbindThird(long accountId, String openId, String platFormId, String nickName, String platFormName, int channelId, String pictureURL) {
        // Goes through put, which picks the wrapper type from the class argument, so the reply is
        // parsed as AccountInfo. put logs only the url, not the body.
        return put(SERVER_URL + "app/bind", BindThirdRequest.create(accountId, openId, platFormId, nickName, platFormName, channelId, pictureURL), AccountInfo.class);
    }

    //生成订单号
    static ResponseWrapper<OrderInfo> buildOrderNum(long accountId, String openId, String platFormId, String nickName, String platFormName, int channelId, String pictureURL, String product_id,
                                                    long price, String currency) {
        // postOrder parses the reply as OrderInfo and reports its code to showOutServiceDialog.
        // Price is a long and is passed to the request entity unchanged, together with the
        // currency string.
        return postOrder(SERVER_URL + "app/payment/inapp", BindOrderRequest.create(accountId, openId, platFormId, nickName, platFormName, channelId, pictureURL, product_id, price, currency), OrderInfo.class);
    }

    //用于登录
    static ResponseWrapper<AccountInfo> login(String openId, String platFormId, String nickName, String country, String unionId, int channelId) {
        // Channel login. The openId, platform, nickname, country and unionId go into
        // ThirdLoginRequest unchanged, and postAccount parses the reply as AccountInfo.
        return postAccount(SERVER_URL + "app/account/channel", ThirdLoginRequest.create(openId, platFormId, nickName, country, unionId, channelId), AccountInfo.class);
    }
    //用于用户账号校验
    static ResponseWrapper<AccountInfo> verifyAccount(String openId, String platFormId, String nickName, String country, String unionId, int channelId) {
        // Builds the same ThirdLoginRequest as login but posts it to
        // "app/account/channel/account". It shares postAccount, so the parsing and error handling
        // are identical.
        return postAccount(SERVER_URL + "app/account/channel/account", ThirdLoginRequest.create(openId, platFormId, nickName, country, unionId, channelId), AccountInfo.class);
    }

    static ResponseWrapper<String> orderVerify(long accountId, String product_sku, String order_id, String verify_platform,
                                               String verify_result, String packageName) {
        // The final true makes postVerify store the signed body in SQLite before sending. The
        // stored row is removed only when the server replies with one of the four codes postVerify
        // checks. After a timeout or non-200 reply the row stays, and queryLogInfo can read it
        // back.
        return postVerify(SERVER_URL + "app/payment/verify",
                VerifyOrderRequest.create(accountId, product_sku, order_id,verify_platform, verify_result, packageName), String.class, true);
    }
    //收集问卷信息
    static ResponseWrapper<QuestionResponse> getQuestionInfo(String questionnaireId) {
        // The only caller of postBase, whose reply type is fixed to QuestionResponse.
        return postBase(SERVER_URL + "app/questionnaire", QuestionRequest.create(questionnaireId), QuestionResponse.class);
    }

    static ResponseWrapper<String> flex_Verify(String productId, String productToken,
                                               String orderId, String transactionId, String packageName, String userId,
                                               String ruleId, double discountPrice, String currency) {
        // postflex_Verify stores the signed body unconditionally, with no flag, and deletes it on
        // the same four codes as postVerify. Unlike postVerify, it records no delete_log event
        // when it does so.
        return postflex_Verify(SERVER_URL + "app/payment/flexion/verify", VerifyFlexRequest.create(productId, productToken,
                orderId, transactionId, packageName, userId, ruleId, discountPrice, currency), String.class);
    }

    static ResponseWrapper<String> updatePassWord(String oldPassWord, String newPassWord) {
        // Sent with PUT. put returns ENCRYPT_ERROR if Gson cannot serialize the request, and it
        // keeps the passwords out of the request log.
        return put(SERVER_URL + "app/identity/auth", UpdatePwdRequest.create(oldPassWord, newPassWord), String.class);
    }

    static ResponseWrapper<AccountInfo> bindEmail(long accountId, String email, String verify_code, String pwd) {
        // The generic post needs the full wrapper type, because Class<T> alone cannot describe
        // ResponseWrapper<AccountInfo> after erasure. The anonymous TypeToken subclass keeps the
        // type argument available at run time.
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();

        // The reply is parsed with the full type, then its object is round-tripped through JSON
        // into AccountInfo.class.
        return post(SERVER_URL + "app/bind/email", BindEmailRequest.create(accountId, email, verify_code, pwd), AccountInfo.class, type);
    }

    static ResponseWrapper<String> getEmailCode(String email, String scene) {
        Type type = new TypeToken<ResponseWrapper<String>>() {
        }.getType();
        // The scene string is passed through to EmailCodeRequest unchanged. The reply object is a
        // plain String.
        return post(SERVER_URL + "app/identity/email/code/send", EmailCodeRequest.create(email, scene), String.class, type);
    }
    static ResponseWrapper<String> deleteAccount() {
        // Same wrapper type as getEmailCode, built inline.
        Type type = new TypeToken<ResponseWrapper<String>>(){}.getType();
        // An HTTP DELETE that carries a JSON body. It goes to "app/account", the same path
        // buildAccount uses with POST, so the method again decides the action.
        return delete(SERVER_URL + "app/account", DeleteAccountRequest.create(), String.class, type);
    }

    static ResponseWrapper<String> verifyEmailCode(String email, String verify_code) {
        Type type = new TypeToken<ResponseWrapper<String>>() {
        }.getType();
        // Checks a code sent earlier by getEmailCode for the same email.
        return post(SERVER_URL + "app/identity/email/code/verify", VerifyEcRequest.create(email, verify_code), String.class, type);
    }

    static ResponseWrapper<BindStatus> checkEmailBind(String email) {
        Type type = new TypeToken<ResponseWrapper<BindStatus>>() {
        }.getType();
        // Posts to "app/identity/account/status". emailIsBind sends a differently named request
        // class to "app/identity/email/status", and both parse the reply as BindStatus.
        return post(SERVER_URL + "app/identity/account/status", CheckBindEmail.create(email), BindStatus.class, type);
    }

    static ResponseWrapper<AccountInfo> loginByEmail(String email, String pwd) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        // LoginEmailRequest.create takes the password first and the email second, the reverse of
        // this method's parameters. Keep that order if either signature changes.
        return post(SERVER_URL + "app/identity/email/auth", LoginEmailRequest.create(pwd, email), AccountInfo.class, type);
    }
    static ResponseWrapper<BindStatus> emailIsBind(String email) {
        Type type = new TypeToken<ResponseWrapper<BindStatus>>(){}.getType();
        // Same BindStatus handling as checkEmailBind, but on the email status path.
        return post(SERVER_URL + "app/identity/email/status", CheckisBindEmail.create(email), BindStatus.class, type);
    }
    /**
     * Shared pipeline that most senders below repeat. If the device is offline, it returns
     * NETWORK_ERROR without sending anything. A 200 reply with a non-empty body is parsed using
     * type. A non-200 reply or any Throwable becomes NETWORK_ERROR. A 200 reply with an empty body
     * falls through and returns the fresh wrapper, with no code or message set by this method.
     */
    private static <T> ResponseWrapper<T> post(String url, Object req, Class<T> clz, Type type) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        // Gson serializes the fields of the request entity. A null req becomes the JSON literal
        // "null".
        String json = new Gson().toJson(req);
        // The string returned by RSAUtil.buildSign is what goes on the wire. This call sits
        // outside the try below, so anything it throws reaches the caller instead of becoming
        // NETWORK_ERROR.
        String signJson = RSAUtil.buildSign(json);
        // JSON body in UTF-8. All the JSON senders in this class use the same media type.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        // the body may carry passwords or verification codes, so only the url is logged
        Logger.d("request: url:" + url);

        // getRequest builds a POST request. delete and put use their own builders instead.
        Request request = getRequest(url, body);

        // A new client is built for every call. Its connect, read and write timeouts are 15
        // seconds each, and retryOnConnectionFailure(false) stops OkHttp from quietly repeating
        // the request on a connection problem, so each failure surfaces once.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
        try {
            // execute() blocks until the reply arrives or a timeout fires. A timeout throws
            // IOException, which the catch below turns into NETWORK_ERROR.
            Response response = okHttpClient.newCall(request).execute();
            // Only status 200 counts as success. Any other code, including other 2xx codes such as
            // 204, takes the error branch.
            if (response.code() == 200) {
                // string() reads the whole body and closes it, which is why this branch needs no
                // explicit response.close().
                String responseBody = response.body().string();
                // TextUtils.isEmpty treats both null and "" as empty. An empty body skips parsing
                // and ends at the final return.
                if (!TextUtils.isEmpty(responseBody)) {
                    // Malformed JSON throws here, and the Throwable catch turns it into
                    // NETWORK_ERROR.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    // The object is written back to JSON and read again as clz, so the stored
                    // object is a fresh instance of exactly that class. When the server sends no
                    // object, or clz is null, the wrapper is returned as parsed and info stays
                    // unset.
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            // info keeps the raw reply text, but it is set only when the object
                            // conversion above ran.
                            result.setInfo(responseBody);
                        }
                    }
                    // Pretty-printing builds a second Gson on every reply, for the log only.
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    // The server's own code and message are returned as they are. A 200 status can
                    // still carry a business error code.
                    return result;
                }
            } else {
                // The body was not read on this path, so the response is closed here to release
                // the connection.
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
        }
        // Reached after a non-200 reply, a caught failure, or a 200 reply with an empty body.
        return wrapper;
    }


    /**
     * Identical to post except that the request uses DELETE with a body and the signed body is
     * written to the log.
     */
    private static <T> ResponseWrapper<T> delete(String url, Object req, Class<T> clz, Type type) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        String signJson = RSAUtil.buildSign(json);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);
        // OkHttp allows a body on DELETE, and getDeleteRequest attaches it.
        Request request = getDeleteRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        // Same success and failure rules as post: only status 200 with a non-empty body is parsed.
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
        }
        return wrapper;
    }
    /**
     * Used only by flex_Verify. It stores the signed body before sending, parses the reply with a
     * type built from clz, and deletes the stored row when the reply carries one of four codes. On
     * failure it also clears the object explicitly.
     */
    private static <T> ResponseWrapper<T> postflex_Verify(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        // The same signJson string is saved, sent and later used as the delete key, so the delete
        // matches only because the exact same text is reused.
        String signJson = RSAUtil.buildSign(json);

        // keep a local copy of the request before sending it
        saveLogToDB(url, signJson);

        // The body is built after the save, so the row exists even if sending fails.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);

        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            // A timeout or non-200 reply leaves the stored row in place, where queryLogInfo can
            // read it back.
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {
                    // The payload is parsed as the caller's type.
                    Type type = TypeToken.getParameterized(ResponseWrapper.class, clz).getType();
                    // The reply object is already typed here; the round trip below still rebuilds
                    // it as clz.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    // The code is read after the object conversion, so it reflects what the server
                    // sent, regardless of the object.
                    int code = result.getCode();
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    // The same four final codes as postVerify remove the stored copy.
                    if (code == 20000 || code == 90007 || code == 90006 || code == 90020) {
                        // deleteByContent returns a row count, which is only logged here. A count
                        // of 0 means no row held that exact body.
                        Logger.d("删除数据库的返回值：" + deleteLog(signJson));
                    }
                    // The server's result is returned whether or not a row was deleted.
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                // Sets the object to null explicitly, unlike post and delete.
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }
    /**
     * The reply type is fixed to ResponseWrapper<QuestionResponse>, whatever class is passed,
     * which matches its only caller, getQuestionInfo. Apart from that it follows post's success
     * and failure rules.
     */
    private static <T> ResponseWrapper<T> postBase(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        // The signed body is logged below, in full.
        String signJson = RSAUtil.buildSign(json);

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);

        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {
                    Type type = new TypeToken<ResponseWrapper<QuestionResponse>>() {
                    }.getType();
                    // The object is parsed as QuestionResponse and then converted again to clz,
                    // which is the same class for getQuestionInfo.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    // No result code is checked here, and no dialog is shown.
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }

    /**
     * Parses every reply as ResponseWrapper<AccountInfo>. Its callers, bindThirdAccount, login and
     * verifyAccount, all pass AccountInfo.class. Unlike postBindInfo, it does not call
     * showOutServiceDialog.
     */
    private static <T> ResponseWrapper<T> postAccount(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        String signJson = RSAUtil.buildSign(json);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);
        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {

                    Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
                    }.getType();
                    // If a caller ever passes a class other than AccountInfo, the object is first
                    // read as AccountInfo and only then converted to clz by the round trip below.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    // On 200 the server's code is returned without any check in this method.
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }

    /**
     * POST builder shared by every JSON sender except delete and put.
     */
    private static Request getRequest(String url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }
    /**
     * DELETE with a body, used only by delete.
     */
    private static Request getDeleteRequest(String url, RequestBody body){
        return new Request.Builder()
                .url(url)
                .delete(body)
                .build();
    }
    /**
     * PUT builder, used only by put.
     */
    private static Request getPutRequest(String url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .put(body)
                .build();
    }


    /**
     * Fire-and-check device upload. The reply body is ignored, and only the status code and any
     * thrown failure decide the result.
     */
    private static <T> ResponseWrapper<T> uploadDeviceInfo(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        // Signed the same way as the other senders, and the signed body is written to the log.
        String signJson = RSAUtil.buildSign(json);

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);

        // Sent with POST to the "app/account/v2" path supplied by the public overload.
        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            // Blocks until the reply or a 15-second timeout.
            Response response = okHttpClient.newCall(request).execute();
            // The response body is not read, only closed. A 200 returns the wrapper exactly as it
            // was created, with no code, msg or object set. Only failures fill in NETWORK_ERROR
            // and the url.
            response.close();
            if (response.code() != 200) {
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                // The failing url is recorded on the wrapper, so the caller can see which host was
                // tried.
                wrapper.setServerUrl(url);
                wrapper.setObject(null);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setServerUrl(url);
            wrapper.setObject(null);
        }
        // On success this is the untouched new wrapper.
        return wrapper;
    }

    //获取用户id
    private static <T> ResponseWrapper<T> firstAccount(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        // The signed body is logged below, as with most senders.
        String signJson = RSAUtil.buildSign(json);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);

        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();


        try {
            // Blocks for up to 15 seconds per stage. A full fallback chain can therefore block the
            // original caller through three rounds of timeouts.
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {

                    Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
                    }.getType();
                    // Parsed as AccountInfo regardless of clz. buildAccount and
                    // buildAccount_by_retry both pass AccountInfo.class.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                            // On success the url that answered is stored, so the caller can tell
                            // whether a fallback host was used for this call.
                            result.setServerUrl(url);
                        }
                    }
                    int code = result.getCode();
                    // Runs on every parsed reply, success or not, and receives a null object when
                    // the server sent none.
                    StarUnionSDK.getInstance().showOutServiceDialog(code, result.getObject());
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    // The server's code is returned as is; a business error is not retried on
                    // another host.
                    return result;
                }
            } else {
                // Closing first frees the connection before the nested retry opens a new one.
                response.close();
                // switch to the next fallback host and try again
                if (url.startsWith("https://main.gateway.example/")) {
                    // This permanently switches SERVER_URL for every later call in the process,
                    // not just this retry. The retry keeps the cover or plain path of the failed
                    // url. Its own result is not handed back here: this caller still returns
                    // NETWORK_ERROR for the original url below.
                    buildAccount_by_retry(url.endsWith("/cover"), 1);
                } else if (url.startsWith("https://backup.gateway.example/")) {
                    // Backup host failed, so the edge host is tried next. An edge url matches
                    // neither prefix, so the chain ends there.
                    buildAccount_by_retry(url.endsWith("/cover"), 2);
                }
                // Filled only after any nested retry has returned, so this wrapper always
                // describes the host that failed here.
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setServerUrl(url);
                wrapper.setObject(null);

                // Reported after the nested retry, so events from deeper hosts are recorded before
                // this one.
                failed_connect_server(url);
            }
        } catch (Throwable e) {

            // The same fallback as the non-200 branch, for thrown failures such as timeouts or
            // unreachable hosts.
            if (url.startsWith("https://main.gateway.example/")) {
                buildAccount_by_retry(url.endsWith("/cover"), 1);
            } else if (url.startsWith("https://backup.gateway.example/")) {
                buildAccount_by_retry(url.endsWith("/cover"), 2);
            }
            // SERVER_URL is read after the retry above has run, so the ping targets the fallback
            // host just chosen, not the url that failed. For example, a failure on main pings the
            // backup host. The callback reports its text as a "ping_ipAddress" event.
            NetUtils.pingServer(SERVER_URL, new NetUtils.Callback() {
                @Override
                public void callback(String info) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("ping_info", info);
                    StarUnionEvent.getInstance().trackEvent(StarUnionSDK.getInstance().getApplication(), "ping_ipAddress", map);
                }
            });
            // The stack trace is printed after the retry and ping have already started.
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setServerUrl(url);
            wrapper.setObject(null);

            // One connect_server_failed event per failed host, carrying its url under "s_url".
            failed_connect_server(url);
        }
        return wrapper;
    }

    /**
     * Like postAccount, the reply is parsed as AccountInfo, but this sender also passes the code
     * and object to showOutServiceDialog. It has no host fallback.
     */
    private static <T> ResponseWrapper<T> postBindInfo(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        String signJson = RSAUtil.buildSign(json);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);
        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            // Blocks for up to 15 seconds, on whatever host SERVER_URL pointed to when
            // loadBindInfo built the url.
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {

                    Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
                    }.getType();
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    int code = result.getCode();
                    // Called for every parsed reply, with a null object when the server sent none.
                    StarUnionSDK.getInstance().showOutServiceDialog(code, result.getObject());
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }

    /**
     * Reply type fixed to PidResponse, used only by getSkuIds. Otherwise it follows post's
     * pattern, with no dialog.
     */
    private static <T> ResponseWrapper<T> postPid(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        String signJson = RSAUtil.buildSign(json);

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);
        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {

                    Type type = new TypeToken<ResponseWrapper<PidResponse>>() {
                    }.getType();
                    // The object is parsed as PidResponse and then converted again to clz, the
                    // same class for its only caller.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }

    /**
     * Reply type fixed to OrderInfo, used only by buildOrderNum. The code is passed to
     * showOutServiceDialog.
     */
    private static <T> ResponseWrapper<T> postOrder(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        String signJson = RSAUtil.buildSign(json);

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);
        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {

                    Type type = new TypeToken<ResponseWrapper<OrderInfo>>() {
                    }.getType();
                    // The object is parsed as OrderInfo, then converted to clz.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    int code = result.getCode();
                    // The dialog check runs before the result is returned, so it happens on the
                    // calling thread.
                    StarUnionSDK.getInstance().showOutServiceDialog(code, result.getObject());
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }

    /**
     * Verification sender. When isNeedSaveDB is true, the signed body is stored before sending.
     * When the reply carries one of four codes, the row whose content equals that body is deleted
     * and a delete_log event is tracked. Any other reply, a non-200 status or a failure leaves the
     * row in place.
     */
    private static <T> ResponseWrapper<T> postVerify(String url, Object req, Class<T> clz, boolean isNeedSaveDB) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        String json = new Gson().toJson(req);
        // This exact string is both the stored content and the delete key, so it must not be
        // rebuilt between save and delete.
        String signJson = RSAUtil.buildSign(json);

        // kept in the local DB until the server reports a final result
        if (isNeedSaveDB) {
            // The save happens before the network check below can fail, so the body is kept even
            // when the request never reaches the server.
            saveLogToDB(url, signJson);
        }

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Logger.d("request: url:" + url + ", body:" + signJson);

        Request request = getRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {
                    Type type = new TypeToken<ResponseWrapper<String>>() {
                    }.getType();
                    // The reply is first parsed with a String object, then converted to clz.
                    // orderVerify passes String.class.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    int code = result.getCode();
                    // Only these four codes clear the stored row. Any other code, even on a 200
                    // reply, keeps it for a later resend.
                    if (code == 20000 || code == 90007 || code == 90006 || code == 90020) {
                        // Returns how many rows held this exact body. If isNeedSaveDB was false,
                        // or the row is already gone, the count is 0 and the event still records
                        // it.
                        int count = deleteLog(signJson);
                        Map<String, Object> map = new HashMap<>();
                        map.put("delete_result", count);
                        map.put("delete_content", signJson);
                        // The event carries both the delete count and the full signed body.
                        StarUnionEvent.getInstance().trackEvent(StarUnionSDK.getInstance().getApplication(), "delete_log", map);
                        Logger.d("删除数据库的返回值：" + count);
                    }
                    // Returned whether or not the delete happened.
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }

        return wrapper;
    }

    /**
     * PUT sender. It differs from post in three ways: a Gson serialization failure returns
     * ENCRYPT_ERROR before any network use, the body is never logged, and the reply type is built
     * from clz instead of being fixed.
     */
    private static <T> ResponseWrapper<T> put(String url, Object req, Class<T> clz) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        // the request may carry passwords, so only the url is logged
        Logger.i("request: url:" + url);
        String json;
        try {
            // Only the serialization is guarded. RSAUtil.buildSign below runs outside both try
            // blocks.
            json = new Gson().toJson(req);
        } catch (Exception e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.ENCRYPT_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.ENCRYPT_ERROR.msg);
            return wrapper;
        }
        // Signed after the request log line above, which holds only the url.
        String signJson = RSAUtil.buildSign(json);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), signJson);
        Request request = getPutRequest(url, body);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        try {
            // Blocks for up to 15 seconds, like the other senders.
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {

                    // This parses as each caller's own type: AccountInfo for unbindThird, String
                    // for updatePassWord.
                    Type type = TypeToken.getParameterized(ResponseWrapper.class, clz).getType();
                    // A reply that does not match ResponseWrapper<clz> throws here and becomes
                    // NETWORK_ERROR in the catch.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, type);
                    if (result.getObject() != null) {
                        String objectJson = new Gson().toJson(result.getObject());
                        if (clz != null) {
                            T object = new Gson().fromJson(objectJson, clz);
                            result.setObject(object);
                            result.setInfo(responseBody);
                        }
                    }

                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    // The server's code is returned without any check in this method.
                    return result;
                }
            } else {
                response.close();
                wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
                wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
                wrapper.setObject(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            wrapper.setObject(null);
        }
        return wrapper;
    }

    /**
     * Sends a body that is already prepared, for example a row returned by queryLogInfo. It does
     * not serialize or sign again; the text is posted to the given url as is. A reply carrying one
     * of the four final codes deletes the stored row with this exact content. Unlike the other
     * senders, a non-200 status or a thrown failure returns the empty wrapper with no code set;
     * only the offline case sets NETWORK_ERROR.
     */
    static <T> ResponseWrapper<T> backGroundTask(String url, String body) {
        ResponseWrapper<T> wrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(StarUnionSDK.getInstance().getApplication())) {
            wrapper.setCode(ErrorCode.Server.NETWORK_ERROR.code);
            wrapper.setMsg(ErrorCode.Server.NETWORK_ERROR.msg);
            return wrapper;
        }
        // Logged at info level, including the full body.
        Logger.i("back task request: url:" + url + ", body:" + body);

        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), body);
        Request request = getRequest(url, requestBody);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
        try {
            // Blocks for up to 15 seconds.
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if (!TextUtils.isEmpty(responseBody)) {
                    // The object is neither converted to another class nor is info set; the
                    // wrapper is returned exactly as parsed.
                    ResponseWrapper<T> result = new Gson().fromJson(responseBody, new TypeToken<ResponseWrapper<String>>() {
                    }.getType());
                    int code = result.getCode();
                    // The same four codes used by postVerify and postflex_Verify. The body passed
                    // in must match the stored content exactly for the delete to find it.
                    if (code == 20000 || code == 90007 || code == 90006 || code == 90020) {
                        // A count of 0 means no stored row had exactly this text.
                        int count = deleteLog(body);
                        Logger.d("删除数据库的返回值：" + count);
                        Map<String, Object> map = new HashMap<>();
                        map.put("delete_result", count);
                        map.put("delete_content", body);
                        StarUnionEvent.getInstance().trackEvent(StarUnionSDK.getInstance().getApplication(), "delete_log", map);
                    }
                    Logger.d("response: url:" + url + ", body:" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
                    // Returned regardless of whether a row was deleted.
                    return result;
                }
            } else {
                // No error code is set, so the caller gets back the new empty wrapper.
                response.close();
            }
        } catch (Throwable e) {
            // The failure is only printed; the wrapper stays empty.
            e.printStackTrace();
        }
        return wrapper;
    }

    /**
     * 上传sdk的log
     */
    public static void uploadFile(String path) {
        // Uses SERVER_URL as it is at call time, including any fallback host set earlier.
        String url = SERVER_URL + "notify/sdk/logger";
        // This client uses 30-second connect and read timeouts, longer than the 15 seconds of the
        // JSON senders, and it is built without the connectivity check the other requests make.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        // Marks the body as multipart form data, so each part below goes out as a named form
        // field.
        multipartBodyBuilder.setType(MediaType.parse("multipart/form-data"));
        File file = new File(path);
        // The file part is named "sdk_log". The file is read only when the request body is
        // written, so a missing or unreadable path surfaces through onFailure, not here.
        multipartBodyBuilder.addFormDataPart("sdk_log", file.getName(), RequestBody.create(MediaType.get("text/plain"), file));
        // account_id is added only when an account is loaded. "" + ... turns the value into its
        // string form.
        if (StarUnionSDK.getInstance().getAccountInfo() != null) {
            multipartBodyBuilder.addFormDataPart("account_id", "" + StarUnionSDK.getInstance().getAccountInfo().getAccount_id());
        }
        // game_id is taken from the SDK params' game name and is added only when params exist.
        if (StarUnionSDK.getInstance().getSdkParams() != null) {
            multipartBodyBuilder.addFormDataPart("game_id", "" + StarUnionSDK.getInstance().getSdkParams().getGameName());
        }

        MultipartBody multipartBody = multipartBodyBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        Logger.d("调用的接口完整地址：" + url);
        // method("POST", ...) works the same as .post(multipartBody).
        requestBuilder.url(url).method("POST",multipartBody);
        Call call = client.newCall(requestBuilder.build());
        // enqueue runs the call on OkHttp's own threads and returns at once, so uploadFile does
        // not report whether the upload succeeded.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged; the upload is not retried.
                Logger.d("onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.d("onResponse");
                // The body is not read; closing the response releases the connection.
                response.close();
            }
        });
    }


    /**
     * Synchronized on StarUnionApi.class, so saves run one at a time. deleteLog and queryLogInfo
     * are not synchronized with it. The timestamp is in whole seconds: for example, 12345 ms
     * divided by 1000 gives 12.
     */
    private synchronized static void saveLogToDB(String path, String content) {
        // Stores the timestamp, the request url as the path, and the signed body as the content
        // that deleteLog later matches.
        SQLiteDB.getInstance(StarUnionSDK.getInstance().getApplication()).saveLog(System.currentTimeMillis()/1000, path, content);
    }

    static LogInfo queryLogInfo() {
        // Reads back the stored row that SQLiteDB.selectLogs returns for the argument 1, as a
        // LogInfo holding the data saved by saveLogToDB.
        return SQLiteDB.getInstance(StarUnionSDK.getInstance().getApplication()).selectLogs(1);
    }

    /**
     * Deletes by exact content, so the string passed in must be identical to the one saveLogToDB
     * stored. The return value is the count from deleteByContent, and 0 means nothing matched.
     */
    static int deleteLog(String content) {
        return SQLiteDB.getInstance(StarUnionSDK.getInstance().getApplication()).deleteByContent(content);
    }

    /**
     * Tracks a "connect_server_failed" event with the failed url under "s_url". firstAccount calls
     * it once for each host that fails.
     */
    private static void failed_connect_server(String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("s_url", url);
        StarUnionEvent.getInstance().trackEvent(StarUnionSDK.getInstance().getApplication(), "connect_server_failed", map);
    }
}
