// Stand-in for Meizu push's UnRegisterStatus: a status reply with its code.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
