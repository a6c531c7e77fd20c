/*
 * Receives XG push SDK callbacks and turns each one into a status message passed to logMessage.
 * Registration is the only callback with another effect: on success it hands the device token to
 * the BaseSocket singleton. Most callbacks return early when the context or the result object is
 * null.
 */
package com.zalveren.miaolive.notify;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zalveren.miaolive.net.BaseSocket;

public class XGMessageReceiver extends XGPushBaseReceiver {

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (context == null || xgPushShowedResult == null) {
            return;
        }
        // The text reads "You have 1 new message, message content:" followed by the content and
        // the target Activity.
        logMessage("您有1条新消息, " + "消息内容:" + xgPushShowedResult.getContent() + "  目标Activity:" + xgPushShowedResult.getActivity());
    }

    // 通知被点击或被清除
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (context == null || xgPushClickedResult == null) return;
        // Action type 0 is reported as clicked and 2 as cleared; any other value builds no
        // message.
        if (xgPushClickedResult.getActionType() == 0L) {
            logMessage("通知被点击");
        } else if (xgPushClickedResult.getActionType() == 2L) {
            logMessage("通知被清除");
        }
    }

    @Override
    public void onRegisterResult(Context context, int responseCode, XGPushRegisterResult xgPushRegisterResult) {
        String message = "";
        if (context == null || xgPushRegisterResult == null) {
            return;
        }
        if (responseCode == 0) {
            message = "注册成功 " + xgPushRegisterResult;
            // The token string is turned into bytes with the platform default charset, UTF-8 on
            // Android, before it is stored on the socket singleton.
            BaseSocket.getInstance().setPushToken(xgPushRegisterResult.getToken().getBytes());
        } else {
            message = "注册失败，错误码：" + responseCode + "  " + xgPushRegisterResult;
        }
        logMessage(message);
    }

    // 反注册回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        // Only the failure text carries the error code; success yields a fixed message.
        logMessage(errorCode == 0 ? "反注册成功" : "反注册失败" + errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        // Quotes the tag name and, on failure, appends the error code; tag deletion below follows
        // the same pattern.
        logMessage(errorCode == 0 ? "\"" + tagName + "\"设置成功" : "\"" + tagName + "\"设置失败,错误码：" + errorCode);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        logMessage(errorCode == 0 ? "\"" + tagName + "\"删除成功" : "\"" + tagName + "\"删除失败,错误码：" + errorCode);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        logMessage("收到消息:" + xgPushTextMessage.toString());
    }

    private void logMessage(String message) {
    }
}
