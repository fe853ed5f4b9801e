// Stand-in for the Tencent QQ open SDK's IUiListener: the outcome of a QQ share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
