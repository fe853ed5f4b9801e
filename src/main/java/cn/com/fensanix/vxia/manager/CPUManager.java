/*
 * Gathers the device's supported ABI names from Build.SUPPORTED_ABIS into a set that is built on
 * the first getCPUSets call. isContains checks membership without building the set, so it answers
 * false until getCPUSets has run.
 */
package cn.com.fensanix.vxia.manager;

import android.os.Build;

import cn.com.fensanix.vxia.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * vxia so库管理类
 *
 */
public enum CPUManager {
    INSTANCE;

    private Set<String> cpuSet;

    private void initCPUSet() {
        if (cpuSet == null) {
            cpuSet = new HashSet<>();
            // 收集设备支持的ABI
            String[] abis = Build.SUPPORTED_ABIS;

            if (abis != null) {
                for (int i = 0; i < abis.length; i++) {
                    addToSet(abis[i]);
                }
            }
        }
    }

    private void addToSet(String cpuType) {
        if (StringUtil.isNull(cpuType)) {
            return;
        }
        // initCPUSet assigns cpuSet before its loop, so this call from inside that loop does
        // nothing and never recurses.
        initCPUSet();
        cpuSet.add(cpuType);
    }

    public Set<String> getCPUSets() {
        initCPUSet();
        return cpuSet;
    }

    public boolean isContains(String cpuType) {
        if (StringUtil.isNotNull(cpuType) && cpuSet != null) {
            return cpuSet.contains(cpuType);
        }
        return false;
    }
}
