/*
 * Holds a system message together with its style and its handling state isdone. From the style it
 * decides whether the message must stay in the list after it has been handled.
 */
package cn.com.fensanix.vxia.bean;

import cn.com.fensanix.vxia.util.StringUtil;

import java.io.Serializable;

/**
 * 系统消息
 *
 */
public class SysMsgBean implements Serializable {

    /*
     ** style:
     *        noyyhd（不需要回调），
     *          -- isdone = -9
     *        readonly（不可删除），
     *          -- isdone = -1
     *        yyhd（需要二维码扫码回调），
     *          -- isdone = 0-处理过   -1-没处理过   -2-过期
     *        yytc（二维码扫码时弹窗提示），
     *          -- isdone = 0-处理过   -1-没处理过   -2-过期
     *
     *
     * '0-处理过   -1-没处理过   -2-过期',    '-1-不可删除   0-可删除',
     *    无二维码回调    0       0    0           -9
     *    不可删除    -1  -1  -1          -1
     *    需二维码回调    -1  0   -2          -1
     *    不需二维码回调   -1  0   -2          -1
     *
     *                            */
    private String ext;//json

    /**
     * c and m start at 0 and stay 0 unless incoming data sets them.
     */
    private long c = 0;
    private long m = 0;//客户端不用

    private String id;
    private String msg;
    private String sender;
    private String style;
    private String userid;
    /**
     * Starts at 0 rather than -1, so a message built without setIsdone looks already handled under
     * the yyhd and yytc codes above.
     */
    private int isdone = 0;

    /**
     * Returns true only for the styles readonly, yyhd and yytc, compared as whole strings and
     * without regard to case, so YYHD also matches. noyyhd, any other style, and a style that
     * StringUtil.isNotNull rejects all give false. A null style never reaches equalsIgnoreCase, so
     * it cannot throw here.
     */
    public boolean CanNotDeleteAfterDoList(){
        if(StringUtil.isNotNull(style)){
            if(style.equalsIgnoreCase("readonly")){
                return true;
            }else if (style.equalsIgnoreCase("yyhd")){
                return true;
            }else if (style.equalsIgnoreCase("yytc")){
                return true;
            }
        }
        return false;
    }

    public long getC() {
        return c;
    }

    public String getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public int getIsdone() {
        return isdone;
    }

    public long getM() {
        return m;
    }

    public String getMsg() {
        return msg;
    }

    public String getSender() {
        return sender;
    }

    public String getStyle() {
        return style;
    }

    public String getUserid() {
        return userid;
    }

    public void setC(long c) {
        this.c = c;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsdone(int isdone) {
        this.isdone = isdone;
    }

    public void setM(long m) {
        this.m = m;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


}
