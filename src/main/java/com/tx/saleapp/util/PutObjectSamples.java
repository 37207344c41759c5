/*
 * Holds one upload's settings, given to the constructor, and runs the upload with
 * asyncPutObjectFromLocalFile. That call builds a new OSS client with key credentials, names the
 * object, starts the asynchronous put and passes the outcome to Putimage through a main-looper
 * Handler. Each call creates its own client and object name, so calling it twice uploads the file
 * twice under two names.
 */
package com.tx.saleapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.UUID;

/**
 * Uploads a local file to the object storage (OSS) as objectDir + a UUID + the file's extension.
 * The endpoint is the system property "saleapp.oss". Putimage gets the object's URL, or
 * onFailure; both are called on the main thread.
 */
public class PutObjectSamples {

    // The storage account's keys; placeholders, as the other keys in the code.
    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    private Context context;
    private String bucketName;
    private String objectDir;
    private String uploadFilePath;
    private Putimage putimage;
    /**
     * Bound to the main looper, so Putimage always runs on the main thread whichever thread the
     * SDK's callback arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface Putimage {
        void onSuccess(String url);

        void onFailure();
    }

    public PutObjectSamples(Context context, String bucketName, String objectDir, String uploadFilePath, Putimage putimage) {
        this.context = context;
        this.bucketName = bucketName;
        this.objectDir = objectDir;
        this.uploadFilePath = uploadFilePath;
        this.putimage = putimage;
    }

    public void asyncPutObjectFromLocalFile() {
        String endpoint = System.getProperty("saleapp.oss", "https://oss.example");
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        // Objects are addressed as endpoint/bucket/object.
        conf.setPathStyleAccessEnable(true);
        final OSS oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);

        // Takes the text after the last slash; a path without a slash gives lastIndexOf -1, so the
        // whole path becomes the name.
        String name = uploadFilePath.substring(uploadFilePath.lastIndexOf('/') + 1);
        // The extension keeps its dot: "a/b/photo.jpg" gives ".jpg", and a name without a dot
        // gives an empty extension, so the object has no suffix.
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        // objectDir is joined as it is, so any separator has to be part of it: "img/" + uuid +
        // ".jpg".
        final String objectName = objectDir + UUID.randomUUID().toString() + extension;

        PutObjectRequest put = new PutObjectRequest(bucketName, objectName, uploadFilePath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The public URL is derived from the bucket and the object name, not read from the
                // upload result.
                final String url = oss.presignPublicObjectURL(bucketName, objectName);
                Log.d("print", getClass().getSimpleName() + ">>>>-----上传成功-------->" + url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        putimage.onSuccess(url);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null: one is a client-side error and the other a reply
                // from the service. Both are only logged, and the caller learns only that the
                // upload failed.
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("print", "上传失败: " + serviceException.getStatusCode() + " " + serviceException.getErrorCode()
                            + " " + serviceException.getRawMessage());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        putimage.onFailure();
                    }
                });
            }
        });
    }
}
