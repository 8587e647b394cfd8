package service;

import android.os.Handler;
import android.os.Looper;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService of the backend at the base_url setting. A reply that carries an
 * X-Auth-Token header (login, logon, forgotPassWord) gives the session token that every later
 * call sends. Replies are handed to the callbacks on the main thread, as the screens expect.
 */
public class ApiUtil {
    private static OkHttpClient client;
    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response response = chain.proceed(chain.request());
                            String token = response.header("X-Auth-Token");
                            if (token != null && !token.isEmpty()) {
                                DemoApplication.setToken(token);
                            }
                            return response;
                        }
                    })
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(DemoApplication.context.getString(R.string.base_url))
                    .client(client)
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /* the parts of an upload of the file at filePath */
    public static Map<String, RequestBody> upload(String filePath) {
        File file = new File(filePath);
        Map<String, RequestBody> params = new HashMap<>();
        params.put("file\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        return params;
    }
}
