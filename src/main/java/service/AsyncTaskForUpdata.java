/*
 * Downloads a URL to a named file in a downloads folder on external storage, on a background
 * thread, and returns the file's absolute path to the listener on the main thread. While reading,
 * it broadcasts the percentage done as the finished extra of an ACTION_UPDATE intent at most about
 * every 100 ms, then sends 100 at the end. A failure anywhere in the transfer leaves the returned
 * path empty.
 */
package service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskForUpdata extends AsyncTask<String, Void, String> {
    public Listener listener;
    private Context mcontext;
    /**
     * One intent is reused for every broadcast, so each putExtra overwrites the previous finished
     * value.
     */
    private Intent intent;
    private String downpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/";

    public AsyncTaskForUpdata(Listener listener, Context mcontext) {
        this.listener = listener;
        this.mcontext = mcontext;
        intent = new Intent("ACTION_UPDATE");
    }

    @Override
    protected String doInBackground(String... params) {
        String path = params[0];
        String fileName = params[1];
        // params[0] is the URL and params[1] the file name, so execute needs both.
        return download(path, fileName);
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            if (!isCancelled())
                listener.finish(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void finish(String path);
    }

    public String download(String path, String name) {
        String absolutePath = "";
        float now = 0;
        File dir = new File(downpath);
        if (!dir.exists())
            dir.mkdirs();
        final File file = new File(downpath + "/" + name);

        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // 构造URL
            URL url = new URL(path);
            // 打开连接
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            //设置连接超时时间
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);
            con.setInstanceFollowRedirects(true);
            //获取文件大小
            float fileSize = con.getContentLength();
            // 输入流
            InputStream is = con.getInputStream();
            // 输出流
            FileOutputStream os = new FileOutputStream(file);

            // 1K的数据缓冲
            byte[] bts = new byte[1024];
            // 读取到的数据长度
            int len;
            long time = System.currentTimeMillis();
            // 开始读取
            while ((len = is.read(bts)) > -1) {
                os.write(bts, 0, len);
                now += len;
                // 每隔100毫秒广播一次下载进度
                if ((System.currentTimeMillis() - time) > 100) {
                    // Example: 256000 of 512000 bytes read gives 100 * 256000 / 512000 = 50; float
                    // math avoids integer truncation before the cast.
                    intent.putExtra("finished", (int) (100 * now / fileSize));
                    mcontext.sendBroadcast(intent);
                    Log.v("jindu", "" + (int) (100 * now / fileSize));
                    time = System.currentTimeMillis();
                }
            }
            // Sent after the loop regardless of the 100 ms throttle, so listeners always see a
            // final 100 on success.
            intent.putExtra("finished", 100);
            mcontext.sendBroadcast(intent);
            // 完毕，关闭所有链接
            is.close();
            os.close();
            // Set only after both streams close; any exception before this returns the empty
            // string.
            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }


}
