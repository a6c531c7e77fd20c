// Stand-in for the XG push SDK (Tencent tpush): XGPushClickedResult.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long actionType;

    public XGPushClickedResult(long actionType) {
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }
}
