// Stand-in for the XG push SDK (Tencent tpush): XGPushBaseReceiver. Push SDK, not rebuilt.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each push broadcast it is given to the matching callback: a registration result with its
 * token, a pass-through text message, a shown or a clicked notification. The SDK sends two
 * broadcasts, the ones the app's receiver declares: FEEDBACK for the results of its own calls
 * (register, unregister, tags) and PUSH_MESSAGE for what a push brings; the extra EXTRA_TYPE names
 * the kind (TYPE_*), the other extras the values (EXTRA_*).
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    /** String: which callback the broadcast is for (TYPE_*). */
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_REGISTER_RESULT = "register";
    public static final String TYPE_UNREGISTER_RESULT = "unregister";
    public static final String TYPE_SET_TAG_RESULT = "setTag";
    public static final String TYPE_DELETE_TAG_RESULT = "deleteTag";
    public static final String TYPE_TEXT_MESSAGE = "text";
    public static final String TYPE_NOTIFICATION_SHOWN = "shown";
    public static final String TYPE_NOTIFICATION_CLICKED = "clicked";

    /** int: 0 on success, else an error code (register, unregister, tag results). */
    public static final String EXTRA_CODE = "code";
    /** String: the device token (register result). */
    public static final String EXTRA_TOKEN = "token";
    /** String: the tag name (tag results). */
    public static final String EXTRA_TAG = "tag";
    /** String: the title of a text message. */
    public static final String EXTRA_TITLE = "title";
    /** String: the content of a text message or notification. */
    public static final String EXTRA_CONTENT = "content";
    /** String: the activity a notification opens (shown notification). */
    public static final String EXTRA_ACTIVITY = "activity";
    /** long: 0 for a click, 2 for a clear (clicked notification). */
    public static final String EXTRA_ACTION_TYPE = "actionType";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!ACTION_FEEDBACK.equals(action) && !ACTION_PUSH_MESSAGE.equals(action)) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (type == null) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_CODE, 0);
        switch (type) {
            case TYPE_REGISTER_RESULT:
                onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case TYPE_UNREGISTER_RESULT:
                onUnregisterResult(context, code);
                break;
            case TYPE_SET_TAG_RESULT:
                onSetTagResult(context, code, intent.getStringExtra(EXTRA_TAG));
                break;
            case TYPE_DELETE_TAG_RESULT:
                onDeleteTagResult(context, code, intent.getStringExtra(EXTRA_TAG));
                break;
            case TYPE_TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT)));
                break;
            case TYPE_NOTIFICATION_SHOWN:
                onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra(EXTRA_CONTENT),
                        intent.getStringExtra(EXTRA_ACTIVITY)));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra(EXTRA_ACTION_TYPE, 0L)));
                break;
            default:
                break;
        }
    }
}
