/*
 * Builds image view URLs under the API base address.
 */
package cn.com.melvalor.baselib.utils;

/**
 * 图片url工具类
 */
public class ImageUrlUtils {
    public static String getImageUrl(String fileName, int width, int height) {
        String imageUrl = null;
        // 宽高都为0时不带尺寸参数
        if (height == 0 && width == 0) {
            imageUrl = String.format("%s/view_image/%s", ApiConfig.getBaseUrl(), fileName);
        } else {
            // A size query is added when either side is nonzero; for example, 200 and 0 give
            // ?size=200x0.
            imageUrl = String.format("%s/view_image/%s?size=%dx%d", ApiConfig.getBaseUrl(), fileName, width, height);
        }
        return imageUrl;
    }
}
