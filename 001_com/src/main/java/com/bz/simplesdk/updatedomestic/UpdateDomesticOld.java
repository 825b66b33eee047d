/*
 * Checks a remote service and, when a newer version is published and the rules allow, shows a
 * full-window image over the activity that opens a download link when tapped. The constructor
 * starts a fixed chain driven by handler messages: message 1 runs getCheckPkgData on a worker
 * thread, which fills the package lists and force fields and posts 2. Message 2 runs
 * getVersionCheck, which filters by flag, date/hour window, environment and installed packages,
 * then calls getVersionData, which posts 3 only when the remote versionCode is higher. Message 3
 * runs getImage, which downloads imgUrl and posts 4, and message 4 runs init to add the window.
 * Each step reads fields the previous step wrote, so the message order is what makes them valid.
 */
package com.bz.simplesdk.updatedomestic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartelio.io.interfac.Params;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDomesticOld extends RelativeLayout {
    /**
     * imgUrl comes from "openadvurl" in getCheckPkgData and is downloaded by getImage; toUrl comes
     * from getVersionData and is opened when the image is tapped.
     */
    private String imgUrl, toUrl;
    private Bitmap bitmap;
    /**
     * Endpoint for the package/force configuration; getVersionAddress is the type 1 version
     * endpoint used by getVersionData.
     */
    private String getPkgAddress = "http://m.gateway.alpha.example/v3/tj/gsp";
    private String getVersionAddress = "http://m.gateway.alpha.example/v3/tj/gsgu";
    /**
     * Raw strings from the configuration response; getVersionCheck parses them and stops the chain
     * on empty-but-invalid or malformed values.
     */
    private String force_update, force_date_time, force_hour_time;
    /**
     * Filled by getCheckPkgData by appending, never cleared; each instance runs the chain once, so
     * each list holds one response's entries.
     */
    private List<String> packages_7723 = new ArrayList<>();
    private List<String> packages_shanwan = new ArrayList<>();
    private List<String> packages_frame = new ArrayList<>();
    private Activity mActivity;
    /**
     * wm and params are assigned only in init, so destory has nothing to remove before init has
     * run.
     */
    private Dialog dialog;
    private WindowManager wm;
    private WindowManager.LayoutParams params;

    /**
     * Runs each chain step on the thread this Handler was created on; the no-argument constructor
     * binds it to the constructing thread's Looper, so the object must be created on a thread with
     * a Looper, normally the activity's main thread, where init can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getCheckPkgData();
                    break;
                case 2:
                    getVersionCheck();
                    break;
                case 3:
                    getImage();
                    break;
                case 4:
                    init();
                    break;
            }
        }
    };

    /**
     * Only starts the chain; nothing is shown until message 4 arrives, and if any step fails or
     * filters out, nothing is shown at all.
     */
    public UpdateDomesticOld(Activity context) {
        super(context);
        this.mActivity = context;
        handler.sendEmptyMessage(1);
    }

    /**
     * Builds the overlay around the downloaded bitmap and adds this layout as its own window;
     * reached only via message 4, after bitmap and toUrl are set.
     */
    public void init() {
        try {
            setClipChildren(false);
            // A half-transparent black backdrop covers the whole window behind the image.
            setBackgroundColor(Color.parseColor("#80000000"));
            ImageView imageView = new ImageView(mActivity);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setId(imageView.hashCode());
            imageView.setClickable(true);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Configuration conf = mActivity.getResources().getConfiguration(); // 获取设备的配置信息
            int ori = conf.orientation; // 获取屏幕方向
            // Landscape uses the shorter side p for a square image. With p = 1080 the image is 810
            // by 810, and the top margin is 1080 * 25 / 100 / 2 = 135, so 135 + 810 + 135 fills
            // the 1080-pixel window height.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                int p = screenWidth() < screenHeight() ? screenWidth() : screenHeight();
                int p75 = p * 75;
                vlp.width = p75 / 100;
                vlp.height = p75 / 100;
                vlp.addRule(CENTER_HORIZONTAL);
                vlp.topMargin = (p * 25) / 100 / 2;
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                int p = screenWidth();
                // Portrait makes the image 4/5 of the screen width wide and a full width tall,
                // e.g. 1080 gives 864 by 1080, centred. Any other orientation value leaves
                // WRAP_CONTENT.
                vlp.width = (p * 4) / 5;
                vlp.height = p;
                vlp.addRule(CENTER_IN_PARENT);
            }
            addView(imageView, vlp);
            // Tapping sends ACTION_VIEW with toUrl; if no activity can handle it, startActivity
            // throws from the click callback, outside init's try.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(toUrl);
                    intent.setData(contentUrl);
                    mActivity.startActivity(intent);
                }
            });
            // The window spans the full width and the system display height; FLAG_NOT_FOCUSABLE
            // keeps key focus, including Back, with the activity below while touches still reach
            // the image.
            int height = screenHeight();
            wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,//指定窗口的宽
                    height, //指定窗口的高
                    WindowManager.LayoutParams.TYPE_APPLICATION,//指定窗口在z轴的排序
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
            params.gravity = Gravity.CENTER;
            wm.addView(this, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 从apk(zip)文件中加载图片
     **/
    public static Bitmap getImageFromAssetsFile(String apkPath, String fileName) {
        // Reads an image entry straight from a zip-format file such as an APK; returns null if the
        // entry is missing or the file cannot be opened, and decodeStream also yields null for
        // data that is not an image.
        try {
            ZipFile myZip = new ZipFile(apkPath);
            ZipEntry imageEntry = myZip.getEntry(fileName);
            if (imageEntry == null) {
                myZip.close();
                return null;
            }
            InputStream imageStream = myZip.getInputStream(imageEntry);
            Bitmap image = BitmapFactory.decodeStream(imageStream);
            myZip.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the overlay window; the empty catch means calling it before init, when wm is null,
     * or calling it twice, is silently ignored.
     */
    public void destory() {
        try {
            wm.removeView(this);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 2 if the app's files directory path contains any listed string as a substring,
     * otherwise 1; an empty list always gives 1. For example a path under ".../abc.host/files"
     * matches an entry "abc.host".
     */
    public int checkOperatingEnvironment(List<String> packageNames) {
        String filesDir = mActivity.getApplicationContext().getFilesDir().getAbsolutePath();
        for (String packageName : packageNames) {
            if (filesDir.contains(packageName)) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * 判断相应包名的App是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 返回true表示已安装，false表示没有安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is how absence
        // is detected.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // 应用信息
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and closes the input, so callers
     * that close it again make a second close.
     */
    public static byte[] read(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * 从assets加载图片
     */
    public static Bitmap getImageFromAssetsFile(Context context, String assetName) {
        // Returns null when the asset cannot be opened or read, since the IOException is only
        // printed.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(assetName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Uses system resources, so the values follow the current orientation, e.g. width and height
     * swap after rotation.
     */
    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Joins lines with no separator and trims the result, so "a\nb " becomes "ab". Returns "" on a
     * read error and null only if the reader cannot be created; the stream is left for the caller
     * to close.
     */
    public static String is2String(InputStream is) {
        BufferedReader reader = null;
        String data = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            StringBuilder builder = new StringBuilder();
            data = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            data = builder.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * An invalid Base64 string throws IllegalArgumentException from decode; valid data that is not
     * an image gives null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * Converts using the display density and truncates, e.g. 10dp at density 2.625 is 26.25,
     * returned as 26.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * Returns null for a null bitmap; PNG is lossless, so the quality 100 has no effect.
     * Base64.DEFAULT breaks the output into lines.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs on the handler thread after message 2; every early return ends the chain silently.
     */
    public void getVersionCheck() {
        // Continues only when force_update is empty or exactly "1".
        if (!TextUtils.isEmpty(force_update) && !force_update.equals("1")) {
            return;
        }
        // The window applies only when both strings are present. Dates are "start~end" and hours
        // "start-end"; dropping separators turns a date into a yyyyMMdd integer and "22:30" into
        // 2230, so plain integer comparison orders them.
        if (!(TextUtils.isEmpty(force_date_time) || TextUtils.isEmpty(force_hour_time))) {
            try {
                String[] dates = force_date_time.split("~");
                String[] hours = force_hour_time.split("-");
                int currentDate = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis())).replace("-", ""));
                int currentHour = Integer.parseInt(new SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis())).replace(":", ""));
                int start_date = Integer.parseInt(dates[0].replace("-", ""));
                int end_date = Integer.parseInt(dates[1].replace("-", ""));
                if (!(currentDate >= start_date && currentDate <= end_date)) {
                    return;
                }
                int start_hour = Integer.parseInt(hours[0].replace(":", ""));
                int end_hour = Integer.parseInt(hours[1].replace(":", ""));
                // A normal range is inclusive at both ends: with 08:00-20:00, 1959 passes and 2001
                // fails.
                if (end_hour > start_hour) {
                    if (!(currentHour >= start_hour && currentHour <= end_hour)) {
                        return;
                    }
                } else {
                    //时间段跨越午夜的情况
                    boolean time = (currentHour >= -1 && currentHour <= end_hour) || (currentHour >= start_hour && currentHour <= 2359);
                    if (!time) {
                        return;
                    }
                }
            } catch (Exception e) {
                // A missing "~" or "-" (index out of bounds) or non-numeric part ends the chain
                // instead of skipping the window check.
                e.printStackTrace();
                return;
            }
        }
        // Stops when the files directory path matches any packages_frame entry.
        if (checkOperatingEnvironment(packages_frame) == 2) {
            return;
        }
        // Picks the version endpoint: type 2 only when no packages_7723 entry is installed but
        // some packages_shanwan entry is; every other case, including empty lists, uses type 1.
        boolean is7723 = false;
        boolean isShanWan = false;
        for (String pkg : packages_7723) {
            is7723 = isAppInstalled(mActivity, pkg);
            if (is7723) {
                break;
            }
        }
        for (String pkg : packages_shanwan) {
            isShanWan = isAppInstalled(mActivity, pkg);
            if (isShanWan) {
                break;
            }
        }
        if (is7723) {
            getVersionData(1);
        } else if (isShanWan) {
            getVersionData(2);
        } else {
            getVersionData(1);
        }
    }

    /**
     * Returns the MD5 of the app's first signing certificate as 32 lowercase hex characters, or ""
     * if any step throws.
     */
    public String getMd5() {
        String md5Value = "";
        try {
            Signature signature = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(signature.toByteArray());
            md5Value = bytesToHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Value;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            // The x conversion treats a byte as unsigned, so -1 becomes "ff" and 5 becomes "05",
            // keeping two characters per byte.
            buffer.append(String.format("%02x", b));
        }
        return buffer.toString();
    }

    /**
     * Fetches the package lists and force settings on a new thread; only HTTP 200 with
     * public_response code "20000" continues.
     */
    public void getCheckPkgData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(getPkgAddress);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET"); //请求方式，一定要大写
                    conn.setRequestProperty("version", "4.4.0");
                    conn.connect();
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        String result = is2String(is);
                        is.close();
                        conn.disconnect();
                        if (result != null && !"".equals(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject public_response = jsonObject.getJSONObject("public_response");
                            if (public_response != null && "20000".equals(public_response.getString("code"))) {
                                // getJSONObject, getJSONArray and getString throw JSONException
                                // for a missing key, which the outer catch prints, so a response
                                // lacking any of these keys stops the chain before message 2.
                                JSONObject tj_gsp_response = jsonObject.getJSONObject("tj_gsp_response");
                                if (tj_gsp_response != null) {
                                    JSONArray bz_pkg = tj_gsp_response.getJSONArray("bz_pkg");
                                    JSONArray sw_pkg = tj_gsp_response.getJSONArray("sw_pkg");
                                    JSONArray frame_pkg = tj_gsp_response.getJSONArray("frame_pkg");
                                    force_update = tj_gsp_response.getString("force_update");
                                    force_date_time = tj_gsp_response.getString("force_date_time");
                                    force_hour_time = tj_gsp_response.getString("force_hour_time");
                                    imgUrl = tj_gsp_response.getString("openadvurl");
                                    // Each array entry is stored via toString, so a numeric entry
                                    // becomes its decimal text.
                                    if (bz_pkg != null) {
                                        try {
                                            for (int i = 0; i < bz_pkg.length(); i++) {
                                                packages_7723.add(bz_pkg.get(i).toString());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (sw_pkg != null) {
                                        try {
                                            for (int i = 0; i < sw_pkg.length(); i++) {
                                                packages_shanwan.add(sw_pkg.get(i).toString());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (frame_pkg != null) {
                                        try {
                                            for (int i = 0; i < frame_pkg.length(); i++) {
                                                packages_frame.add(frame_pkg.get(i).toString());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Posted only after every field above is written, so
                                    // getVersionCheck on the handler thread reads a complete
                                    // configuration.
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the chosen endpoint for the latest version, identifying the app by Params.gameId, its
     * signature MD5 and its package name.
     */
    public void getVersionData(int type) {
        String address = getVersionAddress;
        if (type == 2) {
            // Type 2 switches to the alternative endpoint; all other values use getVersionAddress.
            address = "http://m.gateway.beta.example/v3/tj/gsgu";
        }
        final String finalAddress = address;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = String.format("?game_id=%s&file_md5=%s&pkg_name=%s", Params.gameId, getMd5(), mActivity.getPackageName());
                    URL url = new URL(finalAddress + query);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET"); //请求方式，一定要大写
                    conn.setRequestProperty("version", "4.4.0");
                    conn.connect();
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        String result = is2String(is);
                        is.close();
                        conn.disconnect();
                        if (result != null && !"".equals(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject public_response = jsonObject.getJSONObject("public_response");
                            if (public_response != null && "20000".equals(public_response.getString("code"))) {
                                JSONObject tj_gsgu_response = jsonObject.getJSONObject("tj_gsgu_response");
                                if (tj_gsgu_response != null) {
                                    // Message 3 is posted only when the remote code is strictly
                                    // higher, e.g. remote 120 over local 118; equal codes show
                                    // nothing. toUrl is written first so it is set when the image
                                    // is tapped.
                                    int versionCode = tj_gsgu_response.getInt("versionCode");
                                    toUrl = tj_gsgu_response.getString("toUrl");
                                    try {
                                        PackageManager manager = mActivity.getPackageManager();
                                        PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                                        int localVersionCode = info.versionCode;//本地版本
                                        if(versionCode > localVersionCode){
                                            handler.sendEmptyMessage(3);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }else{
                        // A non-200 reply from the type 2 endpoint retries once against type 1 on
                        // a new thread; a failing type 1 request does not retry.
                        if(type == 2){
                            getVersionData(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a solid-colour drawable with all four corners rounded by radius pixels.
     */
    public static Drawable getRoundRectDrawable(int color, float radius) {

        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(color);

        drawable.setCornerRadius(radius);

        return drawable;

    }

    /**
     * Downloads imgUrl on a new thread and posts message 4 with the decoded bitmap; a null imgUrl
     * or failed download is only printed and the overlay never appears.
     */
    public void getImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] data = getImage(imgUrl);
                    // decodeByteArray returns null for bytes that are not an image, and init then
                    // shows an empty image view.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sets a 5-second connect timeout but no read timeout; any status other than 200 throws
     * RuntimeException, and read has already closed the stream before the close below.
     */
    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() != 200) {
            throw new RuntimeException("请求url失败");
        }
        InputStream inputStream = conn.getInputStream();
        byte[] data = read(inputStream);
        inputStream.close();
        return data;
    }
}
