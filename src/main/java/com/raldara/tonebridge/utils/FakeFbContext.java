/*
 * Wraps another Context and passes almost every call to it, while getPackageName reports a fixed
 * package name of its own. The single base field, set once in the constructor, is the shared
 * state: resources, files, preferences, databases, activity starts, broadcasts, services and
 * permission checks all run on it. A group of newer methods ignore base and return null, false or
 * an empty array, or do nothing. Methods whose results are themselves contexts return base's
 * contexts unwrapped, so the package-name override does not carry over to them.
 */
package com.raldara.tonebridge.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.view.Display;
import android.view.DisplayAdjustments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends Context directly, and the class is concrete, so every abstract Context method has to be
 * overridden here one by one.
 */
public class FakeFbContext extends Context {
    /**
     * Target of every forwarding call; it is assigned only in the constructor and is not
     * null-checked, so it must be non-null for any forwarded method to work.
     */
    private Context base;

    public FakeFbContext(Context base) {
        this.base = base;
    }

    /**
     * Assets and resources come from base, so resource lookups use base's package and
     * configuration, not the package name this class reports.
     */
    @Override
    public AssetManager getAssets () {
        return base.getAssets();
    }

    @Override
    public Resources getResources () {
        return base.getResources();
    }


    /**
     * The package manager is base's; looking up the name that getPackageName returns through it
     * succeeds only if a package of that name is installed.
     */
    @Override
    public PackageManager getPackageManager () {
        return base.getPackageManager();
    }


    @Override
    public ContentResolver getContentResolver () {
        return base.getContentResolver();
    }


    @Override
    public Looper getMainLooper () {
        return base.getMainLooper();
    }


    /**
     * Returns base's application context rather than this wrapper, so code that switches to the
     * application context loses the fixed package name.
     */
    @Override
    public Context getApplicationContext () {
        return base.getApplicationContext();
    }


    /**
     * Theme changes are applied to base, so every other holder of base sees them too, and getTheme
     * below reads the same theme back.
     */
    @Override
    public void setTheme (int resid) {
        base.setTheme(resid);
    }


    @Override
    public Resources.Theme getTheme () {
        return base.getTheme();
    }


    @Override
    public ClassLoader getClassLoader () {
        return base.getClassLoader();
    }


    /**
     * The application info is base's, so its packageName field can disagree with what
     * getPackageName returns here.
     */
    @Override
    public ApplicationInfo getApplicationInfo () {
        return base.getApplicationInfo();
    }


    @Override
    public String getPackageResourcePath () {
        return base.getPackageResourcePath();
    }


    @Override
    public String getPackageCodePath () {
        return base.getPackageCodePath();
    }


    /**
     * Preferences are opened by base, so a given name maps to the same file it would for base
     * itself; the fixed package name plays no part in where they live.
     */
    @Override
    public SharedPreferences getSharedPreferences (String name, int mode) {
        return base.getSharedPreferences(name, mode);
    }


    /**
     * File streams, paths and directories down to getDir all resolve in base's storage; a missing
     * file makes openFileInput throw the FileNotFoundException that base raises.
     */
    @Override
    public FileInputStream openFileInput (String name)
            throws FileNotFoundException {
        return base.openFileInput(name);
    }


    @Override
    public FileOutputStream openFileOutput (String name, int mode)
            throws FileNotFoundException {
        return base.openFileOutput(name, mode);
    }


    @Override
    public boolean deleteFile (String name) {
        return base.deleteFile(name);
    }


    @Override
    public File getFileStreamPath (String name) {
        return base.getFileStreamPath(name);
    }


    @Override
    public File getFilesDir () {
        return base.getFilesDir();
    }


    @Override
    public File getNoBackupFilesDir () {
        return base.getNoBackupFilesDir();
    }


    @Override
    public File getExternalFilesDir (String type) {
        return base.getExternalFilesDir(type);
    }


    @Override
    public File getObbDir () {
        return base.getObbDir();
    }


    @Override
    public File getCacheDir () {
        return base.getCacheDir();
    }


    @Override
    public File getCodeCacheDir () {
        return base.getCodeCacheDir();
    }


    @Override
    public File getExternalCacheDir () {
        return base.getExternalCacheDir();
    }


