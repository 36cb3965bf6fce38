/*
 * Sets up the app's process-wide state in onCreate and then serves as the shared holder that
 * screens and the communication service read it from. The order in onCreate matters. AppCache
 * comes first, then the preferences supplied by the subclass, a one-time tile reset after a
 * version change, the config, the helpers and analytics, and finally the stored user. Analytics
 * must exist before the user is synced to it. The connection flag and energy are volatile fields
 * written from one side and read from the other. Notification sounds chosen per project are kept
 * only in memory, so they are lost when the process ends.
 */
package com.zenbefen.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.ResponseHandlers;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.notifications.AbstractNotificationWorker;
import com.zenbefen.android.widget.dashboard.factory.WidgetFactory.WidgetProvider;

/**
 * Base of the app's Application. It owns the current user, the server preferences
 * (serverManager), the per-session UI state (sessionManager), the local analytics recorder and
 * the service configuration. The app subclass supplies its name, launch intents, theme tags and
 * the response handlers it replaces.
 */
public abstract class BaseApplication extends Application {

    /**
     * Energy a report costs; below this the reports screen offers more energy first.
     */
    private static final int REPORT_ENERGY_PRICE = 2900;

    /**
     * Created in onCreate before the user is loaded, because syncAnalyticsUser dereferences it; it
     * is null until then.
     */
    public Analytics analytics;

    /**
     * Server, login and tile preferences. serverStore is the same object, under the name the
     * provisioning screen reads it by.
     */
    public AppPreferences serverManager;
    public AppPreferences serverStore;

    /**
     * Per-session state of the dashboards (tabs, chart periods, GPS, selected devices).
     * deviceSelection is the same object.
     */
    public SessionManager sessionManager;
    public SessionManager deviceSelection;

    /**
     * Built once by the subclass's createConfig; getServiceConfig, getConfig and getFeatures all
     * return this same instance.
     */
    private ServiceConfig config;
    private MetaFieldHelper metaFieldHelper;

    /**
     * Loaded from serverManager in onCreate and written back to it by setCurrentUser and
     * updateUserSilently, so memory and storage hold the same user after each of those calls.
     */
    private User currentUser;

    /**
     * volatile so that a write made on one thread, such as the service's call to
     * setServerConnected or setEnergy, is seen by readers on other threads without locking.
     */
    private volatile boolean serverConnected = false;
    private volatile int energy = 0;

    /**
     * Notification sound per project id, set from the project's notification widget.
     */
    private final SparseArray<Uri> notificationSounds = new SparseArray<>();

    /**
     * Left null until the first getUiPrefs call rather than opened in onCreate.
     */
    private SharedPreferences uiPrefs;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first, because SessionManager reaches all of its state through
        // AppCache.getInstance().
        AppCache.createInstance(this);

        serverManager = createServerManager();
        serverStore = serverManager;

        // Tile keys cached by an older version are dropped once after an update.
        String version = getAppVersion();
        // TextUtils.equals accepts null on either side. A stored version that differs from the
        // current one, including a null one, clears the tiles and records the new version, so this
        // runs once per update.
        if (!TextUtils.equals(version, serverManager.getAppVersion())) {
            serverManager.clearTiles();
            serverManager.setAppVersion(version);
        }

        config = createConfig();
        metaFieldHelper = new MetaFieldHelper.DefaultMetaFieldHelper();
        analytics = new Analytics(this);

        sessionManager = new SessionManager(this);
        deviceSelection = sessionManager;

        // The user is loaded before syncAnalyticsUser so that analytics sees the stored user. It
        // is dereferenced below without a null check, so loadUser must return an object.
        currentUser = serverManager.loadUser();
        syncAnalyticsUser();

