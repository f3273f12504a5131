/*
 * Replaces the process-wide uncaught-exception handler so that a crash shows a toast, writes a
 * crash log and ends the app. init must run first: it stores the Context and the previous default
 * handler. On a crash, handleException runs the work on a new thread while the crashing thread
 * waits three seconds and then kills the process. The deviceInfo map is filled by
 * collectDeviceInfo and read by every report builder. The log file path is kept in shared
 * preferences so that reportSavedCrash can send and clear it on a later start, with sending
 * through the optional CrashListener.
 */
package com.evdalix.ekinglink.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于捕捉未知异常，保存下来
 * 缺省处理器可以接收未捕获异常的Thread的接口，而且当一个未捕捉到异常导致线程中止的时候，Java运行环境使用这个处理器。 这个接口处理器的方法是在线程中出现未捕捉的异常的时候被调用。
 * 此处使用 单利模，类本身就是handler
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Lazily created in getInstance; there is no other way to get an instance because the
     * constructor is private.
     */
    private static CrashHandler instance;     //CrashHandler实例
    private Context context;                     //程序的Context对象

    /**
     * Filled by collectDeviceInfo and never cleared, so repeated calls overwrite the same keys
     * instead of piling up.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();//用来存储设备信息
    /**
     * Gives file-name timestamps in the form yyyyMMdd_HH-mm-ss; they contain no colons or slashes,
     * so they can sit in a file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");       //用于格式化日期,作为日志文件名的一部分
    /**
     * The handler that was installed before init; it is used only when this class declines to
     * handle an exception.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;                                        //系统默认的UncaughtException处理类 

    /**
     * Optional; when it is null, no report is sent and onCrash is not called.
     */
    private CrashListener listener;//定义回调

    /**
     * Only reportSavedCrash checks this flag; crash handling and log writing run whether or not it
     * is set.
     */
    private boolean enabled = true;

    private CrashHandler() {
    }

    /**
     * Returns the shared handler; init still has to be called on it before it can handle a crash.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // The context is kept for toasts, file paths, preferences and the process check, so a
        // long-lived context should be passed.
        this.context = context;
        // The previous handler is read before this one replaces it; reversing the two lines would
        // make this instance its own fallback.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();                  //获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);               //设置该CrashHandler为程序的默认处理器
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The default handler is used only for an exception this class declines, which is a null
        // one. If there is no default handler, that case also ends in the sleep-and-exit path.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // handleException returns right after starting its worker thread, so this pause
                // gives the worker time to show the toast and write the log before the process is
                // killed.
                Thread.sleep(3000);                 //如果处理了，让程序继续运行3秒再退出
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //退出程序
             exitApp(context);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    public boolean handleException(final Throwable ex) {
        // A null throwable is declined so that the previous handler can deal with it.
        if (ex == null) {
            return false;
        } else {

            // The work runs on a new thread because the crashing thread may be the UI thread,
            // whose message loop can no longer run.
            new Thread(){
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread; loop() at the end keeps this
                    // thread processing messages so the toast can appear before exitApp kills the
                    // process.
                    Looper.prepare();

                    // In the SDK's im process the user is told only that messaging failed, and a
                    // report is sent at once; in the main process the message says the app will
                    // exit.
                    if (isImProcess(context)){
                        Toast.makeText(context, "通讯服务出现异常，无法使用通讯功能", Toast.LENGTH_SHORT).show();
                        try {
                            if (listener != null) {
                                // This runs before collectDeviceInfo below, so the immediate
                                // report holds only the device info that earlier calls left in the
                                // map.
                                String excInfo = formatCrashInfo(ex);
                                listener.sendReport(context,excInfo);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(context, "很抱歉,程序出现异常,即将退出", Toast.LENGTH_SHORT).show();
                    }
                    //收集设备信息
                    collectDeviceInfo(context);
                    //保存错误报告文件
                    String crashFileName = saveCrashInfoToFile(ex);
                    // Stores the new log path, or null when nothing was written, so
                    // reportSavedCrash can find it after a restart.
                    saveErrorInfo(context, crashFileName);

                    if (listener != null){
                        String deviceInfo = getDeviceInfoString(context);
                        listener.onCrash(ex, crashFileName, deviceInfo);
                    }
                    // Blocks this thread in its message loop until the process is killed.
                    Looper.loop();
                }
            }.start();



            return true;
        }
    }


    /**
     * 判断是否为im进程
     * @param context
     * @return
     */
    public boolean  isImProcess(Context context){
        // 判断是否是im进程
        int pid = android.os.Process.myPid();
        // Finds this process by pid in the running-process list and compares its name with the SDK
        // im process name.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                if ("com.yuntongxun.ecsdk.im".equals(appProcess.processName)) {
                    return true;
                }
                // Stops at the first pid match, so a match with any other process name returns
                // false without scanning further.
                break;
            }
        }
        return false;
    }


    /**
     * 收集设备参数信息（机器信息、系统信息）
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        // Package data is stored under keys that end in a colon, "VersionName:", "VersionCode:"
        // and "Package:"; the file name later looks up "Package:".
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is stored as the text "null" so the map never holds a
                // null value.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("VersionName:"+"", versionName);
                deviceInfo.put("VersionCode:"+"", versionCode);
                deviceInfo.put("Package:"+"", pi.packageName);


                Logger2.debug("VersionName:" + versionName);
                Logger2.debug("VersionCode:" + versionCode);
                Logger2.debug("Package:" + pi.packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Every field declared on Build is copied by reflection under its own name, for example
        // MODEL or MANUFACTURER.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // The argument to get is ignored for static fields, which Build's device constants
                // are.
                deviceInfo.put(field.getName(), field.get("").toString());

                Logger2.debug(field.getName() + ":" + field.get(""));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件路径
     */

    private String saveCrashInfoToFile(Throwable ex) {
        // The report is laid out as device info lines (key=value), then the user account if there
        // is one, then the stack traces.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause is printed again after the main trace, each followed by a blank line.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            printWriter.append("\r\n");
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        //获取当前登录用户账号
        String userName = UserSession.getCurrentUserAccount();
        // The account line is added only when someone is logged in.
        if (!TextUtils.isEmpty(userName)) {
            sb.append("UserAccount:" + userName + "\r\n");
        }
        sb.append(result);
        Logger2.error(sb.toString());
        //处理文本名称
        String time = dateFormat.format(new Date());
        // The name takes the form CrashLog-<package>-<timestamp>.txt; without a "Package:" entry
        // the word "null" takes its place.
        String fileName = "CrashLog-"+deviceInfo.get("Package:")+"-" + time + ".txt";
        //外部存储可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When external storage is not mounted, nothing is written and the method returns
            // null.
            FileOutputStream fos = null;
            try {
                // getCacheDirectory already makes sure the cache directory exists, so the
                // single-level mkdir below only has to create CrashInfos.
                File dir = new File(getCacheDirectory(context) + "/CrashInfos");
                Logger2.verbose(dir.toString());
                if (!dir.exists()) {
                    dir.mkdir();
                }

                fos = new FileOutputStream(dir + "/" + fileName);
                fos.write(sb.toString().getBytes());

                // The full path is returned and later saved to preferences; the finally block
                // still closes the stream.
                return dir + "/" + fileName;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        fos = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Null means no file was written, because storage was unavailable or the write failed.
        return null;

    }



    /**
     * Builds the same device-info and stack-trace text as the file log, without the user account,
     * for sending right away.
     */
    private String formatCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            printWriter.append("\r\n");
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Logger2.error(sb.toString());
        return  sb.toString();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getCacheDirectory(Context ctx) {
        // Uses the app's external cache directory when the platform supports it and otherwise
        // builds the usual Android/data/<package>/cache path on external storage.
        File appCacheDir = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appCacheDir = ctx.getExternalCacheDir();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

            // The fallback also covers getExternalCacheDir returning null, for example when
            // storage is not ready.
            if(appCacheDir == null) {
                File file = Environment.getExternalStorageDirectory();
                String cacheDirPath = "/Android/data/" + ctx.getPackageName() + "/cache/";
                appCacheDir = new File(file.getPath() + cacheDirPath);
            }

        if (appCacheDir != null) {
            // The directory is created if it is missing, so callers can write straight into it.
            FileUtil2.ensureDirectory(appCacheDir.getAbsolutePath());
        }

        return appCacheDir;
    }


    /**
     * Turning this off stops reportSavedCrash from sending, but the saved path is still cleared.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 检查保存的崩溃日志信息并上报
     *
     * @param context
     */
    public void reportSavedCrash(Context context) {
        // Reads the path saved after the last crash; an empty value means there is nothing to
        // report.
        String fileName = getSavedErrorInfo(context);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);

            // The file is deleted only after a successful send; if it fails, the file stays on
            // disk.
            if (enabled) {
                if (sendCrashFile(context, file)) {
                    file.delete();
                }
            }
            // The saved path is cleared in every case, so each crash log is tried only once.
            saveErrorInfo(context, "");
        }
    }


    /**
     * 读取崩溃的日志文件并上报
     *
     * @param file
     */
    private boolean sendCrashFile(Context context, File file) {
        // Returns false for a missing file, so reportSavedCrash keeps it.
        if (file == null || !file.exists())
            return false;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                // Each line gets an HTML line break so the report keeps its line structure when
                // shown as HTML.
                sb.append(tempString).append("<br />\r\n");
            }
            if (listener != null) {
                listener.sendReport(context, sb.toString());
            }

            // Returns true once the file has been read, even with no listener set, which lets the
            // caller delete the file.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    public void exitApp(Context context){
        // Finishes all activities on the stack before killing the process; System.exit runs only
        // if the kill has not already ended it.
        ActivityStack.getInstance().finishAll();
            android.os. Process.killProcess (android.os.Process.myPid());
            System.exit(0);

    }


    /**
     * 获取应用的信息
     * @param context
     * @return
     */
    public  String getDeviceInfoString(Context context){
        // Uses key:value lines, unlike the key=value lines in the file log, and is passed to
        // onCrash.
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + ":" + value + "\n");
        }

        return sb.toString();
    }


    /**
     * 保存错误信息file到文件中
     *
     * @param context
     */
    public static void saveErrorInfo(Context context, String fileName) {
        // commit writes synchronously, so the path is on disk before the process is killed a few
        // seconds later.
        SharedPreferences.Editor sp = context.getSharedPreferences("ERROR_INFO_FILE", Context.MODE_PRIVATE).edit();
        sp.putString("ERROR_INFO_KEY", fileName);
        sp.commit();
    }

    /**
     * @param context
     * @return 返回已保存的文件名
     * @see #saveErrorInfo(Context, String)
     */
    public static String getSavedErrorInfo(Context context) {
        // Returns "" when no path has been saved; saveErrorInfo with "" clears it the same way.
        SharedPreferences sp = context.getSharedPreferences("ERROR_INFO_FILE", Context.MODE_PRIVATE);
        return sp.getString("ERROR_INFO_KEY", "");
    }

    /**
     * 定义回调
     */
    public interface CrashListener {

        /**
         * 发送报告
         *
         * @param context
         * @param report
         */
        void sendReport(Context context, String report);

        /**
         * 在发生崩溃事件时回调
         *
         * @param exc            异常对象
         * @param crashFileName     错误保存的文件
         * @param deviceInfo
         */
        void onCrash(Throwable exc, String crashFileName, String deviceInfo);
    }
    /**
     * The listener is read from the crash worker thread and by sendCrashFile; set it before a
     * crash can happen.
     */
    public void setCrashListener(CrashListener listener) {
        this.listener = listener;
    }
}