    @Override
    public File getDir (String name, int mode) {
        return base.getDir(name, mode);
    }


    /**
     * Both database overloads open or create through base, passing the cursor factory and, in the
     * second, the error handler on unchanged.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase (String name, int mode,
                                                SQLiteDatabase.CursorFactory factory) {
        return base.openOrCreateDatabase(name, mode, factory);
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase (String name, int mode,
                                                SQLiteDatabase.CursorFactory factory,
                                                DatabaseErrorHandler handler) {
        return base.openOrCreateDatabase(name, mode, factory, handler);
    }


    @Override
    public boolean deleteDatabase (String name) {
        return base.deleteDatabase(name);
    }


    @Override
    public File getDatabasePath (String name) {
        return base.getDatabasePath(name);
    }


    /**
     * Wallpaper reads and writes go straight to base; the setters and clearWallpaper let base's
     * IOException propagate.
     */
    @Override
    public Drawable getWallpaper () {
        return base.getWallpaper();
    }


    @Override
    public Drawable peekWallpaper () {
        return base.peekWallpaper();
    }


    @Override
    public int getWallpaperDesiredMinimumWidth () {
        return base.getWallpaperDesiredMinimumWidth();
    }


    @Override
    public int getWallpaperDesiredMinimumHeight () {
        return base.getWallpaperDesiredMinimumHeight();
    }


    @Override
    public void setWallpaper (Bitmap bitmap) throws IOException {
        base.setWallpaper(bitmap);
    }


    @Override
    public void setWallpaper (InputStream data) throws IOException {
        base.setWallpaper(data);
    }


    @Override
    public void clearWallpaper () throws IOException {
        base.clearWallpaper();
    }


    /**
     * Activities are launched through base. When base is not an Activity, the platform expects
     * FLAG_ACTIVITY_NEW_TASK on the intent, and this wrapper adds nothing to it.
     */
    @Override
    public void startActivity (Intent intent) {
        base.startActivity(intent);
    }


    @Override
    public void startActivity (Intent intent, Bundle options) {
        base.startActivity(intent, options);
    }


    @Override
    public void startActivities (Intent[] intents) {
        base.startActivities(intents);
    }


    @Override
    public void startActivities (Intent[] intents, Bundle options) {
        base.startActivities(intents, options);
    }


    /**
     * Both intent-sender overloads pass every flag mask through and let SendIntentException from
     * base propagate.
     */
    @Override
    public void startIntentSender (IntentSender intent, Intent fillInIntent,
                                   int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        base.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }


    @Override
    public void startIntentSender (IntentSender intent, Intent fillInIntent,
                                   int flagsMask, int flagsValues, int extraFlags,
                                   Bundle options)
            throws IntentSender.SendIntentException {
        base.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }


    /**
     * Broadcasts, including the ordered, sticky and per-user variants below, are sent by base with
     * the receivers, handlers and permissions given.
     */
    @Override
    public void sendBroadcast (Intent intent) {
        base.sendBroadcast(intent);
    }


    @Override
    public void sendBroadcast (Intent intent, String receiverPermission) {
        base.sendBroadcast(intent, receiverPermission);
    }


    @Override
    public void sendOrderedBroadcast (Intent intent,
                                      String receiverPermission) {
        base.sendOrderedBroadcast(intent, receiverPermission);
    }


