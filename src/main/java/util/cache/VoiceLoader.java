package util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.pay.wxpay.MD5;

/**
 * Voice recordings in the app's cache: a url is downloaded once and then served from the cache.
 */
public class VoiceLoader {
    private File dir;

    public VoiceLoader(Context context) {
        dir = new File(context.getCacheDir(), "voice");
        dir.mkdirs();
    }

    /* the local path of the recording at url, or "" when it can't be had */
    public String getVoicePath(String url) {
        File file = new File(dir, MD5.getMessageDigest(url.getBytes()));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        File part = new File(dir, file.getName() + ".part");
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);
            InputStream is = con.getInputStream();
            FileOutputStream os = new FileOutputStream(part);
            byte[] bts = new byte[1024];
            int len;
            while ((len = is.read(bts)) > -1) {
                os.write(bts, 0, len);
            }
            is.close();
            os.close();
            part.renameTo(file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
            return "";
        }
    }
}
