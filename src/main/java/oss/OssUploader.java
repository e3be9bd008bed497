/*
 * Uploads a local file to an OSS bucket with temporary STS credentials taken from an OssBack, off
 * the calling thread through TaskExecutor. Progress, success and failure are reported through
 * UploadCallback, and success passes a public URL built from the bucket domain and the save path.
 * Invalid input returns without any callback.
 */
package oss;

import android.text.TextUtils;

import com.kk.common.BaseApp;
import app.util2.Logger;
import app.util2.TaskExecutor;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.kk.opencommon.bean.OssBack;

import java.io.File;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 阿里云OSS资源上传
 */

public class OssUploader {
    public static final String TAG = "OssUpload";

    /**
     * This class does no thread switch before invoking these methods, so implementations that
     * touch views must handle threading themselves.
     */
    public interface UploadCallback {
        void onProgress(long currentSize, long totalSize);

        void onSuccess(String downloadUrl);

        void onFailure(String errorCode);
    }

    public static void upload(OssBack back,
                              final File file,
                              final UploadCallback callback) {
        // A null OssBack or a missing file returns silently, so the caller gets no onFailure in
        // these cases.
        if (back == null) {
            return;
        }

        if (file == null || !file.exists()) {
            return;
        }

        Logger.logInfo(TAG, "ossDomain => " + back.ossDomain);

        // doUpload builds the client and the request, and it runs on the executor rather than on
        // the caller's thread.
        TaskExecutor.getInstance().execute(() -> {
            doUpload(back, file, callback);
        });
    }

    private static void doUpload(OssBack back,
                                 final File file,
                                 final UploadCallback callback) {
        String endpoint = back.ossEndpoint;

        // 客户端超时、重试与并发配置
        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are in milliseconds, 15 s each; at most 5 requests run at
        // once, and a failed request is retried up to 2 times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        OSS oss = new OSSClient(BaseApp.getApplication(), endpoint,
                new OSSStsTokenCredentialProvider(back.ossAccessKey, back.ossAccessSecret, back.securityToken),
                conf);

        // The object key is savePath inside ossBucket, and the file is read from its path.
        PutObjectRequest put = new PutObjectRequest(back.ossBucket,
                back.savePath, file.getPath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    callback.onProgress(currentSize, totalSize);
                }
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (callback != null) {
                    String ossUrl = "";
                    Logger.logInfo(TAG, "success ossDomain => " + back.ossDomain);
                    Logger.logInfo(TAG, "success savePath => " + back.savePath);

                    // ossDomain and savePath are joined with a single slash added only when the
                    // domain lacks one: domain "d" with savePath "img/a.png" gives "d/img/a.png",
                    // and domain "d/" gives the same result; a leading slash on savePath is kept.
                    if (!TextUtils.isEmpty(back.ossDomain)) {
                        if (back.ossDomain.endsWith("/")) {
                            ossUrl = back.ossDomain + back.savePath;
                        } else {
                            ossUrl = back.ossDomain + "/" + back.savePath;
                        }

                        callback.onSuccess(ossUrl);
                    } else {
                        // An empty domain reports onFailure with an empty error code, even though
                        // the upload itself completed.
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // "-1" remains the code for client-side errors such as network failures; a service
                // error replaces it with the code returned by the server.
                String errorCode = "-1";
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    errorCode = serviceException.getErrorCode();
                    Logger.logError("ErrorCode", serviceException.getErrorCode());
                    Logger.logError("RequestId", serviceException.getRequestId());
                    Logger.logError("HostId", serviceException.getHostId());
                    Logger.logError("RawMessage", serviceException.getRawMessage());
                }

                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        });
    }

}
