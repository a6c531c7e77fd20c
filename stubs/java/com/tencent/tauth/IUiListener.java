// Stand-in for the QQ Connect SDK (Tencent tauth): IUiListener.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
