/*
 * Holds the app-wide objects for the process: Retrofit API services, a Picasso instance with its
 * own LRU memory cache, a greenDAO session, UserVoice setup, the audio engine and the account,
 * favorites, pedalboards and sync managers. onCreate builds them in a fixed order, and
 * initManagers comes last because it passes the services and the DAO session into the managers.
 * Other code reaches everything through the static getInstance and the getters. The engine is
 * created only in the main process, and it is started only when the required permissions are
 * already granted.
 */
package com.raldara.tonebridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.raldara.tonebridge.api.FavoritesUGApiService;
import com.raldara.tonebridge.api.PedalboardsUGApiService;
import com.raldara.tonebridge.api.UGApi;
import com.raldara.tonebridge.api.UGApiService;
import com.raldara.tonebridge.dao.entity.DaoMaster;
import com.raldara.tonebridge.dao.entity.DaoSession;
import com.raldara.tonebridge.manager.AccountManager;
import com.raldara.tonebridge.manager.DataSyncManager;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.PermissionsHelper;
import com.raldara.tonebridgekit.engine.TonebridgeEngine;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.database.Database;

public class ToneBridgeApplication extends Application {
  /**
   * Set at the start of onCreate, and getInstance returns null before that, so callers such as
   * MainActivity's field initializers rely on the Application having been created first.
   */
  private static ToneBridgeApplication applicationInstance;

  private TonebridgeEngine engine;
  private DaoSession daoSession;

  private FavoritesManager favoritesManager;
  private PedalboardsManager pedalboardsManager;

  public UGApiService ugApiService;
  public FavoritesUGApiService favoritesUGApiService;
  public PedalboardsUGApiService pedalboardsUGApiService;

  private LruCache picassoCache;
  private Picasso picassoInstance;

  private AccountManager accountManager;
  private DataSyncManager dataSyncManager;

  @Override
  public void onCreate() {
    super.onCreate();
    applicationInstance = this;
    // Services and the DAO session are built before initManagers, which hands them to the
    // managers; calling initManagers earlier would pass nulls.
    initRetrofit();
    initPicasso();
    initDao();
    initYandexMetrics();
    initUserVoice();
    initEngine();
    initManagers();
  }

  private void initManagers() {
    accountManager = new AccountManager();
    favoritesManager = new FavoritesManager(favoritesUGApiService, accountManager);
    pedalboardsManager = new PedalboardsManager(pedalboardsUGApiService, accountManager);
    dataSyncManager = new DataSyncManager(favoritesManager, pedalboardsManager, getDaoSession());
  }

  public AccountManager getAccountManager() {
    return accountManager;
  }

  public DataSyncManager getDataSyncManager() {
    return dataSyncManager;
  }

  public FavoritesManager getFavoritesManager() {
    return favoritesManager;
  }

  public PedalboardsManager getPedalboardsManager() {
    return pedalboardsManager;
  }

  private void initEngine() {
    // Other processes of the app skip the engine, so the field stays null there.
    if (!isMainProcess()) {
      return;
    }
    engine = new TonebridgeEngine(this);
    // The engine object is created in the main process either way, but initEngine runs only when
    // PermissionsHelper reports REQUIRED_PERMISSIONS as granted.
    if (PermissionsHelper.hasPermissions(TonebridgeEngine.REQUIRED_PERMISSIONS, this)) {
      engine.initEngine();
    }
  }

  /**
   * Finds this process's entry by pid and compares its name with the application id, so a process
   * with any other name counts as secondary. If no entry matches the pid, it returns true and
   * treats the process as the main one.
   */
  private boolean isMainProcess() {
    int pid = android.os.Process.myPid();
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
      if (processInfo.pid == pid) {
        return processInfo.processName.equals(BuildConfig.APPLICATION_ID);
      }
    }
    return true;
  }

  private void initYandexMetrics() {
  }

  private void initDao() {
    // Unlike DevOpenHelper, an upgrade keeps the user's tables and their rows.
    DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, "tonebridge-db") {};
    Database db = helper.getWritableDb();
    daoSession = new DaoMaster(db).newSession();
  }

  private void initRetrofit() {
    // Each service comes from its own call to UGApi.initRetrofit; the favorites and pedalboards
    // services are the ones later handed to the managers.
    ugApiService = UGApi.initRetrofit(this).create(UGApiService.class);
    favoritesUGApiService = UGApi.initRetrofit(this).create(FavoritesUGApiService.class);
    pedalboardsUGApiService = UGApi.initRetrofit(this).create(PedalboardsUGApiService.class);
  }

  /**
   * Binds the shared engine to the given activity before returning it, so the latest caller's
   * activity replaces any earlier one.
   */
  public TonebridgeEngine getEngine(Activity activity) {
    engine.setActivity(activity);
    return engine;
  }

  public DaoSession getDaoSession() {
    return daoSession;
  }

  public Picasso getPicasso() {
    return picassoInstance;
  }

  public LruCache getPicassoCache() {
    return picassoCache;
  }

  private void initPicasso() {
    picassoCache = new LruCache(this);
    picassoInstance = new Picasso.Builder(this)
        .memoryCache(picassoCache)
        .build();
    picassoInstance.setIndicatorsEnabled(false);
    picassoInstance.setLoggingEnabled(false);
  }

  private void initUserVoice() {
    Config config = getUserVoiceConfig();
    UserVoice.init(config, getApplicationContext());
  }

  /**
   * Builds the UserVoice configuration with the forum and idea posting hidden and a fixed topic,
   * plus custom fields that describe the build and the device.
   */
  public Config getUserVoiceConfig() {
    Config config = new Config("support-forum.example");
    config.setShowForum(false);
    config.setShowPostIdea(false);
    config.setTopicId(136021);
    String androidCodename = Build.VERSION.CODENAME;
    String deviceModel = Build.MODEL;
    String deviceBrand = Build.BRAND;
    String deviceManufacturer = Build.MANUFACTURER;

    Map<String, String> customFields = new HashMap<>();
    customFields.put("version_code", androidCodename);
    customFields.put("app_name", getString(R.string.app_name));
    // Joins model, brand and manufacturer with single spaces, for example "Pixel 7 google Google".
    customFields.put("device_model", String.valueOf(deviceModel + " " + deviceBrand + " " + deviceManufacturer));
    customFields.put("device_id", AppUtils.getDeviceId(this));

    config.setCustomFields(customFields);
    return config;
  }

  public static ToneBridgeApplication getInstance() {
    return applicationInstance;
  }
}
