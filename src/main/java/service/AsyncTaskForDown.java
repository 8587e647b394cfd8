/*
 * Resolves a voice file path on a background thread by passing the first execute argument to
 * VoiceLoader.getVoicePath, then hands the result to the listener on the main thread unless the
 * task was cancelled.
 */
package service;

import android.os.AsyncTask;

import com.wq.cycling.DemoApplication;

import util.cache.VoiceLoader;

public class AsyncTaskForDown extends AsyncTask<String, Void, String> {
    public Listener listener;

    public AsyncTaskForDown(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is read, so execute must be given at least one path.
        String path = params[0];
        VoiceLoader voiceLoader = new VoiceLoader(DemoApplication.context);
        return voiceLoader.getVoicePath(path);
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
}