        // A user who was online when the app was last stopped is connected again right away;
        // the activities then bind to the running service.
        if (serverManager.isAppOn() && !currentUser.isNotLogged() && currentUser.logged) {
            Intent intent = new Intent(this, CommunicationService.class);
            intent.setAction("com.zenbefen.android.service.RECONNECT");
            try {
                startService(intent);
            } catch (IllegalStateException e) {
                // background start not allowed; the first activity binds the service instead
                AppLogger.log("BaseApplication", "startService", e);
            }
        }
    }

    //------------------------------ app specific ------------------------------

    /**
     * Lets the app replace the response handlers; called by CommunicationService when it creates
     * them.
     */
    public abstract void onServerEvent(ResponseHandlers handlers);

    public abstract String getAppName();

    public abstract boolean isCloudUser();

    public abstract Intent createLaunchIntent();

    public abstract WidgetProvider createWidgetInfo();

    public abstract String[] getDashboardTags();

    public abstract Intent createWidgetIntent(int projectId, int targetId);

    public abstract Class<? extends AbstractNotificationWorker> getNotificationReceiverClass();

    protected abstract AppPreferences createServerManager();

    protected abstract ServiceConfig createConfig();

    /**
     * Passes the current user to the analytics recorder. Subclasses add their own reporters.
     */
    protected void syncAnalyticsUser() {
        analytics.syncUser();
    }

    //------------------------------ user ------------------------------

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Replaces and stores the user, then tells analytics.
     */
    public void setCurrentUser(User user) {
        // The user is updated in memory and in storage before analytics is synced, so the sync
        // happens after both hold the new user.
        currentUser = user;
        serverManager.saveUser(user);
        syncAnalyticsUser();
    }

    /**
     * Replaces and stores the user without telling analytics.
     */
    public void updateUserSilently(User user) {
        currentUser = user;
        serverManager.saveUser(user);
    }

    /**
     * Reloads the user from the preferences, dropping unsaved changes.
     */
    public void refreshUser() {
        currentUser = serverManager.loadUser();
        syncAnalyticsUser();
    }

    public boolean hasSharedToken() {
        // False for a null user as well as for a null or empty sharedToken.
        return currentUser != null && !TextUtils.isEmpty(currentUser.sharedToken);
    }

    /**
     * Records the address of the server the socket is connected to; the geo server of the user is
     * stored by CommunicationService.setGeoServer.
     */
    public void setServer(String server) {
        // Only reports the address to analytics; no field here keeps it.
        analytics.sendServerEvent(server);
    }

    public String getAppKey() {
        // Returns the same value as getAppName.
        return getAppName();
    }

    //------------------------------ connection ------------------------------

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the phone has a network connection.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        // getSystemService can return null; the phone is then treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when no network is active, for example in airplane mode,
        // which also gives false.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True while the service is logged in to the server.
     */
    public boolean isServerConnected() {
        return serverConnected;
    }

    /**
     * Set by the service when the server connection goes online or offline.
     */
    public void setServerConnected(boolean connected) {
        serverConnected = connected;
    }

    /**
     * Remembers whether the service should connect again when the app starts.
     */
    public void setKeepAlive(boolean keepAlive) {
        // Stored in preferences rather than memory; onCreate reads it back through isAppOn on the
        // next process start.
        serverManager.setAppOn(keepAlive);
    }

    /**
     * Server code 72: this app version is too old for the server.
     */
    public void onBodyResponse() {
        // Posted to the main looper because a Toast needs a Looper thread, which lets callers on
        // any thread use this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.this, AppResources.StringRes.error_app_outdated, Toast.LENGTH_LONG).show();
            }
        });
    }

    //------------------------------ config ------------------------------

    public ServiceConfig getServiceConfig() {
        return config;
    }

    public ServiceConfig getConfig() {
        return config;
    }

    public ServiceConfig getFeatures() {
        return config;
    }

    public MetaFieldHelper getMetaFieldHelper() {
        return metaFieldHelper;
    }

    public int getEnergy() {
        return energy;
    }

    /**
     * Set from the server's energy replies.
     */
    public void setEnergy(int energy) {
        this.energy = energy;
    }

    /**
     * Energy a report costs.
     */
    public int getPageIndex() {
        // Returns the fixed REPORT_ENERGY_PRICE of 2900, whatever the user or config.
        return REPORT_ENERGY_PRICE;
    }

    //------------------------------ preferences ------------------------------

    public SharedPreferences getUiPrefs() {
        // Opened on first use. getSharedPreferences returns the same instance for the same name,
        // so a repeated assignment would store the same object.
        if (uiPrefs == null) {
            uiPrefs = getSharedPreferences("ui", Context.MODE_PRIVATE);
        }
        return uiPrefs;
    }

    /**
     * Stores each loaded project's tab scroll positions as "scroll_ID" = "tab,y,tab,y...", the
     * format UserProfile reads back.
     */
    public void saveScrollCaches() {
        // One editor collects the entries for every project, and apply writes them together
        // asynchronously.
        SharedPreferences.Editor editor = getUiPrefs().edit();
        for (Project project : UserProfile.INSTANCE.getProjects()) {
            SparseIntArray scrollCache = project.getScrollCache();
            StringBuilder sb = new StringBuilder();
            // SparseIntArray iterates keys in ascending order. A cache with tab 0 at 120 and tab 2
            // at 0 builds "0,120,2,0", and an empty cache stores "" for that project.
            for (int i = 0; i < scrollCache.size(); i++) {
                // The comma goes before every pair except the first, so the string never ends with
                // a comma.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(scrollCache.keyAt(i)).append(',').append(scrollCache.valueAt(i));
            }
            // Keys are only ever written here, so projects that are no longer loaded keep their
            // old entry.
            editor.putString(String.format("scroll_%s", project.getId()), sb.toString());
        }
        editor.apply();
    }

    //------------------------------ intents ------------------------------

    public String getAppVersion() {
        try {
            // Flag 0 asks for no extra package data beyond the basic info.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "" rather than null; onCreate then still compares it and stores it as
            // the version.
            return "";
        }
    }

    public Intent getHomeIntent() {
        // Null when the package declares no launcher activity; the subclass's createLaunchIntent
        // is used instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            intent = createLaunchIntent();
        }
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK,
        // combined with it, finishes the existing task, so the launched activity becomes its only
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Remembers the sound of a project's notification widget (null: default sound).
     */
    public void showNotification(int projectId, String soundUri) {
        // A null or empty URI removes the entry, so createProjectIntent falls back to the default
        // sound.
        if (TextUtils.isEmpty(soundUri)) {
            notificationSounds.remove(projectId);
        } else {
            // A later call for the same project replaces the earlier sound.
            notificationSounds.put(projectId, Uri.parse(soundUri));
        }
    }

    /**
     * Sound played for a notification of the project: the one its notification widget set, or
     * the phone's default notification sound.
     */
    public Uri createProjectIntent(int projectId) {
        // SparseArray.get returns null for an id that was never set or has been removed.
        Uri sound = notificationSounds.get(projectId);
        if (sound == null) {
            // getDefaultUri returns the settings URI of the default notification sound, so a later
            // change to that setting still takes effect.
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return sound;
    }
}
