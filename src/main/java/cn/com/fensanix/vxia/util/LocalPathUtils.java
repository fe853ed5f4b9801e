package cn.com.fensanix.vxia.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;

/**
 * 附件（图片、录音）在本机没有文件时，从服务器下载到本地并记下本地路径
 */
public class LocalPathUtils {

    private final AttDao attDao;

    public LocalPathUtils(Context context) {
        attDao = new AttDao(context);
    }

    /** 在后台下载本地文件缺失的附件，成功后更新其 l_path（flag 不变） */
    public void updateLocalPathFromHttpPath(List<AttBean> attList) {
        final List<AttBean> missing = new ArrayList<>();
        for (AttBean att : attList) {
            String local = att.get_lpath_without_file_header();
            if (StringUtil.isNotNull(att.getHttp_path())
                    && (StringUtil.isNull(local) || !new File(local).exists())) {
                missing.add(att);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (AttBean att : missing) {
                    String path = download(att);
                    if (path != null) {
                        attDao.updateFlagAndLpath(att.getPkid(), att.getFlag(), path);
                    }
                }
            }
        }).start();
    }

    private String download(AttBean att) {
        String http = att.getHttp_path();
        String url = http.startsWith("http") ? http : StringUtil.getImageUrl(http);
        boolean voice = "table_voice".equalsIgnoreCase(att.getFile_type());
        String name = http.substring(http.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        if (StringUtil.isNull(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(voice ? Constants.VOICE_PATH : Constants.IMGAGE_PATH);
        dir.mkdirs();
        File file = new File(dir, name);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                FileUtil.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
