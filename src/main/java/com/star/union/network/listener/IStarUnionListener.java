/*
 * Lists the callbacks that StarUnionSDK and StarAccount answer through, grouped by job: init,
 * login, verify, bind, unbind, sku list, email and delete.
 */
package com.star.union.network.listener;

import com.star.union.network.entity.response.AccountInfo;

/**
 * Every answer of the SDK; each method is called on the main thread.
 */
public interface IStarUnionListener {
    void onInit(int code, String msg);

    void loginSuccess(AccountInfo info);

    void loginFailed(int code, String msg);

    void verifySuccess(String channel, AccountInfo info);

    void verifyFailed(int code, String msg);

    /**
     * Called when the channel sign-in started by verify is cancelled.
     */
    void verifyCancel();

    void cancelLogin();

    void bindSuccess(AccountInfo info);

    void bindFailed(int code, String msg);

    void cancelBind();

    void unBindFailed(int code, String msg);

    void unBindSuccess(AccountInfo info);

    void cancelUnBind();

    void loadSkuSuccess(String skusDetials);

    void loadSkuFailed(int code, String msg);

    void loadBindInfo(AccountInfo info);

    void verifyCode(int code, String msg);

    void getEmailCode(int code);

    /**
     * Gets the bind status, or the gateway's error code in its place.
     */
    void checkBindStatus(int statusCode);

    void isBindEmail(int isBindEmail);

    void updatePassWord(int code, String msg);

    /**
     * Called on failure too; only 20000 means the account was forgotten.
     */
    void deleteResult(int code);
}
