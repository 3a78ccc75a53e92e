/*
 * Turns player actions into StarUnionSDK calls. A channel sign-in through ThirdSignIn first yields
 * an open id and nick name, which are then sent to the gateway to log in, verify, bind or unbind,
 * while guest login goes straight to the SDK. Cancelled sign-ins are reported to the SDK's
 * listener, and gateway results reach it through StarUnionSDK. Payment chains three steps, gateway
 * order, store purchase and gateway verification, and each can answer the caller's OnPayListener
 * with a failure.
 */
package com.star.union.network.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.star.union.network.StarUnionEvent;
import com.star.union.network.StarUnionSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.listener.IStarUnionListener;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import standin.PlayBilling;
import standin.ThirdSignIn;

/**
 * The channel jobs: guest and third-party login, binding, verification and payment.
 */
public class StarAccount {
    private static final StarAccount instance = new StarAccount();
    /**
     * Null until enterGame is called; pay only logs it.
     */
    private String serverId;

    public static StarAccount getInstance() {
        return instance;
    }

    /**
     * The sign-in and billing used here answer directly, so no activity result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    /**
     * The SDK's own login dialog: one button a channel; closing it cancels the login.
     */
    public void startLoginDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String channel : new String[]{"guest", "google", "facebook"}) {
            Button button = new Button(activity);
            button.setText(channel);
            // dismiss does not fire the cancel listener, so picking a channel never also reports
            // cancelLogin.
            button.setOnClickListener(v -> {
                dialog.dismiss();
                login(channel);
            });
            layout.addView(button);
        }
        dialog.setContentView(layout);
        // Runs when the dialog is cancelled by back or an outside touch.
        dialog.setOnCancelListener(d -> listener().cancelLogin());
        dialog.show();
    }

    public void login(String channel) {
        // Guests need no sign-in, and cover false keeps the device's account.
        if ("guest".equals(channel)) {
            StarUnionSDK.getInstance().guestLogin(false);
            return;
        }
        signIn(channel, (openId, nickName) -> StarUnionSDK.getInstance().channelLogin(channel, openId, nickName),
                () -> listener().cancelLogin());
    }

    public void loginNewAccount() {
        // cover true asks for a new account for the device instead of its existing one.
        StarUnionSDK.getInstance().guestLogin(true);
    }

    /**
     * Keeps the server the player entered and records it.
     */
    public void enterGame(String serverId) {
        this.serverId = serverId;
        Map<String, Object> parameters = new HashMap<>();
        AccountInfo account = StarUnionSDK.getInstance().getAccountInfo();
        // account_id is only sent when someone is logged in, while server_id always is.
        if (account != null) {
            parameters.put("account_id", account.account_id);
        }
        parameters.put("server_id", serverId);
        StarUnionEvent.getInstance().trackEvent(StarUnionSDK.getInstance().getApplication(), "enterGame", parameters);
    }

    /**
     * Signs in with the account's bound channel (Google unless only Facebook is bound) and answers
     * with the account that sign-in belongs to.
     */
    public void verify(String uid) {
        Logger.d("verify account " + uid);
        // Example: bind_list ["facebook"] picks facebook, while ["google","facebook"], an empty
        // list or no account picks google; uid is only logged.
        String channel = !isBindChannel("google") && isBindChannel("facebook") ? "facebook" : "google";
        signIn(channel, (openId, nickName) -> StarUnionSDK.getInstance().verifyChannel(channel, openId, nickName),
                () -> listener().verifyCancel());
    }

    public void bind(String channel) {
        signIn(channel, (openId, nickName) -> StarUnionSDK.getInstance().bindChannel(channel, openId, nickName),
                () -> listener().cancelBind());
    }

    public void unBind(String channel) {
        signIn(channel, (openId, nickName) -> StarUnionSDK.getInstance().unbindChannel(channel, openId, nickName),
                () -> listener().cancelUnBind());
    }

    public boolean isBindChannel(String channel) {
        AccountInfo account = StarUnionSDK.getInstance().getAccountInfo();
        // False when no one is logged in; the check uses the bind_list from the latest login or
        // bind answer.
        return account != null && account.bind_list.contains(channel);
    }

    public void loadSkuList(List<String> productIds) {
        StarUnionSDK.getInstance().loadSkuList(productIds);
    }

    /**
     * Creates the gateway's order, buys the product in the store, then has the gateway verify the
     * purchase.
     */
    public void pay(String channel, String productId, String orderId, String productName, String extraInfo,
                    OnPayListener listener) {
        Logger.d("pay " + productName + " for order " + orderId + " on server " + serverId);
        // The gateway's order comes first, and its order number, not the orderId passed in, goes
        // to the store and to verification.
        StarUnionSDK.getInstance().createOrder(channel, productId, extraInfo, order -> {
            if (order.getCode() != 20000) {
                listener.payFailed(order.getCode(), order.getMsg());
                return;
            }
            String orderNum = order.getObject().order_id;
            // Runs on the main thread, where createOrder answers. The purchase result is read at
            // once, and any code but PlayBilling.OK ends the payment with that code and message.
            PlayBilling.Purchase purchase = PlayBilling.purchase(productId, orderNum);
            if (purchase.responseCode != PlayBilling.OK) {
                listener.payFailed(purchase.responseCode, purchase.debugMessage);
                return;
            }
            // Verification also answers on the main thread, and the listener hears exactly one of
            // paySuccess or payFailed per answered order.
            StarUnionSDK.getInstance().verifyOrder(channel, productId, orderNum, purchase.purchaseToken, verify -> {
                if (verify.getCode() == 20000) {
                    listener.paySuccess(verify.getObject());
                } else {
                    listener.payFailed(verify.getCode(), verify.getMsg());
                }
            });
        });
    }

    /**
     * Signs in with the channel; signedIn gets the channel's open id and nick name.
     */
    private static void signIn(String channel, BiConsumer<String, String> signedIn, Runnable cancelled) {
        // The device id goes with each sign-in; onSignIn hands on the open id and nick name, and
        // onCancel runs the caller's cancel action.
        ThirdSignIn.signIn(channel, DeviceUtils.getDeviceId(StarUnionSDK.getInstance().getApplication()), new ThirdSignIn.Callback() {
            @Override
            public void onSignIn(String openId, String nickName) {
                signedIn.accept(openId, nickName);
            }

            @Override
            public void onCancel() {
                cancelled.run();
            }
        });
    }

    private static IStarUnionListener listener() {
        // Read at each call, so a cancel is reported to whichever listener is set at that moment.
        return StarUnionSDK.getInstance().getListener();
    }
}
