/*
 * Decodes, compresses, combines and saves Android bitmaps for sharing and upload. The decoding
 * helpers first read only the image bounds, then pick a sample size before decoding pixels;
 * calculateInSampleSize does this for getSmallBitmap, and extractThumbNail does its own version.
 * The share-image builders draw resource images, a round avatar from getCircleBitmap, a QR code
 * from QrEncoder and centred StaticLayout text onto one white ARGB_8888 canvas. loadBitmapFromView
 * gets its view from createShareInfo, which inflates the view, fills it and sizes it through
 * layoutView before it is drawn into a bitmap. Byte helpers read files, streams and HTTP responses
 * into arrays, and saveBitmap writes a bitmap out as PNG.
 */
package cn.com.fensanix.vxia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import qrcode.QrEncoder;

/**
 * 图片处理工具类
 */
public class BitmapUtil {
    private Handler mHandler = new Handler();
    private static final String TAG = "BitmapUtil";

    /**
     * Pixel budget for extractThumbNail, which raises the sample size until outWidth * outHeight /
     * inSampleSize is no more than this (2,764,800).
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

    /**
     * Encodes the bitmap as PNG first, where the quality value has no effect. If the result is
     * over maxSize, it re-encodes as JPEG, starting at quality 100 and dropping by 10 on each
     * pass. For example, if the JPEG output is 300 KB at quality 100, 150 KB at 90 and 90 KB at
     * 80, a 100 KB limit returns the quality-80 bytes.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxSize) {

        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Stops once the size fits or options reaches 10. The last pass runs at quality 20, so the
        // bytes returned can still exceed maxSize.
        while (baos.toByteArray().length > maxSize && options != 10) {
            baos.reset();//清空baos
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    //将Bitmap 转换成base64 string
    public static String bitmapTo64BaseString(android.net.Uri uri) {    //uri是图片uri
        // Decodes through getSmallBitmap, which samples toward 480x800, then Base64-encodes a
        // quality-100 JPEG using DEFAULT flags, so the text contains line breaks. If
        // getSmallBitmap returns null, compress throws, and this catch turns that and any other
        // exception into "".
        try {
            Bitmap bitmap = getSmallBitmap(uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] datas = baos.toByteArray();
            String res = Base64.encodeToString(datas, Base64.DEFAULT);
            return res;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 功能描述: bitMap 转bytes[]
     *
     * @param rotaBitmap 需要转的对象
     * @param needRecycled  是否需要回收
     * @param quality JPEG 压缩质量
     * @return 压缩后的字节
     */
    public static byte[] bmpToByteArray(final Bitmap rotaBitmap, boolean needRecycled,int quality) {
        // The bytes are taken from the compressed output, so recycling here is safe for the
        // result. The caller must not touch the bitmap afterwards when needRecycled is true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        rotaBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycled) {
            rotaBitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //计算图片的缩放值
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outWidth and outHeight come from a bounds-only decode done by the caller. Each ratio is
        // rounded, and the smaller one is kept so the decoded image stays at least about the
        // requested size on one side. For example, a 3000x4000 image with reqWidth 480 and
        // reqHeight 800 gives heightRatio 5 and widthRatio round(6.25) = 6, so the result is 5.
        // The decoder may round this down to a power of two.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    //设置两张张位图的位置
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        // Only a null background is handled. The foreground is dereferenced directly, so it must
        // not be null.
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        Bitmap newmap = Bitmap.createBitmap(2 * bgWidth, bgHeight * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, 0, 0, null);
        // The foreground's top edge is placed at the bottom of the background. The output is twice
        // the background size in each direction.
        canvas.drawBitmap(foreground, 0, bgHeight, null);
        canvas.save();
        canvas.restore();
        return newmap;

    }

