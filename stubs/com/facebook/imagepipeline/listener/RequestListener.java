// Stand-in for Fresco's image pipeline RequestListener: told about image requests.
package com.facebook.imagepipeline.listener;

public interface RequestListener {
    void onRequestStart(String requestId, Object callerContext);

    void onRequestSuccess(String requestId);

    void onRequestFailure(String requestId, Throwable throwable);
}
