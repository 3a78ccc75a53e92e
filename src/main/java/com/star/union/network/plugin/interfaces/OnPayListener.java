/*
 * Reports how a payment ended: success with data, failure with a code, or cancel.
 */
package com.star.union.network.plugin.interfaces;

public interface OnPayListener {
    void paySuccess(String data);

    void payFailed(int code, String msg);

    void payCancel();
}