    /**
     * The ordered variant hands the result receiver, handler and initial code, data and extras to
     * base, which delivers the final result to that receiver.
     */
    @Override
    public void sendOrderedBroadcast (Intent intent, String receiverPermission,
                                      BroadcastReceiver resultReceiver, Handler scheduler,
                                      int initialCode, String initialData, Bundle initialExtras) {
        base.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    @Override
    public void sendBroadcastAsUser (Intent intent, UserHandle user) {
        base.sendBroadcastAsUser(intent, user);
    }


    @Override
    public void sendBroadcastAsUser (Intent intent, UserHandle user,
                                     String receiverPermission) {
        base.sendBroadcastAsUser(intent, user, receiverPermission);
    }


    @Override
    public void sendOrderedBroadcastAsUser (Intent intent, UserHandle user,
                                            String receiverPermission,
                                            BroadcastReceiver resultReceiver, Handler scheduler,
                                            int initialCode, String initialData, Bundle initialExtras) {
        base.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    @Override
    public void sendStickyBroadcast (Intent intent) {
        base.sendStickyBroadcast(intent);
    }


    @Override
    public void sendStickyOrderedBroadcast (Intent intent,
                                            BroadcastReceiver resultReceiver, Handler scheduler,
                                            int initialCode, String initialData, Bundle initialExtras) {
        base.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    @Override
    public void removeStickyBroadcast (Intent intent) {
        base.removeStickyBroadcast(intent);
    }


    @Override
    public void sendStickyBroadcastAsUser (Intent intent, UserHandle user) {
        base.sendStickyBroadcastAsUser(intent, user);
    }


    @Override
    public void sendStickyOrderedBroadcastAsUser (Intent intent,
                                                  UserHandle user, BroadcastReceiver resultReceiver,
                                                  Handler scheduler, int initialCode, String initialData,
                                                  Bundle initialExtras) {
        base.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    @Override
    public void removeStickyBroadcastAsUser (Intent intent, UserHandle user) {
        base.removeStickyBroadcastAsUser(intent, user);
    }


    /**
     * Receivers registered through these two overloads are held by base, so unregisterReceiver,
     * which also goes to base, is the matching call.
     */
    @Override
    public Intent registerReceiver (BroadcastReceiver receiver,
                                    IntentFilter filter) {
        return base.registerReceiver(receiver, filter);
    }


    @Override
    public Intent registerReceiver (BroadcastReceiver receiver,
                                    IntentFilter filter, String broadcastPermission,
                                    Handler scheduler) {
        return base.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }


    @Override
    public void unregisterReceiver (BroadcastReceiver receiver) {
        base.unregisterReceiver(receiver);
    }


    /**
     * startService, stopService, bindService and unbindService all forward, so a connection bound
     * here is unbound through this wrapper or base alike.
     */
    @Override
    public ComponentName startService (Intent service) {
        return base.startService(service);
    }


    @Override
    public boolean stopService (Intent service) {
        return base.stopService(service);
    }


    @Override
    public boolean bindService (Intent service, ServiceConnection conn,
                                int flags) {
        return base.bindService(service, conn, flags);
    }


    @Override
    public void unbindService (ServiceConnection conn) {
        base.unbindService(conn);
    }


    @Override
    public boolean startInstrumentation (ComponentName className, String profileFile,
                                         Bundle arguments) {
        return base.startInstrumentation(className, profileFile, arguments);
    }


    /**
     * System services are fetched from base and returned unchanged; getSystemServiceName likewise
     * maps a service class to its name through base.
     */
    @Override
    public Object getSystemService (String name) {
        return base.getSystemService(name);
    }

    @Override
    public String getSystemServiceName (Class<?> aClass) {
        return base.getSystemServiceName(aClass);
    }


    /**
     * Every permission check and enforcement below is decided by base; the enforce methods throw
     * the SecurityException base raises when the permission is missing, carrying the given
     * message.
     */
    @Override
    public int checkPermission (String permission, int pid, int uid) {
        return base.checkPermission(permission, pid, uid);
    }


    @Override
    public int checkCallingPermission (String permission) {
        return base.checkCallingPermission(permission);
    }


    @Override
    public int checkCallingOrSelfPermission (String permission) {
        return base.checkCallingOrSelfPermission(permission);
    }


    @Override
    public int checkSelfPermission(String permission) {
        return base.checkSelfPermission(permission);
    }

    @Override
    public void enforcePermission (String permission, int pid, int uid,
                                   String message) {
        base.enforcePermission(permission, pid, uid, message);
    }


    @Override
    public void enforceCallingPermission (String permission, String message) {
        base.enforceCallingPermission(permission, message);
    }


    @Override
    public void enforceCallingOrSelfPermission (String permission, String message) {
        base.enforceCallingOrSelfPermission(permission, message);
    }


    @Override
    public void grantUriPermission (String toPackage, Uri uri,
                                    int modeFlags) {
        base.grantUriPermission(toPackage, uri, modeFlags);
    }


    @Override
    public void revokeUriPermission (Uri uri, int modeFlags) {
        base.revokeUriPermission(uri, modeFlags);
    }


    @Override
    public int checkUriPermission (Uri uri, int pid, int uid,
                                   int modeFlags) {
        return base.checkUriPermission(uri, pid, uid, modeFlags);
    }


    @Override
    public int checkCallingUriPermission (Uri uri, int modeFlags) {
        return base.checkCallingUriPermission(uri, modeFlags);
    }


    @Override
    public int checkCallingOrSelfUriPermission (Uri uri, int modeFlags) {
        return base.checkCallingOrSelfUriPermission(uri, modeFlags);
    }


    @Override
    public int checkUriPermission (Uri uri, String readPermission,
                                   String writePermission, int pid, int uid, int modeFlags) {
        return base.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }


    @Override
    public void enforceUriPermission (Uri uri, int pid, int uid,
                                      int modeFlags, String message) {
        base.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }


    @Override
    public void enforceCallingUriPermission (Uri uri, int modeFlags,
                                             String message) {
        base.enforceCallingUriPermission(uri, modeFlags, message);
    }


    @Override
    public void enforceCallingOrSelfUriPermission (Uri uri, int modeFlags,
                                                   String message) {
        base.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }


    @Override
    public void enforceUriPermission (Uri uri, String readPermission,
                                      String writePermission, int pid, int uid, int modeFlags,
                                      String message) {
        base.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }


    /**
     * The package context is created by base and returned unwrapped, so it reports its own package
     * name, not the fixed one here.
     */
    @Override
    public Context createPackageContext (String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return base.createPackageContext(packageName, flags);
    }


    /**
     * Like createPackageContext, configuration and display contexts come back from base unwrapped
     * and so lose this class's package-name override.
     */
    @Override
    public Context createConfigurationContext (Configuration configuration) {
        return base.createConfigurationContext(configuration);
    }


    @Override
    public Context createDisplayContext (Display display) {
        return base.createDisplayContext(display);
    }

    /**
     * Returns null without consulting base, so callers asking for a split context have to handle a
     * null result.
     */
    @Override
    public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
        return null;
    }

    /**
     * Also null rather than base's device-protected context; isDeviceProtectedStorage below
     * likewise answers false without asking base.
     */
    @Override
    public Context createDeviceProtectedStorageContext() {
        return null;
    }

    /**
     * Returns an empty array without asking base, whatever databases base holds.
     */
    @Override
    public String[] databaseList() {
        return new String[0];
    }

    /**
     * Deletes nothing and reports false for every name.
     */
    @Override
    public boolean deleteSharedPreferences(String name) {
        return false;
    }

    /**
     * Empty on every call, whatever files base holds.
     */
    @Override
    public String[] fileList() {
        return new String[0];
    }

    /**
     * The data directory is null here, while getFilesDir and getCacheDir above still come from
     * base.
     */
    @Override
    public File getDataDir() {
        return null;
    }

    /**
     * The plural external and obb directory getters return empty arrays instead of base's lists;
     * the singular forms above still forward.
     */
    @Override
    public File[] getExternalCacheDirs() {
        return new File[0];
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return new File[0];
    }

    @Override
    public File[] getExternalMediaDirs() {
        return new File[0];
    }

    @Override
    public File[] getObbDirs() {
        return new File[0];
    }

    /**
     * The one identity override: always returns this fixed name while resources, files,
     * preferences and permissions still belong to base.
     */
    @Override
    public String getPackageName() {
        return "com.raldara.tabprofree";
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        return false;
    }

    /**
     * Moves nothing and returns false, so databases or preferences in the source context stay
     * where they were.
     */
    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return false;
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return false;
    }

    /**
     * Unlike the older overloads, the flag-taking registerReceiver variants register nothing with
     * base and return null, so the receiver gets no broadcasts and is not one unregisterReceiver
     * can remove.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return null;
    }

    /**
     * This package-targeted revoke does nothing; the two-argument revokeUriPermission above still
     * reaches base.
     */
    @Override
    public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {

    }

    /**
     * Starts nothing and returns null, while startService above forwards to base.
     */
    @Override
    public ComponentName startForegroundService(Intent service) {
        return null;
    }

    // The abstract methods that SDK 35's Context adds; each forwards to base.
    @Override
    public int checkPermission(String permission, int pid, int uid, IBinder callerToken) {
        return base.checkPermission(permission, pid, uid, callerToken);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags, IBinder callerToken) {
        return base.checkUriPermission(uri, pid, uid, modeFlags, callerToken);
    }

    /**
     * The File-based overload opens preferences at an explicit path through base, and
     * getSharedPreferencesPath reports where base would store a named file.
     */
    @Override
    public SharedPreferences getSharedPreferences(File file, int mode) {
        return base.getSharedPreferences(file, mode);
    }

    @Override
    public File getSharedPreferencesPath(String name) {
        return base.getSharedPreferencesPath(name);
    }

    @Override
    public void reloadSharedPreferences() {
        base.reloadSharedPreferences();
    }

    @Override
    public File getPreloadsFileCache() {
        return base.getPreloadsFileCache();
    }

    /**
     * Forwards to base, so it reports base's package, which can differ from the fixed name
     * getPackageName returns.
     */
    @Override
    public String getBasePackageName() {
        return base.getBasePackageName();
    }

    /**
     * The appOp overloads of sendBroadcast and sendOrderedBroadcast pass the operation code to
     * base alongside the permission.
     */
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission, int appOp) {
        base.sendBroadcast(intent, receiverPermission, appOp);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, int appOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        base.sendOrderedBroadcast(intent, receiverPermission, appOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, int appOp) {
        base.sendBroadcastAsUser(intent, user, receiverPermission, appOp);
    }

    /**
     * This overload carries an options bundle instead of an appOp; both reach base unchanged.
     */
    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, Bundle options) {
        base.sendBroadcastAsUser(intent, user, receiverPermission, options);
    }

    @Override
    public void sendBroadcastAsUserMultiplePermissions(Intent intent, UserHandle user, String[] receiverPermissions) {
        base.sendBroadcastAsUserMultiplePermissions(intent, user, receiverPermissions);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, int appOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        base.sendOrderedBroadcastAsUser(intent, user, receiverPermission, appOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, int appOp, Bundle options, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        base.sendOrderedBroadcastAsUser(intent, user, receiverPermission, appOp, options, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user, Bundle options) {
        base.sendStickyBroadcastAsUser(intent, user, options);
    }

    /**
     * Per-user receiver registration forwards with or without flags, unlike the flag-taking
     * registerReceiver overloads above, which return null.
     */
    @Override
    public Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return base.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }

    @Override
    public Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return base.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler, flags);
    }