    /**
     * 质量压缩
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        // Round-trips the image through a quality-50 JPEG and decodes it again, giving a new
        // bitmap of the same size with lossy pixels. The input is left as it is. The result is
        // null if decoding fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//质量压缩方法，把压缩后的数据存放到baos中
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
        return bitmap;
    }

    /**
     * 创建分享二维码View
     */
    private static View createShareInfo(Context context) {
        // Returns null for a null context, or when layoutView fails. Otherwise it returns a
        // laid-out view whose width and height loadBitmapFromView uses as its bitmap size.
        if(context == null) return null;
        LayoutInflater vi = LayoutInflater.from(context);
        View v = vi.inflate(R.layout.share_myinfo_layout, null, false);

        final TextView item_name = (TextView) v.findViewById(R.id.share_myinfo_layout_name);
        final CircularImage avatar = (CircularImage) v.findViewById(R.id.share_myinfo_avatar);
        final TextView item_num = (TextView) v.findViewById(R.id.share_myinfo_layout_num);
        TextView item_gxqm = (TextView) v.findViewById(R.id.share_myinfo_layout_signature);
        TextView item_gs = (TextView) v.findViewById(R.id.share_myinfo_layout_compear);
        TextView item_zw = (TextView) v.findViewById(R.id.share_myinfo_layout_zhiwei);

        ImageView qr_img = (ImageView) v.findViewById(R.id.share_myinfo_qrimageview);

        //获取头像
        Bitmap touBitMap = null;
        final Bitmap[] testBitMap = {null};
            // The avatar is fetched synchronously on a worker thread while this thread blocks in
            // join until the fetch ends. The one-element array lets the anonymous Runnable hand
            // its result back, since captured locals must be effectively final. If the join is
            // interrupted, testBitMap[0] may still be null, and the default avatar is used.
            Thread tNumGet = new Thread(new Runnable() {
                @Override
                public void run() {
                    testBitMap[0] = GlideManager.Companion.get().loadBitmapSync(MyApp.getMyApplicationContext(),
                            StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100));
                }
            });
            tNumGet.start();
            try {
                tNumGet.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            touBitMap = testBitMap[0];
        if (touBitMap != null) {
            avatar.setImageBitmap(touBitMap);
        } else {
            avatar.setImageResource(R.drawable.person_def);
        }

        item_name.setText(MyPreference.getInstance().getName());
        item_num.setText("微约号:" + MyPreference.getInstance().getLoginUserId());
        // The stored user JSON supplies the motto, company and post fields. A missing key yields
        // an empty string, and a parse error leaves all three TextViews at their layout defaults.
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String json = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
            try {
                JSONObject jsUser = JSON.parseObject(json);
                String signature = jsUser.getString("motto");
                item_gxqm.setText(TextUtils.isEmpty(signature)? "":signature);
                String gsname = jsUser.getString("compname");
                String zhiwei = jsUser.getString("post");
                item_gs.setText(TextUtils.isEmpty(gsname)?"":gsname);
                item_zw.setText(TextUtils.isEmpty(zhiwei)?"":zhiwei);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The QR code is a 64 dip square with no margin or padding and error correction level M.
        // It encodes the share URL built for the logged-in user id.
        int qr_MaxWidth = DensityUtil.dip2px(context, 64);
        String shareUrl = WXManager.INSTANCE.getShareUrl(context, MyPreference.getInstance().getLoginUserId(), "");
        Bitmap bitmap = new QrEncoder.Builder().width(qr_MaxWidth).height(qr_MaxWidth).margin(0).padding(0).errorCorrection(ErrorCorrectionLevel.M).build().encode(shareUrl);
        if (bitmap != null) {
            qr_img.setImageBitmap(bitmap);
        }

        // Sizes the view to the screen width and at most the screen height. Without this step the
        // view would report zero size, and loadBitmapFromView would have nothing to allocate or
        // draw.
        if (!layoutView(v, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))) {
            return null;
        }

        return v;
    }

