/*
 * Builds request and image URLs: the attachment helpers prefer a local path and fall back to an
 * image URL, and the rest join HeadUtils.getHead with fixed path segments.
 */
package cn.com.fensanix.vxia.util;

import cn.com.fensanix.vxia.bean.AttBean;

/**
 * url工具类
 *
 */
public class UrlUtil {
    public static String getUri(AttBean attBean) {
        // A non-blank local path wins; otherwise a non-blank server path is turned into an image
        // URL, and null is returned when both are blank.
        if (StringUtil.isNotNull(attBean.getL_path())) {
            return attBean.getL_path();
        } else {
            if (StringUtil.isNotNull(attBean.getHttp_path())) {
                return StringUtil.getImageUrl(attBean.getHttp_path(), 0, 0);
            } else {
                return null;
            }
        }
    }


    /**
     * Same preference order as getUri, with the values passed in directly.
     */
    public static String getPath(String l_path, String resourceID) {
        if (StringUtil.isNotNull(l_path)) {
            return l_path;
        } else {
            if (StringUtil.isNotNull(resourceID)) {
                return StringUtil.getImageUrl(resourceID, 0, 0);
            } else {
                return null;
            }
        }
    }

    @Deprecated
    public static String getMysessUrl(String postFix) {
        return HeadUtils.getHead() + "/" + postFix;
    }

    public static String getMysessUrlSuffix(String postFix, String suffix) {
        return HeadUtils.getHead() + "/" + postFix + "/" + suffix;
    }

    public static String getMysessPostUrl(String postFix) {
        return HeadUtils.getHead() + "/common_post/" + postFix;
    }

    public static String getMysessGetUrl(String postFix) {
        return HeadUtils.getHead() + "/common_get/" + postFix;
    }

    public static String getNosessUrl(String postFix) {
        // The trailing current time in milliseconds makes successive URLs differ as the clock
        // moves.
        return HeadUtils.getHead() + "/" + postFix + "/nosess" + "/" + System.currentTimeMillis();
    }

    //无session的POST地址
    public static String getNosessPostUrl(String postFix) {

        // For example, "login" gives the head plus "/common_post_no_sess/login".
        return HeadUtils.getHead() + "/common_post_no_sess/" + postFix;
    }
}