    /**
     * Per-user service calls forward, startForegroundServiceAsUser included, whereas the plain
     * startForegroundService above starts nothing.
     */
    @Override
    public ComponentName startServiceAsUser(Intent service, UserHandle user) {
        return base.startServiceAsUser(service, user);
    }

    @Override
    public ComponentName startForegroundServiceAsUser(Intent service, UserHandle user) {
        return base.startForegroundServiceAsUser(service, user);
    }

    @Override
    public boolean stopServiceAsUser(Intent service, UserHandle user) {
        return base.stopServiceAsUser(service, user);
    }

    /**
     * Like createPackageContext, the application context created here comes from base unwrapped.
     */
    @Override
    public Context createApplicationContext(ApplicationInfo application, int flags) throws PackageManager.NameNotFoundException {
        return base.createApplicationContext(application, flags);
    }

    /**
     * Credential-protected storage is delegated, while its device-protected counterpart above
     * returns null.
     */
    @Override
    public Context createCredentialProtectedStorageContext() {
        return base.createCredentialProtectedStorageContext();
    }

    @Override
    public boolean isCredentialProtectedStorage() {
        return base.isCredentialProtectedStorage();
    }

    /**
     * Display id and adjustments are read from base, and updateDisplay changes base's display,
     * which other holders of base also see.
     */
    @Override
    public DisplayAdjustments getDisplayAdjustments(int displayId) {
        return base.getDisplayAdjustments(displayId);
    }

    @Override
    public int getDisplayId() {
        return base.getDisplayId();
    }

    @Override
    public void updateDisplay(int displayId) {
        base.updateDisplay(displayId);
    }

    @Override
    public boolean canLoadUnsafeResources() {
        return base.canLoadUnsafeResources();
    }
}
