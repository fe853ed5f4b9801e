package cn.com.fensanix.vxia.base;

import com.alibaba.fastjson.JSONObject;

/**
 * 封装数据的返回接口
 *
 */

public interface Base {

    /**
     * 获取数据错误，建议：出个广播,弹出Toast提示，解释错误内容
     */
    @Deprecated
    void onDataError(String reqtype, String messageType, JSONObject event);

    /**
     * 获取数据成功，建议：出个广播
     */
    @Deprecated
    void onDataSucess(String reqtype, String messageType, JSONObject event);

}