    /**
     * Decodes the file at path so that, with crop true, the result is exactly width x height,
     * centre-cropped from an aspect-preserving scale that covers the target. With crop false, the
     * image is scaled to fit inside width x height and keeps its aspect ratio. Returns null when
     * decoding fails or memory runs out.
     */
    public static Bitmap extractThumbNail(final String path, final int height,
                                          final int width, final boolean crop) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            // This first pass only fills outWidth and outHeight. The recycle branch covers a
            // decoder that returns a bitmap anyway.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            Log.d(TAG, "extractThumbNail: round=" + width + "x" + height
                    + ", crop=" + crop);
            // beX and beY are how many times larger the source is than the target on each axis.
            double beX = options.outWidth * 1.0 / width;
            double beY = options.outHeight * 1.0 / height;
            Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
            // Crop takes the smaller ratio so both sides stay at least the target size, while fit
            // takes the larger. For example, a 4000x3000 source and a 200x200 target give beX 20
            // and beY 15, so crop samples by 15 and fit by 20. Fractions are truncated.
            options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY)
                    : (beY < beX ? beX : beY)); // 同过海报缩放到指定大小尺寸（注意不能太大，否者没有压缩效果）
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }
            //推断压缩比例,单位像素,防止OOM
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
                options.inSampleSize++;
            }
            int newHeight = height;
            int newWidth = width;
            // Computes the final scaled size and keeps the source aspect ratio. In the 4000x3000
            // to 200x200 crop example, beY is not greater than beX, so newWidth = 200 * 4000 /
            // 3000 = 266 and newHeight stays 200.
            if (crop) {
                if (beY > beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beY < beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }
            // Switches to the real pixel decode, using the sample size chosen above.
            options.inJustDecodeBounds = false;

            Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight
                    + ", orig=" + options.outWidth + "x" + options.outHeight
                    + ", sample=" + options.inSampleSize);
            bitmap = BitmapFactory.decodeFile(path, options); // 同过海报缩放到指定大小
            if (bitmap == null) {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }
            Log.i(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x"
                    + bitmap.getHeight());
            // Filtered scaling to the exact computed size. The sampled bitmap is recycled once the
            // scaled copy replaces it.
            final Bitmap scale = Bitmap.createScaledBitmap(bitmap, newWidth,
                    newHeight, true);
            if (scale != null) {
                bitmap.recycle();
                bitmap = scale;
            }
            if (crop) {
                // Centres the crop by splitting the overflow in half. In the example, the x offset
                // is (266 - 200) >> 1 = 33 and the y offset is 0.
                final Bitmap cropped = Bitmap.createBitmap(bitmap,
                        (bitmap.getWidth() - width) >> 1,
                        (bitmap.getHeight() - height) >> 1, width, height);
                if (cropped == null) {
                    return bitmap;
                }

                bitmap.recycle();
                bitmap = cropped;
                Log.i(TAG, "bitmap croped size=" + bitmap.getWidth() + "x"
                        + bitmap.getHeight());
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode bitmap failed: " + e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 方法描述：获取圆形位图
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // Returns null for null input. If drawing throws, the original unclipped bitmap is
        // returned.
        if (bitmap == null) {
            return null;
        }

        try {
            final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect src = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final Rect dst = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));
            // The corner radius is half the shorter side. A square input therefore becomes a
            // circle, and a non-square one becomes a pill shape of the same size.
            final float roundPx = (bitmap.getWidth() > bitmap.getHeight() ? bitmap
                    .getHeight() : bitmap.getWidth()) / 2.0f;

            paint.setAntiAlias(true);
            // Clears the output to transparent, so every pixel outside the white mask stays
            // transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // With SRC_IN, the source pixels are kept only where the white rounded mask was drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, dst, paint);
            return output;
        } catch (Exception e) {
            return bitmap;
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        if (context == null) {
            return null;
        }

        // Any lookup failure, such as an unknown id, is turned into null.
        try {
            return context.getDrawable(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A stream is opened only on HTTP 200. A bad URL, an I/O error or any other status leaves
     * inStream null, and inputStreamToByte then returns null from its catch.
     */
    public static byte[] getHtmlByteArray(final String url) {

        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl
                    .openConnection();
            if (connection.getResponseCode() == 200) {
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStreamToByte(inStream);

    }

    /******************************************
     * 得到界面局部图形
     ******************************************/

    /**
     * 获取生成图片(名片截图、网址二维码生成图、功能区logo，同时添加到一张图片上)
     */
    public static Bitmap getLocalCombineBitmap(WebView webView, String shareUrl, String shareTitle, Bitmap imgBitmap, String userName) {
        // Builds a screen-wide share image with this vertical order: a header strip, a middle
        // strip holding the avatar, name and speech bubble, a bottom strip, then the QR block, the
        // title and a fixed label. Returns null if the view, its context, a strip resource, the
        // avatar or the QR code is missing.
        if (webView == null) {
            return null;
        }
        Context context = webView.getContext();
        if (context == null) {
            return null;
        }
        Bitmap bitmap_empty_top = BitmapFactory.decodeResource(context.getResources(), R.drawable.local_combine_image_top);
        Bitmap bitmap_empty_middle = BitmapFactory.decodeResource(context.getResources(), R.drawable.local_combine_image_middle);
        Bitmap bitmap_empty_bottom = BitmapFactory.decodeResource(context.getResources(), R.drawable.local_combine_image_bottom);
        if (bitmap_empty_top == null || bitmap_empty_middle == null || bitmap_empty_bottom == null) {
            return null;
        }
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int empty_top_newWidth = screenWidth;
        // All three strip heights are scaled by the top strip's width ratio. For example, with a
        // 1080 px screen and 750x300, 750x200 and 750x100 strips, this is 1080 * 600 / 750 = 864,
        // and the top strip itself scales to 432.
        int empty_top_newHeight = empty_top_newWidth * (bitmap_empty_top.getHeight() + bitmap_empty_middle.getHeight() + bitmap_empty_bottom.getHeight()) / bitmap_empty_top.getWidth();
        int empty_middle_up_Height = screenWidth * bitmap_empty_top.getHeight() / bitmap_empty_top.getWidth();

        int empty_middle_newWidth = screenWidth;
        int empty_middle_newHeight = empty_middle_newWidth * bitmap_empty_middle.getHeight() / bitmap_empty_middle.getWidth();
        int empty_bottom_newWidth = screenWidth;
        int empty_bottom_newHeight = empty_bottom_newWidth * bitmap_empty_bottom.getHeight() / bitmap_empty_bottom.getWidth();

        int qr_MaxWidth = DensityUtil.dip2px(context, 100);// 二维码宽
        int qr_Offet = DensityUtil.dip2px(context, 10); // 二维码间隔
        // Width given to the qr_bg image, scaled from the QR width by a fixed ratio. A 300 px QR
        // gives 300 * 1194 / 468 = 765.
        int qr_height = qr_MaxWidth * 1194 / 468;
        int qr_top_height = empty_top_newHeight + DensityUtil.dip2px(context, 30);
        int text_padding = DensityUtil.dip2px(context, 15);
        int bitmap_padding_top = DensityUtil.dip2px(context, 45);
        int bitmap_padding_bottom = DensityUtil.dip2px(context, 50);
        // The bracketed term adds the 30 dip gap above the QR, the QR itself, the title padding
        // and the two label paddings below the three strips.
        int newHeight = empty_top_newHeight + (qr_top_height - empty_top_newHeight + qr_MaxWidth + text_padding + bitmap_padding_top + bitmap_padding_bottom);

        Bitmap newBitmap = Bitmap.createBitmap(empty_top_newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);// 设置背景颜色
        Rect src = new Rect();
        src.set(0, 0, empty_top_newWidth, empty_middle_up_Height);
        canvas.drawBitmap(bitmap_empty_top, null, src, null);

        int middleBottom = empty_middle_up_Height + empty_middle_newHeight;
        Rect src2 = new Rect();
        src2.set(0, empty_middle_up_Height, empty_middle_newWidth, middleBottom);
        canvas.drawBitmap(bitmap_empty_middle, null, src2, null);

        // 画头像
        int iconWidth = DensityUtil.dip2px(context, 50);
        int iconHeight = DensityUtil.dip2px(context, 50);
        int imgPaddingLeft = iconWidth;
        int imgPaddingTop = DensityUtil.dip2px(context, 10);
        String userNme = userName;

        // A null avatar makes the whole method return null, and the canvas already drawn is
        // discarded.
        Bitmap bt = getCircleBitmap(imgBitmap);
        if (bt == null) {
            return null;
        }
        //左上右下
        Rect dst3 = new Rect();
        // The avatar is placed one icon-width from the left edge, at the top of the middle strip.
        dst3.set(imgPaddingLeft, empty_middle_up_Height,
                imgPaddingLeft + iconHeight, empty_middle_up_Height + iconHeight);
        canvas.drawBitmap(bt, null, dst3, null);

        // 用户名
        Paint paint_userName = new Paint();
        paint_userName.setTextSize(DensityUtil.sp2px(context, 17));//设置字体大小
        paint_userName.setColor(Color.WHITE);
        // The name starts after the avatar with a 10 dip gap, and its baseline is 14 sp below the
        // middle strip's top.
        int nameLeft = imgPaddingLeft + iconHeight + imgPaddingTop;
        canvas.drawText(userNme, nameLeft, empty_middle_up_Height + DensityUtil.sp2px(context, 14), paint_userName);

        // 画对话
        Bitmap bitmap_duihua = BitmapFactory.decodeResource(context.getResources(), R.drawable.local_combine_image_duihua);
        int temp_width = bitmap_duihua.getWidth();
        int temp_height = bitmap_duihua.getHeight();
        int mHeight = empty_middle_newHeight - DensityUtil.sp2px(context, 22);
        int mWidth = (temp_width * mHeight) / temp_height;
        Rect dst4 = new Rect();
        dst4.set(nameLeft, middleBottom - mHeight,
                nameLeft + mWidth, middleBottom);
        canvas.drawBitmap(bitmap_duihua, null, dst4, null);

        //画底
        Rect src4 = new Rect();
        src4.set(0, middleBottom, empty_bottom_newWidth, middleBottom + empty_bottom_newHeight);
        canvas.drawBitmap(bitmap_empty_bottom, null, src4, null);

        //画二维码
        Bitmap bitmap_qr_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_icon);
        // A square QR code of qr_MaxWidth with the qr_icon logo and no margin or padding.
        Bitmap bitmap_qr = new QrEncoder.Builder().width(qr_MaxWidth)
                .height(qr_MaxWidth)
                .margin(0)
                .padding(0)
                .logo(bitmap_qr_logo).build().encode(shareUrl);

        if (bitmap_qr == null) return null;

        Bitmap bitmap_qr_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_bg);
        Rect src5 = new Rect();
        // The wide background is centred horizontally and is exactly as tall as the QR code.
        src5.set(empty_middle_newWidth / 2 - qr_height / 2, qr_top_height, qr_height + (empty_middle_newWidth / 2 - qr_height / 2), qr_MaxWidth + qr_top_height);

        canvas.drawBitmap(bitmap_qr_bg, null, src5, null);

        Bitmap bitmap_qr_zheng_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_zheng_bg);
        Rect src_qr_zheng_bg = new Rect();
        // The square frame extends qr_Offet beyond the QR code on every side, so it is drawn
        // before the code.
        src_qr_zheng_bg.set(empty_middle_newWidth / 2 - (qr_Offet * 2 + qr_MaxWidth) / 2,
                qr_top_height - qr_Offet,
                empty_middle_newWidth / 2 + (qr_Offet * 2 + qr_MaxWidth) / 2,
                qr_top_height + qr_Offet + qr_MaxWidth);

        canvas.drawBitmap(bitmap_qr_zheng_bg, null, src_qr_zheng_bg, null);

        Rect src7 = new Rect();
        src7.set(empty_middle_newWidth / 2 - qr_MaxWidth / 2, qr_top_height, empty_middle_newWidth / 2 + qr_MaxWidth / 2, qr_top_height + qr_MaxWidth);
        canvas.drawBitmap(bitmap_qr, null, src7, null);

        //画文字
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.black));//设置字体颜色
        // Sizes are raw pixels, 20 for the title and 40 for the label, so they are not scaled by
        // screen density.
        textPaint.setTextSize(20);//设置字体大小
        textPaint.setAntiAlias(true);
        int bW = screenWidth;//设置画布宽
        StaticLayout layout = new StaticLayout(shareTitle, textPaint, bW, Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0f, true);
        // Moves the origin below the QR code plus the text padding. The title is drawn there, and
        // the label is drawn 45 dip below the title's top whatever the number of lines the title
        // wraps to.
        canvas.translate(0, qr_top_height + qr_MaxWidth + text_padding);

        TextPaint vxiaPaint = new TextPaint();
        vxiaPaint.setColor(Color.parseColor("#0074ff"));
        vxiaPaint.setTextSize(40);
        vxiaPaint.setAntiAlias(true);
        StaticLayout vxiaLayout = new StaticLayout("- 微约日历 -", vxiaPaint, bW, Layout.Alignment.ALIGN_CENTER, 1f, 0.0f, true);
        canvas.save();
        layout.draw(canvas);
        canvas.translate(0, bitmap_padding_top);
        canvas.save();
        vxiaLayout.draw(canvas);
        canvas.restore();
        return newBitmap;
    }

    /**
     * 获取生成图片(截屏图、网址二维码生成图、功能区logo，同时添加到一张图片上)
     */
    public static Bitmap getScreenCombineBitmap(WebView webView, String shareUrl, String shareTitle) {
        // Captures the web view and appends a white band below it holding the framed QR code, the
        // title and the label. Without a share URL, or if the QR code fails, the bare capture is
        // returned.
        if (webView == null) {
            return null;
        }
        Context context = webView.getContext();
        if (context == null) {
            return null;
        }

        Bitmap bitmap = ScreenUtil.captureScreen(webView);
        if (bitmap == null) {
            return null;
        }
        //没有网址去除二维码
        if (StringUtil.isNull(shareUrl)) {
            return bitmap;
        }

        int newWidth = bitmap.getWidth();
        int qr_MaxWidth = DensityUtil.dip2px(context, 100);// 二维码宽
        int qr_Offet = DensityUtil.dip2px(context, 10); // 二维码间隔
        int qr_height = qr_MaxWidth * 1194 / 468;

        int qr_top_height = bitmap.getHeight() + DensityUtil.dip2px(context, 30);
        int text_padding = DensityUtil.dip2px(context, 15);
        int bitmap_padding_top = DensityUtil.dip2px(context, 45);
        int bitmap_padding_bottom = DensityUtil.dip2px(context, 50);
        // Height of the appended band only: 30 dip gap, QR, 15 dip padding, 45 dip and 50 dip. The
        // capture height is added when the bitmap is created.
        int newHeight = qr_top_height - bitmap.getHeight() + qr_MaxWidth + text_padding + bitmap_padding_top + bitmap_padding_bottom;

        Bitmap bitmap_qr_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_icon);
        Bitmap bitmap_qr = new QrEncoder.Builder().width(qr_MaxWidth)
                .height(qr_MaxWidth)
                .margin(0)
                .padding(0)
                .logo(bitmap_qr_logo).build().encode(shareUrl);

        if (bitmap_qr == null) return bitmap;

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);// 设置背景颜色
        canvas.drawBitmap(bitmap, 0, 0, null);

        Bitmap bitmap_qr_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_bg);
        Rect src4 = new Rect();
        // Same centred layering as the local image: wide background, square frame, then the QR
        // code, all starting qr_top_height from the top.
        src4.set(newWidth / 2 - qr_height / 2, qr_top_height, qr_height + (newWidth / 2 - qr_height / 2), qr_MaxWidth + qr_top_height);
        canvas.drawBitmap(bitmap_qr_bg, null, src4, null);

        Bitmap bitmap_qr_zheng_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_zheng_bg);
        Rect src_qr_zheng_bg = new Rect();
        src_qr_zheng_bg.set(newWidth / 2 - (qr_Offet * 2 + qr_MaxWidth) / 2,
                qr_top_height - qr_Offet,
                newWidth / 2 + (qr_Offet * 2 + qr_MaxWidth) / 2,
                qr_top_height + qr_Offet + qr_MaxWidth);
        canvas.drawBitmap(bitmap_qr_zheng_bg, null, src_qr_zheng_bg, null);

        Rect src5 = new Rect();

        src5.set(newWidth / 2 - qr_MaxWidth / 2, qr_top_height, newWidth / 2 + qr_MaxWidth / 2, qr_top_height + qr_MaxWidth);
        canvas.drawBitmap(bitmap_qr, null, src5, null);

        //画文字
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.black));//设置字体颜色
        textPaint.setTextSize(20);//设置字体大小
        textPaint.setAntiAlias(true);
        int bW = newWidth;//设置画布宽
        StaticLayout layout = new StaticLayout(shareTitle, textPaint, bW, Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0f, true);
        canvas.translate(0, qr_top_height + qr_MaxWidth + text_padding);

        TextPaint vxiaPaint = new TextPaint();
        vxiaPaint.setColor(Color.parseColor("#0074ff"));
        vxiaPaint.setTextSize(40);
        vxiaPaint.setAntiAlias(true);
        StaticLayout vxiaLayout = new StaticLayout("- 微约日历 -", vxiaPaint, bW, Layout.Alignment.ALIGN_CENTER, 1f, 0.0f, true);
        canvas.save();
        layout.draw(canvas);
        canvas.translate(0, bitmap_padding_top);
        canvas.save();
        vxiaLayout.draw(canvas);
        canvas.restore();
        return newBitmap;
    }

    /**
     * 得到本地图片
     *
     * @param uri
     * @return
     */
    public static Bitmap getSmallBitmap(android.net.Uri uri) {
        // Two decode passes on the same descriptor: bounds first, then pixels sampled toward 480
        // wide by 800 high. A missing file gives null.
        ContentResolver resolver = MyApp.getMyApplicationContext().getContentResolver();
        try {
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 480, 800);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] inputStreamToByte(final InputStream is) {
        // Copies one byte at a time until end of stream. Any exception, including a null stream,
        // gives null. The stream is not closed here.
        try {
            final ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The first layout call is followed by a measure with the exact width and at most the given
     * height. The final layout applies the measured size, so getWidth and getHeight report it.
     * Failures are reported through BuglyManager and return false.
     */
    private static boolean layoutView(View v, int width, int height) {
        try {
            v.layout(0, 0, width, height);
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height,
                            View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            return true;
        } catch (final Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
            return false;
        }
    }

    // 从xml中加载布局文件
    public static Bitmap loadBitmapFromView(Context context) {
        // The bitmap takes the laid-out view's size. The background resource is stretched over all
        // but the bottom 140 dip, and the view is then drawn on top, so its transparent areas show
        // the background.
        View v = createShareInfo(context);
        if (v == null) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Bitmap bitmap_empty_top = BitmapFactory.decodeResource(context.getResources(), R.drawable.melvalor_myinfo_share_bg);
        Rect src = new Rect();
        src.set(0, 0, b.getWidth(), b.getHeight() - DensityUtil.dip2px(context, 140.0f));
        c.drawBitmap(bitmap_empty_top, null, src, null);

        v.draw(c);

        return b;
    }

    /**
     * 从文件指定位置获取指定长度的字节
     *
     * @param path   文件的绝对路径
     * @param offset 开始位置
     * @param len    要获取的字节个数
     * @return 获取到的字节内容
     */
    public static byte[] readFromFile(String path, int offset, int len) {
        // A len of -1 means the whole file length, which only passes the bounds check with offset
        // 0. For example, for a 1000-byte file, offset 10 with len -1 becomes 1010 > 1000 and
        // returns null, and offset 900 with len 200 is rejected the same way.
        if (path == null) return null;
        File file = new File(path);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        if (len == -1) len = (int) file.length();
        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if (offset + len > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(path, "r");
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns false for an empty path or null bitmap. An existing file is deleted before writing.
     */
    public static boolean saveBitmap(String pathname, Bitmap bmp) {
        if (StringUtil.isNull(pathname)) return false;
        if (bmp == null)
            return false;
        File file = new File(pathname);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG ignores the quality value. An exception, such as a missing parent directory,
            // falls through to false after the stream is flushed and closed.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
