// Stand-in for Meizu push's SubAliasStatus: a status reply with its code.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
