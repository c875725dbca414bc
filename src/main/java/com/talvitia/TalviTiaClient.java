/*
 * Keeps one shared client that signs requests to a configured server and reports app and device
 * details, errors and crashes to it. init must run first, because it stores the server address,
 * credentials and context that every later call reads, and it also loads or derives a persistent
 * device id and collects version and display details. init then starts registration and installs a
 * crash handler. Every request URL is built by buildRequestUrl, which appends the app id and
 * device id and an MD5 checksum of the query plus the app key. Requests go out asynchronously
 * through HttpRequest, except the error upload made during a crash, which is sent synchronously on
 * its own thread.
 */
package com.talvitia;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvitia.http.HttpRequest;
import com.talvitia.utils.MD5Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalviTiaClient
{
	private static final String TAG = "TalviTia";
    /**
     * Created eagerly and handed out by getInstance; the private constructor prevents any other
     * instance.
     */
    private static TalviTiaClient INSTANCE = new TalviTiaClient();
    private String mServer;
    private String mAppId;
    private String mAppKey;
    private String mDeviceId;
    /**
     * Stays 0, and mConfig stays null, until a registration response with ErrCode 0 arrives.
     */
    private int mClientId;
    private Object mConfig;
    private Context mContext;
    private CrashHandler mCrashHandler;

    private int mVersionCode;
    private String mVersionName;
    private String mSysVersion;
    private String mSysModel;
    /**
     * Holds height first, then width, then the build display id, for example "1920x1080,<display
     * id>".
     */
    private String mDisplay;

    private TalviTiaClient() 
    {}

    public static TalviTiaClient getInstance() 
    {
        return INSTANCE;
    }

    public void init(Context context, String server, String appId, String appKey, OnRegisterListener listener)
    {
        mContext = context;
        mServer = String.format("http://%s/apprequest", server);
        mAppId = appId;
        mAppKey = appKey;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default means no id has been stored yet.
        mDeviceId = prefs.getString("talvitiaDeviceId", "");

        if (mDeviceId.equals(""))
        {
            // The id is derived only once, as the MD5 of ANDROID_ID, and is saved with a
            // synchronous commit so that later init calls reuse the stored value.
            mDeviceId = MD5Util.getMD5String(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("talvitiaDeviceId", mDeviceId);
            editor.commit();
        }

        // getPackageInfo is the first call that can throw, so if it fails all five version and
        // device fields keep their defaults (0 or null) and registration sends those.
        try 
        {
            String appName = context.getPackageName();
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(appName, 0);
            mVersionCode = pkgInfo.versionCode;
            mVersionName = pkgInfo.versionName;
            mSysVersion = Build.VERSION.RELEASE;
            mSysModel = Build.PRODUCT + "," + Build.MODEL;

            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            mDisplay = dm.heightPixels + "x" + dm.widthPixels + "," + Build.DISPLAY;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }

        // Registration is asynchronous, so init returns before the client id and config are known;
        // read them in the listener.
        registerClient(listener);

        mCrashHandler = new CrashHandler();
        mCrashHandler.init(context);
    }

    public interface OnRegisterListener
    {
        /**
         * config is whatever JSON value the response has under "Config", so it can be an object,
         * an array or a plain value.
         */
        public void onComplete(int clientId, Object config);
    }

    public interface OnVersionListener
    {
        /**
         * Called whenever the server answers with ErrCode 0; no comparison with the local version
         * is made here.
         */
        public void onNewVersion(VersionInfo versionInfo);
    }

    public String getAppId()
    {
        return mAppId;
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public int getClientId()
    {
        return mClientId;
    }

    public Object getConfig()
    {
        return mConfig;
    }

    public int getVersionCode()
    {
        return mVersionCode;
    }

    public String getVersionName()
    {
        return mVersionName;
    }

    public String getSysVersion()
    {
        return mSysVersion;
    }

    public String getSysModel()
    {
        return mSysModel;
    }

    public String getDisplay()
    {
        return mDisplay;
    }

    /**
     * Sends the platform, app version and device fields as body parameters. On ErrCode 0 it stores
     * the client id and config, then notifies the listener. A non-zero ErrCode, malformed JSON, a
     * missing field or a transport exception is only printed, and the listener is never called.
     */
    public void registerClient(final OnRegisterListener listener)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("appv", ""+mVersionCode);
        params.put("sysv", mSysVersion);
        params.put("sysm", mSysModel);
        params.put("disp", mDisplay);

        final HttpRequest request = new HttpRequest();
        String requestUrl = buildRequestUrl("_n=registerclient");
        Log.i(TAG, requestUrl);

        request.asyncExecute(requestUrl, params, new HttpRequest.OnRequestListener(){
            @Override
            public void onComplete(int state) 
            {
                String response = request.getResponse();
                
                try 
                {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.getInt("ErrCode");
                    if (result==0)
                    {
                        // The fields are set before the listener runs, so getClientId and
                        // getConfig already return the new values inside the callback.
                        mClientId = obj.getInt("ClientId");
                        mConfig = obj.get("Config");

                        if (listener!=null)
                        {
                            listener.onComplete(mClientId, mConfig);
                        }
                    }
                } 
                catch (Exception ex) 
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onException(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Sends no body parameters; only the signed query identifies the app and device.
     */
    public void checkVersion(final OnVersionListener listener)
    {
        final HttpRequest request = new HttpRequest();
        String requestUrl = buildRequestUrl("_n=checkversion");
        Log.i(TAG, requestUrl);

        request.asyncExecute(requestUrl, new HttpRequest.OnRequestListener(){
            @Override
            public void onComplete(int state) 
            {
                String response = request.getResponse();
                
                try 
                {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.getInt("ErrCode");
                    if (result==0)
                    {
                        // Version, Description and ReleaseUrl must all be present; getString
                        // throws on a missing key, the catch below swallows it, and the listener
                        // is not called.
                        VersionInfo vi = new VersionInfo();
                        vi.setVersion(obj.getString("Version"));
                        vi.setDescription(obj.getString("Description"));
                        vi.setReleaseUrl(obj.getString("ReleaseUrl"));

                        if (listener!=null)
                        {
                            listener.onNewVersion(vi);
                        }
                    }
                } 
                catch (Exception ex) 
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onException(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * A Toast needs a thread with a Looper, so a new thread prepares one, shows the long message
     * and uploads the error synchronously (async false). Looper.loop then keeps that thread
     * processing messages so the toast can be displayed.
     */
    public void reportCrash(Thread t, final Throwable ex)
    {
        new Thread() 
        {
            public void run() 
            {
                Looper.prepare();
                Toast.makeText(mContext, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
                reportError(ex, false);
                Looper.loop();
            }
        }.start();

        try 
        {
            // The calling thread waits a fixed 3000 ms so the toast and the upload get time to
            // run; an interrupt only ends the wait early.
            Thread.sleep(3000);
        }
        catch (InterruptedException e) 
        {
            // ignored
        }
    }

    /**
     * The caller's map is sent as the request body; with a null listener the response is ignored.
     */
    public void savePushData(Map<String,String> params)
    {
        String requestUrl = buildRequestUrl("_n=savepushdata");
        Log.i(TAG, requestUrl);

        HttpRequest request = new HttpRequest();
        request.asyncExecute(requestUrl, params, null);
    }

    public void notificationPushed(Map<String,String> params)
    {
        String requestUrl = buildRequestUrl("_n=updatenotification");
        Log.i(TAG, requestUrl);

        HttpRequest request = new HttpRequest();
        request.asyncExecute(requestUrl, params, null);
    }

    public void snsRegister(String kind, String openId, String userId)
    {
        // Every value is passed through Uri.encode, so an '&' or '=' in it cannot split the query.
        // The checksum is computed over this encoded text.
        String requestUrl = buildRequestUrl(String.format("_n=snsregister&kind=%s&openid=%s&userid=%s", Uri.encode(kind), Uri.encode(openId), Uri.encode(userId)));
        Log.i(TAG, requestUrl);

        HttpRequest request = new HttpRequest();
        request.asyncExecute(requestUrl, null);
    }

    public void snsShared(String kind, String data, String userId, int status)
    {
        // status is written in decimal by %d and needs no encoding.
        String requestUrl = buildRequestUrl(String.format("_n=snsshared&kind=%s&data=%s&userid=%s&status=%d", Uri.encode(kind), Uri.encode(data), Uri.encode(userId), status));
        Log.i(TAG, requestUrl);
        
        HttpRequest request = new HttpRequest();
        request.asyncExecute(requestUrl, null);
    }

    /**
     * The saved file name is whatever follows the last '/', so ".../app.apk" is saved as
     * "app.apk"; a URL without any '/' gives lastIndexOf -1 and keeps the whole string.
     */
    public void downloadApk(String fileUrl)
    {
        DownloadManager downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(fileUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileUrl.substring(fileUrl.lastIndexOf("/")+1));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);

        // The id returned by enqueue is stored in the private "download" preferences under
        // "downid" so it can be read back later.
        long id = downloadManager.enqueue(request);

        // save id
        SharedPreferences prefs = mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
        prefs.edit().putLong("downid", id).commit();
    }

    /**
     * Hashes the query joined to the app key, for example query q and key k give MD5("q&k"). The
     * key is used only inside the hash and never appears in the URL itself.
     */
    private String getChecknum(String query)
    {
        String str = String.format("%s&%s", query, mAppKey);
        return MD5Util.getMD5String(str);
    }

    /**
     * For "_n=checkversion" with app id A, device id D and key K, the result is mServer +
     * "?_n=checkversion&appid=A&devid=D&chknum=" + MD5("_n=checkversion&appid=A&devid=D&K"). The
     * checksum covers exactly the text before "&chknum", so callers must encode their values
     * before passing the query in, as the sns methods do.
     */
    public String buildRequestUrl(String query)
    {
        String signedQuery = String.format("%s&appid=%s&devid=%s", query, mAppId, mDeviceId);
        return String.format("%s?%s&chknum=%s", mServer, signedQuery, getChecknum(signedQuery));
    }

    /**
     * The public form always uploads asynchronously.
     */
    public void reportError(final Throwable ex) 
    {
        reportError(ex, true);
    }

    /**
     * The text is sent as the body parameter "info"; any failure while building or starting the
     * request is logged and not rethrown.
     */
    public void reportInfo(final String info)
    {
        try
        {
            String requestUrl = buildRequestUrl("_n=reportinfo");
            Log.i(TAG, requestUrl); 
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("info", info);
            HttpRequest request = new HttpRequest();
            request.asyncExecute(requestUrl, map, null);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * With async false the request runs on the calling thread and blocks it until the request
     * finishes; reportCrash relies on this on its own thread.
     */
    private void reportError(final Throwable ex, boolean async) 
    {
	    try 
        {
	        Writer error = new StringWriter();
	        PrintWriter writer = new PrintWriter(error);
	        ex.printStackTrace(writer);
	        Throwable cause = ex.getCause();
	        // After the top trace, each cause in the chain is printed again as its own full trace.
	        while (cause != null)
	        {
	            cause.printStackTrace(writer);
	            cause = cause.getCause();
	        }
	        // Closing flushes the PrintWriter into the StringWriter, so toString below returns the
	        // complete text.
	        writer.close();

            String data = error.toString();
            String requestUrl = buildRequestUrl("_n=reporterror");
            Log.i(TAG, requestUrl); 
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("error", data);

            HttpRequest request = new HttpRequest();
            if (async)
            {
                request.asyncExecute(requestUrl, map, null);
            }
            else
            {
                request.execute(requestUrl, map);
            }
        } 
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
	    }
    }
}
