/*
 * Builds one shared Retrofit stack and hands out the ApiService proxy made from it. Field
 * initializers run before the constructor body, so the interceptor and then the OkHttp client
 * exist when Retrofit is built. AppContext.getContext() must already be non-null on first use,
 * because the cache directory comes from it. One cache interceptor runs on both the application
 * and network chains and rewrites requests and responses by connectivity, so the disk cache can
 * answer while offline.
 */
package com.tx.saleapp.api;

import com.google.gson.GsonBuilder;
import com.tx.saleapp.AppContext;
import com.tx.saleapp.util.NetWorkUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiRetrofit {

    private ApiService mApiService;
    private final Retrofit mRetrofit;
    private static volatile ApiRetrofit mApiRetrofit;
    private String TAG = "ApiRetrofit";

    private Interceptor mCacheInterceptor = chain -> {
        CacheControl.Builder builder = new CacheControl.Builder();
        builder.maxAge(0, TimeUnit.SECONDS);//这个是控制缓存的最大生命时间
        builder.maxStale(365, TimeUnit.DAYS);//这个是控制缓存的过时时间
        CacheControl cacheControl = builder.build();
        Request request = chain.request();
        if (!NetWorkUtils.isNetworkAvailable(AppContext.getContext())) {
            request = request.newBuilder()
                    .cacheControl(cacheControl)
                    .build();
        }
        Response originalResponse = chain.proceed(request);
        if (NetWorkUtils.isNetworkAvailable(AppContext.getContext())) {
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public ," + "max-age=" + 0)
                    .build();
        } else {
            // 2419200 seconds is 28 days (2419200 / 86400).
            return originalResponse.newBuilder().removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200)
                    .build();
        }
    };

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache, kept under the app cache dir in "http".
     */
    private OkHttpClient mClient = new OkHttpClient.Builder()
            .addInterceptor(mCacheInterceptor)
            .addNetworkInterceptor(mCacheInterceptor)
            .cache(new Cache(new File(AppContext.getContext().getCacheDir(), "http"), 10 * 1024 * 1024))//断网时读这里
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    public ApiRetrofit() {
        // Converters are tried in order, so Scalars takes String results such as setversion and
        // every entity type falls through to Gson. Retrofit rejects a base URL whose path does not
        // end in '/'.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.BASE_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())//请求结果转换成String
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))//转换器，请求结果转换成Model
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())//转换器,请求结果转换成Observable
                .client(mClient)
                .build();
        mApiService = mRetrofit.create(ApiService.class);
    }

    /**
     * Double-checked locking: volatile on mApiRetrofit keeps other threads from seeing a
     * half-built instance.
     */
    public static ApiRetrofit getInstance() {
        if (null == mApiRetrofit) {
            synchronized (Object.class) {
                if (null == mApiRetrofit) {
                    mApiRetrofit = new ApiRetrofit();
                }
            }
        }
        return mApiRetrofit;
    }

    public ApiService getApiService() {
        return mApiService;
    }


}
