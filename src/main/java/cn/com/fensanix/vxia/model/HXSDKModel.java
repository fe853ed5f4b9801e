package cn.com.fensanix.vxia.model;

/**
 * The chat account (HX id and password) and the message sound/vibrate settings that HXSDKHelper
 * reads and saves.
 */
public abstract class HXSDKModel {

    /**
     * @return true if the id was saved
     */
    public abstract boolean saveHXId(String hxId);

    public abstract String getHXId();

    /**
     * @return true if the password was saved
     */
    public abstract boolean savePassword(String pwd);

    public abstract String getPwd();

    /** 新消息提示音 */
    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgSound(boolean paramBoolean);

    /** 新消息震动 */
    public abstract boolean getSettingMsgVibrate();

    public abstract void setSettingMsgVibrate(boolean paramBoolean);
}
