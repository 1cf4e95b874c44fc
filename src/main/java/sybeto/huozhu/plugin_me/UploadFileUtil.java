/*
 * Uploads one file to an OSS bucket with temporary credentials and reports the outcome on the UI
 * thread. upload builds a client on a new thread from the UploadParam its caller passes in, names
 * the object from the directory, the value stored under "id" in SharedPreferences, the current
 * time and the file name, and starts an asynchronous put. Progress, success and failure are each
 * posted to the CallBack through runOnUiThread, so the Context given to the constructor must be an
 * Activity or those casts throw. On success the callback receives bucketUrl joined to the object
 * key with a slash.
 */
package sybeto.huozhu.plugin_me;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.apkfuns.logutils.LogUtils;

import java.io.File;
import java.io.Serializable;

import sybeto.huozhu.core.utils.SharedPreferencesUtil;

public class UploadFileUtil {
    /**
     * Used for the OSS client through its application context and for SharedPreferences, and cast
     * to Activity for every callback.
     */
    private Context context;

    public UploadFileUtil(Context context) {
        this.context = context;
    }

    public void upload(final File file, final UploadParam uploadParam, final CallBack callBack) {
        // the upload parameters carry STS credentials, so only non-secret fields are logged
        LogUtils.e("upload-" + uploadParam.getEndPoint() + " " + uploadParam.getBucket());
        LogUtils.e("upload-file" + file.getName());

        // Client setup runs off the calling thread; the put is then queued with asyncPutObject, so
        // this thread ends soon after.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Key id, secret and session token are passed unchanged; nothing here renews them
                // if they expire.
                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(uploadParam.getAccessKeyId(), uploadParam.getAccessKeySecret(), uploadParam.getSecurityToken());
                ClientConfiguration conf = new ClientConfiguration();
                // Connect and socket timeouts of 15000 ms each, at most 5 parallel requests and 2
                // retries after an error.
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);
                // The application context keeps the client from holding on to the Activity.
                final OSS oss = new OSSClient(context.getApplicationContext(), uploadParam.getEndPoint(), credentialProvider, conf);
                // An empty string when no id is stored, which leaves the key as directory + "_" +
                // time + "_" + name.
                String id = (String) SharedPreferencesUtil.getData(context, "id", "");
                // Example: directory "img/", id "42", time 1000 and file a.jpg give
                // "img/42_1000_a.jpg"; no separator is added after directory, so it must carry its
                // own.
                String objectKey = uploadParam.getDirectory() + id + "_" + System.currentTimeMillis() + "_" + file.getName();
                final PutObjectRequest put = new PutObjectRequest(uploadParam.getBucket(), objectKey, file.getPath());
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                        Log.d("aaa PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Whole percent, computed in long before the cast: 512 of 2048
                                // bytes gives 25.
                                callBack.progress((int) (currentSize * 100 / totalSize));
                            }
                        });
                    }
                });

                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // With bucketUrl B and key K the caller gets B/K.
                        final String address = uploadParam.getBucketUrl() + "/" + request.getObjectKey();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.success(address);
                            }
                        });

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // fail always receives an empty message; the details go only to
                                // the log below.
                                callBack.fail("");
                            }
                        });
                        // Either exception can be null, so each is checked before use.
                        if (clientException != null) {
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            Log.e("aaa ErrorCode", serviceException.getErrorCode());
                            Log.e("aaa RequestId", serviceException.getRequestId());
                            Log.e("aaa HostId", serviceException.getHostId());
                            Log.e("aaa RawMessage", serviceException.getRawMessage());
                        }

                    }
                });

            }
        }).start();
    }


    private static String getFormatName(File file) {
        return getFormatName(file.getName());
    }

    private static String getFormatName(String fileName) {
        String[] s = fileName.trim().split("\\.");
        return s.length > 2 ? s[s.length - 1] : "";
    }

    /**
     * Every method runs on the UI thread; success or fail ends an upload, and progress may fire
     * any number of times before that.
     */
    public interface CallBack {
        /**
         * path is bucketUrl + "/" + object key.
         */
        void success(String path);

        void fail(String errorMsg);

        void progress(int progress);

    }

    /**
     * Carries the credentials and target location that upload reads; host and region are stored
     * but upload never reads them.
     */
    public static class UploadParam implements Serializable {
        /**
         * First of the three credential values handed to OSSStsTokenCredentialProvider.
         */
        private String AccessKeyId;

        private String AccessKeySecret;

        private String SecurityToken;

        private String host;

        private String bucket;

        private String region;


        /**
         * Endpoint the OSSClient connects to.
         */
        private String EndPoint;

        /**
         * Prefix of the address passed to success, joined to the key with "/".
         */
        private String bucketUrl;

        /**
         * Prepended as it is to every object key.
         */
        private String directory;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getEndPoint() {
            return EndPoint;
        }

        public void setEndPoint(String EndPoint) {
            this.EndPoint = EndPoint;
        }

        public String getBucketUrl() {
            return bucketUrl;
        }

        public void setBucketUrl(String bucketUrl) {
            this.bucketUrl = bucketUrl;
        }

        public String getDirectory() {
            return directory;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }
    }

}
