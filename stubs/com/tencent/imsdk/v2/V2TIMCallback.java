// Stand-in for Tencent's IM SDK (served only as a native Android library): the answer to one request.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {

    void onSuccess();

    void onError(int code, String desc);
}
