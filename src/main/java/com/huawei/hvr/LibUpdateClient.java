/*
 * Finds a server package on the device and runs its update code inside this process. runUpdate
 * first tries a remote path: build a context for the server package and require it to be a system
 * app, or to share the system uid when this process runs as system. That path then checks that the
 * server's native library folder matches this process's bitness and calls update on a class loaded
 * from the server's APK. If that fails, it locates the server APK, extracts its classes.dex into a
 * private "SdkLibs" folder and calls updateAndLoad on a class loaded from it. Static helpers
 * resolve the SDK native library folder for apps and pass classes and events to native code.
 */
package com.huawei.hvr;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LibUpdateClient {
    private static final String LOG_TAG = "LibUpdateCall";
    private static final String DEX_NAME = "classes.dex";
    private static final String DEX_CLASS_NAME = "com.huawei.hvr.LibUpdate";
    private static final String DEX_METHOD_NAME = "updateAndLoad";
    private static final String LIB_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";
    private static final String REMOTE_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";
    private static final String REMOTE_CLASS_NAME = "com.huawei.hvr.LibUpdateServer";
    private static final String REMOTE_METHOD_NAME = "update";
    private static final String FULL_APP_FLAG_CLASS = "com.huawei.vrframework.VrFramework";
    private static final String VERSION_CHECK_ACTION = "com.huawei.android.vr.VERSIONCHECK";

    /**
     * The caller's context. The constructor reads a private directory from it at once, so it must
     * not be null.
     */
    private Context mContext = null;
    /**
     * mRemotePkgPath, mRemoteLibPath and mRemoteContext are filled by initRemoteEnv and read by
     * loadRemoteClass. runUpdate2 calls loadRemoteClass only after initRemoteEnv returns true.
     */
    private String mRemotePkgPath;
    private String mRemoteLibPath;
    private Context mRemoteContext;

    /**
     * Set by the fallback in runUpdate before unzipApk, which opens this file.
     */
    private String mApkPath;
    private String mLibDirPath;

    public LibUpdateClient(Context ctx) {
        mContext = ctx;
        // getDir with mode 0 creates the app-private folder if it is absent. Extracted dex files
        // land here, and getVrSdkLibPath returns the same folder.
        mLibDirPath = mContext.getDir("SdkLibs", 0).getAbsolutePath();
    }

    /**
     * Returns true as soon as the remote path succeeds. Otherwise it succeeds only if the server
     * APK is found, its classes.dex is extracted and updateAndLoad runs without throwing;
     * updateAndLoad's own return value is not checked.
     */
    public boolean runUpdate() {
        if (runUpdate2()) {
            Log.i(LOG_TAG, "Run update 2.0 succeed");
            return true;
        }

        Log.i(LOG_TAG, "Run update fall back 1.0");

        mApkPath = getAppPath(LIB_PACKAGE_NAME);
        if (mApkPath == null) {
            Log.e(LOG_TAG, "can't find apk");
            return false;
        } else {
            Log.i(LOG_TAG, "get server apkpath ok");
        }
        // unzipApk returns no status, so the existence check below is the only test that
        // extraction worked. unzipApk deletes any older copy first, so a stale dex cannot pass
        // that check.
        unzipApk(DEX_NAME, mLibDirPath);

        String dexPath = mLibDirPath + "/" + DEX_NAME;
        File file = new File(dexPath);
        if (file.exists() == false) {
            Log.e(LOG_TAG, "can't get dex");
            return false;
        }

        if (call(dexPath) == false) {
            Log.e(LOG_TAG, "load dex fail");
            return false;
        }

        return true;
    }

    private boolean runUpdate2() {
        if (!initRemoteEnv()) {
            Log.e(LOG_TAG, "Init remote env failed");
            return false;
        } else {
            return loadRemoteClass();
        }
    }

    private boolean safeCheck() {
        if (mRemoteContext == null) {
            Log.e(LOG_TAG, "Remote context is null");
            return false;
        }

        // When this process has the system uid, the server must have it too. Otherwise the
        // FLAG_SYSTEM flag alone is enough, as for a preinstalled app.
        if (Process.myUid() == Process.SYSTEM_UID) {
            Log.i(LOG_TAG, "Run on system app");
            return (mRemoteContext.getApplicationInfo().uid == Process.SYSTEM_UID);
        }

        return isSystemApp(mRemoteContext.getApplicationInfo());
    }

    private static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private boolean initRemoteEnv() {
        if (mContext == null) {
            Log.e(LOG_TAG, "Context is null");
            return false;
        }

        try {
            // CONTEXT_INCLUDE_CODE gives the returned context a class loader for the server's
            // code. loadRemoteClass uses that loader as its parent.
            mRemoteContext = mContext.createPackageContext(REMOTE_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Remote server package not found");
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }

        if (!safeCheck()) {
            Log.e(LOG_TAG, "Safe check failed");
            return false;
        }

        mRemotePkgPath = mRemoteContext.getPackageResourcePath();
        mRemoteLibPath = mRemoteContext.getApplicationInfo().nativeLibraryDir;

        // delete the more slashes
        while (mRemoteLibPath.endsWith("/")) {
          mRemoteLibPath = mRemoteLibPath.substring(0, mRemoteLibPath.length() - 1);
        }

        // Trailing slashes were stripped above, so a path such as ".../lib/arm64/" reaches the
        // suffix test as ".../lib/arm64".
        return checkSysLibPath(mRemoteLibPath);
    }

    private boolean loadRemoteClass() {
        Log.i(LOG_TAG, "loadRemoteClass in");
        // Loads classes from the server APK itself and writes optimized output to this app's cache
        // folder. Native libraries resolve from the server's folder, and lookups go to the
        // server's class loader first.
        ClassLoader loader = new DexClassLoader(mRemotePkgPath, mContext.getCacheDir().getAbsolutePath(), mRemoteLibPath, mRemoteContext.getClassLoader());

        try {
            Class<?> clazz = loader.loadClass(REMOTE_CLASS_NAME);
            Constructor<?> ctor = clazz.getConstructor(new Class[] {Context.class, Context.class, Object.class, String.class});
            // The constructor receives this app's context, the server's context, this class's
            // Class object passed as Object, and the server's library folder.
            Object instance = ctor.newInstance(mContext, mRemoteContext, getClass(), mRemoteLibPath);
            Method remoteMethod = clazz.getDeclaredMethod(REMOTE_METHOD_NAME);
            remoteMethod.setAccessible(true);
            Object res = remoteMethod.invoke(instance);
            // The invoked update method must return a Boolean; false makes this path fail, so
            // runUpdate falls back to the dex extraction.
            if (!((Boolean)res).booleanValue()) {
                Log.w(LOG_TAG, "Call remote update failed");
                return false;
            }
        } catch (ClassNotFoundException e) {
            Log.w(LOG_TAG, "Remote class " + REMOTE_CLASS_NAME + "not found, it maybe server 2.0");
            return false;
        } catch (NoSuchMethodException e) {
            Log.w(LOG_TAG, "Remote method " + REMOTE_METHOD_NAME + "not found, check if the server is correct");
            return false;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }

        Log.i(LOG_TAG, "loadRemoteClass succeed");
        return true;
    }

    /**
     * Asks the runtime through reflection whether this process is 64-bit. Any failure, including
     * an absent class or method, yields false, so a 32-bit process is assumed.
     */
    private static boolean is64Bit() {
        boolean ret = false;
        try {
            Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
            if (vmRuntime == null) {
                return ret;
            }

            Method getRuntime = vmRuntime.getDeclaredMethod("getRuntime");
            if (getRuntime == null) {
                return ret;
            }

            Object runtimeV = getRuntime.invoke(null);
            if (runtimeV == null) {
                return ret;
            }

            Method is64Bit = vmRuntime.getDeclaredMethod("is64Bit");
            if (is64Bit == null) {
                return ret;
            }

            Object result = is64Bit.invoke(runtimeV);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret;
    }

    /**
     * Accepts the folder only when its ending matches this process: "arm64" for a 64-bit process
     * and "arm" for a 32-bit one. For example, a 64-bit process given ".../lib/arm" logs a
     * mismatch and returns false, and any other ending such as "x86" also returns false.
     */
    private static boolean checkSysLibPath(String libPath) {
        if (libPath == null) {
            Log.i(LOG_TAG, "LibPath is null");
            return false;
        }

        boolean ret = false;
        boolean currentHas64Bit = is64Bit();
        if (currentHas64Bit) {
            if (libPath.endsWith("arm64")) {
                Log.i(LOG_TAG, "App is 64 bit");
                ret = true;
            } else if (libPath.endsWith("arm")){
                Log.w(LOG_TAG, "App is 64 bit, but server is 32 bit");
            } else {
                Log.w(LOG_TAG, "App is 64 bit, but server is unknown");
            }
        } else {
            if (libPath.endsWith("arm64")) {
                Log.w(LOG_TAG, "App is 32 bit, but server is 64 bit");
            } else if (libPath.endsWith("arm")){
                Log.w(LOG_TAG, "App is 32 bit");
                ret = true;
            } else {
                Log.w(LOG_TAG, "App is 32 bit, but server is unknown");
            }
        }

        return ret;
    }

    /**
     * Picks the native library folder in three steps. First comes the server's folder, if the
     * server is a system app with matching bitness. Next comes this app's own folder, when the
     * class named by FULL_APP_FLAG_CLASS can be loaded. Last comes the private "SdkLibs" folder,
     * returned whether or not it holds anything.
     */
    public static String getVrSdkLibPath(Context appContext) {
        Context serverContext = null;
        if (appContext == null) {
            Log.e(LOG_TAG, "App context is null");
            return null;
        }

        try {
            serverContext = appContext.createPackageContext(LIB_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing server package leaves serverContext null, so control falls through to the next
        // two choices.
        if (serverContext != null && isSystemApp(serverContext.getApplicationInfo())) {
            String libPath = serverContext.getApplicationInfo().nativeLibraryDir;
            if (checkSysLibPath(libPath)) {
                return libPath;
            }
        }

        try {
            ClassLoader loader = appContext.getClassLoader();
            // Only whether the class loads matters; the loaded class itself is not used.
            loader.loadClass(FULL_APP_FLAG_CLASS);
            // If a full app load OK, then load SDK from current app
            Log.i(LOG_TAG, "Full app");
            return appContext.getApplicationInfo().nativeLibraryDir;
        } catch (ClassNotFoundException e) {
            Log.i(LOG_TAG, "Not full app");
        }

        return appContext.getDir("SdkLibs", 0).getAbsolutePath();
    }

    private boolean call(String path) {
        boolean result = true;

        // Gives no native library path and uses the app's own loader as parent. Classes also
        // present in the app therefore resolve to the app's copies first.
        ClassLoader loader = new DexClassLoader(path, mContext.getCacheDir().getAbsolutePath(), null, mContext.getClassLoader());
        try {
            Class<?> clazz = loader.loadClass(DEX_CLASS_NAME);
            Constructor<?> ctor = clazz.getConstructor(new Class[] {Context.class});

            Object instance = ctor.newInstance(new Object[] {mContext});

            Method localMethod = clazz.getDeclaredMethod(DEX_METHOD_NAME, new Class[0]);
            localMethod.setAccessible(true);
            localMethod.invoke(instance, new Object[0]);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Version codes above 310 return at once. At 310 or below, this method starts the activity
     * registered for VERSION_CHECK_ACTION in this app's own package. For example, 300 starts it
     * and 311 does not.
     */
    private void serverVersionCheck(PackageInfo pkgInfo)
    {
        int versionCode = pkgInfo.versionCode;
        Log.i(LOG_TAG, "get versionCode :" + String.valueOf(versionCode));
        if (versionCode > 310) {
            return;
        }

        Log.i(LOG_TAG, "sdk server is 2.0");

        try {
            Intent intent = new Intent();
            intent.setPackage(mContext.getPackageName());
            intent.setAction(VERSION_CHECK_ACTION);
            // NEW_TASK is needed because mContext may not be an activity, and starting an activity
            // from such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException err) {
            Log.e(LOG_TAG, "start activity failed: " + err.getMessage());
        }

        return;
    }

    /**
     * Returns the installed APK path only when the server is a system app. A non-system install
     * returns null at once, without the fallback. A missing package falls back to getAppPathBack,
     * and the version check runs only for system installs.
     */
    private String getAppPath(String packageName) {
        String apkPath = null;
        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            if (!isSystemApp(pkgInfo.applicationInfo)) {
                Log.e(LOG_TAG, "server app is not a system app");
                return null;
            }
            serverVersionCheck(pkgInfo);
            apkPath = pkgInfo.applicationInfo.sourceDir;
        }catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "get versionCode failed:" + e.getMessage());
        }

        if (apkPath == null) {
            Log.w(LOG_TAG, "can not find server app ,try another way");
            apkPath = getAppPathBack(packageName);
        }

        return apkPath;
    }

    /**
     * Probes "/data/app/<package>-0/base.apk" through "-4/base.apk" in order. It returns the first
     * path that exists, or null when none does.
     */
    private String getAppPathBack(String packageName) {
        String apkPath = null;
        for (int i = 0; i < 5; i++) {
            apkPath = "/data/app/" + packageName + "-" + i + "/base.apk";
            File file = new File(apkPath);
            if (file.exists()) {
                return apkPath;
            }
        }
        return null;
    }

    /**
     * Throws when the name contains the given fragment; callers pass "../" to reject names that
     * climb out of a folder.
     */
    private static void validateFileName(String fileName, String forbiddenPart) {
        if (fileName.contains(forbiddenPart)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Resolves the name against the folder and returns the canonical path only if it starts with
     * the folder's canonical path. Canonicalizing resolves ".." and links first, so "a/../b"
     * becomes ".../b" and passes, while "../b" throws.
     */
    private static String sanitizeFileName(String fileName, String intendedDir) throws IOException{
        String canonicalPath = new File(intendedDir, fileName).getCanonicalPath();
        String canonicalDir = new File(intendedDir).getCanonicalPath();
        if (canonicalPath.startsWith(canonicalDir)) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Scans every entry of the APK at mApkPath. Each entry whose resolved name ends with
     * destFileName is copied to outputPath/destFileName, so a nested "x/classes.dex" matches too.
     * A later match overwrites an earlier one.
     */
    private void unzipApk(String destFileName, String outputPath) {
        // Deleting first means a failed extraction leaves no file, which runUpdate then detects.
        new File(outputPath, destFileName).delete();
        try (ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(mApkPath)))) {
            ZipEntry zipEntry = null;
            while((zipEntry = zipIs.getNextEntry()) != null) {
                // An error in one entry is printed and the scan moves on to the next entry. An
                // error opening the APK ends the whole scan.
                try {
                    String fileName = zipEntry.getName();
                    validateFileName(fileName, "../");
                    fileName = sanitizeFileName(fileName, ".");
                    if (fileName.endsWith(destFileName)) {
                        byte[] tmp = new byte[4*1024];
                        FileOutputStream fos = null;
                        String opFilePath = outputPath + "/" + destFileName;
                        validateFileName(opFilePath, "../");
                        sanitizeFileName(opFilePath, ".");
                        fos = new FileOutputStream(new File(opFilePath));
                        try (OutputStream os = new BufferedOutputStream(fos, 4096)) {
                            int num;
                            // zipIs.read returns -1 at the end of the current entry, not of the
                            // archive, so only this entry's bytes are copied, in chunks of up to
                            // 4096.
                            while ((num = zipIs.read(tmp, 0, 4096)) != -1) {
                                os.write(tmp, 0, num);
                            }
                            os.flush();
                        } catch (IOException e) {
                            new File(opFilePath).delete();
                            throw e;
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * System.load needs an absolute file path. A failure to link is logged, not thrown.
     */
    public static void loadSo(String libPath) {
        try {
            System.load(libPath);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "loadSo failed, " + e.getMessage());
        }
    }

    /**
     * setClass and setEvent are native, so a library that registers them, for example one loaded
     * through loadSo, must be loaded first. Otherwise the calls throw UnsatisfiedLinkError, which
     * is an Error and not an Exception.
     */
    public static void loadClass(int classID, Object classObj) {
        try {
            setClass(classID, classObj);
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadClass failed, " + e.getMessage());
        }
    }

    public static void NotifyEvent(int eventType, long firstParam, long secondParam) {
        setEvent(eventType, firstParam, secondParam);
    }

    private static native void setClass(int classID, Object classObj);
    private static native void setEvent(int eventType, long firstParam, long secondParam);
}
