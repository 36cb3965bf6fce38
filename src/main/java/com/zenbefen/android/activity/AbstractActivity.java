/*
 * Base activity that binds to CommunicationService from onStart to onStop, queues server actions
 * sent before the binder arrives and flushes them once it connects, and forwards connection
 * changes and server responses to listeners registered on it. It also installs the themed toolbar
 * each time a content view is set, and styles the header, menu items and system bars from the
 * current AppTheme on post-create and on every resume. While resumed it shows a dialog for
 * NOTIFICATION broadcasts and keeps the connect dialog in step with the connection. It reports
 * soft keyboard visibility through a local broadcast, and it matches widget callbacks against
 * profile and widget responses.
 */
package com.zenbefen.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ConnectingDialog;
import com.zenbefen.android.fragment.NotificationDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.ProjectLookup;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.ThemedToolbar;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements common actions between all activities
 *
 */
@SuppressWarnings("unused")
public abstract class AbstractActivity extends ThemedActivity implements CommunicationService.ServerResponseListener {

    /**
     * A widget request answered from later LoadProfileResponse or GetWidgetResponse messages. A
     * non-negative widgetId selects that one widget, checked against widgetType only when the type
     * is non-null. A negative widgetId with a non-null type selects every widget of that type. A
     * negative widgetId with a null type never matches anything.
     */
    public static abstract class WidgetCallback {
        private int projectId;
        private int widgetId;
        private WidgetType widgetType;

        protected WidgetCallback(int projectId, int widgetId, WidgetType widgetType) {
            this.projectId = projectId;
            this.widgetId = widgetId;
            this.widgetType = widgetType;
        }

        /**
         * In the by-type case of a profile response, this can run several times for one response,
         * once for each matching widget. Nothing in this class removes a registered callback, so
         * it also runs again on each later matching response.
         */
        public abstract void onWidgetLoaded(int projectId, Widget widget);
    }

    /**
     * Sends through the fragment's host activity. The action is dropped without notice when the
     * fragment is detached, because getActivity returns null and the instanceof test fails, or
     * when the host is not an AbstractActivity.
     */
    public static void dispatchAction(ServerAction action, Fragment view) {
        FragmentActivity activity = view.getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).sendAction(action);
        }
    }

    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or the unbind in
     * onStop. Every use here checks it for null first.
     */
    protected CommunicationService.ServiceBinder service;

    protected ThemedToolbar toolbar;

    /**
     * Created in onCreate and used only to post and cancel the delayed menu retry.
     */
    private com.badoo.mobile.util.WeakHandler handler;

    /**
     * The toolbar's parent. It is set only on devices without a hardware keyboard, and the layout
     * listener reads its root view height.
     */
    private View parentView;

    /**
     * Stays null until applyHeaderStyle finds a theme. While it is null, onPrepareOptionsMenu
     * leaves text-only menu items unstyled.
     */
    private TextStyle headerStyle;

    /**
     * Registered only between onResume and onPause. A NOTIFICATION broadcast shows the dialog only
     * when its message extra is non-empty. The result code is set to 0 whether or not a dialog was
     * shown. Any other action that configureFilter added goes to onReceiveIntent.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenbefen.android.NOTIFICATION".equals(action)) {
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("message");
                // Falls back to -1 when the extra is missing. With no title,
                // showNotificationDialog then looks up project -1 and uses an empty title if it
                // finds none.
                int projectId = intent.getIntExtra("projectId", -1);
                if (!TextUtils.isEmpty(content)) {
                    showNotificationDialog(content, title, projectId);
                }
                setResultCode(0);
            } else {
                onReceiveIntent(intent);
            }
        }
    };

    /**
     * The iterator of a LinkedBlockingQueue is weakly consistent, so a listener can add or remove
     * listeners during dispatch without a ConcurrentModificationException. The same listener added
     * twice gets each event twice, and remove drops one occurrence.
     */
    private final LinkedBlockingQueue<CommunicationService.ServerResponseListener> listeners = new LinkedBlockingQueue<>();

    /**
     * Integer.MIN_VALUE means no icon color has been set yet, and menu icons are not tinted while
     * it holds.
     */
    protected int toolbarIconColor = Integer.MIN_VALUE;

    /**
     * True from the end of onPostResume until onPause. onServiceConnected reads it to decide
     * whether to show the connect dialog.
     */
    protected boolean resumed = false;

    /**
     * Holds the result of bindService. onStop unbinds only when it is true.
     */
    private boolean serviceBound = false;
    /**
     * Remembered so that a later setContentView, which runs setupToolbar on the new toolbar,
     * installs back navigation again.
     */
    private boolean backEnabled = false;

    /**
     * Sets menuRetried before invalidating, so the onPrepareOptionsMenu pass this triggers does
     * not schedule yet another retry.
     */
    private final Runnable invalidateMenuTask = new Runnable() {
        @Override
        public void run() {
            menuRetried = true;
            invalidateOptionsMenu();
        }
    };
    /** Set while the one retry pass runs, so a pass that still finds no view does not post another. */
    private boolean menuRetried = false;

    /**
     * Actions sent while no binder is present, kept in the order they were sent.
     * onServiceConnected flushes and clears it.
     */
    private final LinkedList<ServerAction> pendingActions = new LinkedList<>();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The listener is registered before onServiceBound and before the queued actions are
            // flushed, so responses to the flushed actions reach this activity.
            service = ((CommunicationService.ServiceBinder) binder);
            service.addListener(AbstractActivity.this);
            onServiceBound(service);

            for (ServerAction action : pendingActions) {
                service.sendAction(action);
            }
            pendingActions.clear();

            BaseApplication app = (BaseApplication) getApplication();
            // The connect dialog is shown only while the activity is resumed. onPostResume makes the same
            // check and then sets resumed to true.
            if (isConnectRequired()
                    && !app.isServerConnected()
                    && service != null
                    && resumed) {
                showConnectProgress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Listener registrations are left as they are. Actions sent from now on are queued
            // again until a binder connects.
            service = null;
        }
    };

    /**
     * Created on the first onRecentRequested call. Null means no callbacks, and onServerResponse
     * then skips the widget matching.
     */
    private LinkedList<WidgetCallback> widgetCallbacks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the window and inflated views use the no-action-bar
        // theme, which lets setupToolbar install its own toolbar as the action bar.
        setTheme(ThemeManager.getInstance().getNoActionBarThemeRes());
        super.onCreate(savedInstanceState);
        // onPrepareOptionsMenu and onPause use the handler, so both depend on onCreate having run
        // first.
        handler = new com.badoo.mobile.util.WeakHandler();
    }

    @Override
    public void setContentView(View view) {
        // Each setContentView overload runs setupToolbar again, so the toolbar field always
        // follows the current layout.
        super.setContentView(view);
        setupToolbar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupToolbar();
    }

    /**
     * Appends without checking for duplicates, so a callback registered twice is notified twice
     * for each match.
     */
    public void onRecentRequested(WidgetCallback callback) {
        if (widgetCallbacks == null) {
            widgetCallbacks = new LinkedList<>();
        }
        widgetCallbacks.add(callback);
    }

    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    /**
     * A hook that subclasses extend. The base version reapplies the header style and then the
     * status bar style.
     */
    protected void applyTheme() {
        onAddEnergy();
    }

    private void onAddEnergy() {
        applyHeaderStyle();
        applyStatusBarStyle();
    }

    /**
     * The theme is applied here, after the content view and toolbar exist, and only when
     * shouldLoadProfile allows it. The menu is invalidated in either case so that its items are
     * prepared again.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (shouldLoadProfile()) {
            applyTheme();
        }
        invalidateOptionsMenu();
    }

    protected void setupToolbar() {
        // A layout without this id leaves the toolbar null, and every toolbar step is then
        // skipped. A view with this id that is not a ThemedToolbar fails the cast.
        toolbar = (ThemedToolbar) findViewById(AppResources.IdRes.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
            setSupportActionBar(toolbar);

            androidx.appcompat.app.ActionBar bar = getSupportActionBar();
            if (bar != null) {
                // Up display is turned on for every toolbar, whether or not back navigation has
                // been enabled.
                bar.setDisplayHomeAsUpEnabled(true);
            }

            if (backEnabled) {
                enableBackNavigation();
            }

            // without a hardware keyboard, watch the layout to detect the soft keyboard
            boolean noHardwareKeyboard = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
            if (noHardwareKeyboard) {
                // The listener is added on each setupToolbar call that finds a toolbar, and
                // parentView is overwritten each time with the current toolbar's parent.
                parentView = (View) toolbar.getParent();
                parentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * May be called before any toolbar exists. The flag is recorded, and setupToolbar applies it
     * when a toolbar appears.
     */
    protected void enableBackNavigation() {
        backEnabled = true;

        if (toolbar == null) {
            return;
        }

        setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setNavigationListener(View.OnClickListener clickListener) {
        if (toolbar == null) {
            return;
        }

        // Picks the navigation arrow drawable that matches the toolbar's layout direction.
        if (toolbar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            toolbar.setNavigationIcon(AppResources.DrawableRes.arrow_step);
        } else {
            toolbar.setNavigationIcon(AppResources.DrawableRes.ic_arrow_left);
        }
        toolbar.setNavigationOnClickListener(clickListener);
    }

    /**
     * Stores the color for onPrepareOptionsMenu to tint menu icons, and tints the navigation icon
     * right away. mutate keeps the color filter from spreading to other users of the same drawable
     * state.
     */
    protected void setToolbarIconColor(int color) {
        toolbarIconColor = color;
        if (toolbar != null) {
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Tints each item icon once a color is set. Text-only items are styled through the toolbar
     * view that has the item's id. If such a view is not found yet, the menu is probably not laid
     * out, and one retry is scheduled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int size = menu.size();
        AppTheme theme = getAppTheme();
        boolean textPresent = false;
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);

            // Below API 23, an icon that is not already a TintAwareDrawable is replaced on the item before
            // tinting.
            if (toolbarIconColor != Integer.MIN_VALUE) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        if (!(icon instanceof androidx.core.graphics.drawable.TintAwareDrawable)) {
                            icon = androidx.core.graphics.drawable.DrawableCompat.wrap(icon);
                            item.setIcon(icon);
                        }
                    }
                    androidx.core.graphics.drawable.DrawableCompat.setTint(icon, toolbarIconColor);
                }
            }

            if (headerStyle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    if (item.getIcon() == null) {
                        // The action view shown in the toolbar carries the menu item's id, so it
                        // can be looked up like any other view.
                        View view = findViewById(item.getItemId());
                        if (view == null) {
                            textPresent = true;
                        } else if (view instanceof TextView) {
                            TextView textView = ((TextView) view);
                            ThemedTextView.applyStyle(textView, theme, headerStyle);
                            textView.setTextColor(toolbarIconColor);
                        }
                    }
                }
            }
        }

        // Trace: a first pass finds no view, so it posts the task. The task sets menuRetried and
        // invalidates. The second pass posts nothing even if the view is still missing, and then
        // resets the flag, so a later unrelated invalidation can retry once more.
        if (textPresent && !menuRetried) {
            //Some hackish way, need to invalidate menu again shortly after
            handler.removeCallbacks(invalidateMenuTask);
            handler.postDelayed(invalidateMenuTask, 10L);
        }
        menuRetried = false;

        // Returning true keeps the menu shown.
        return true;
    }

    /**
     * The service is bound on start and unbound on stop. prepareServiceIntent lets subclasses add
     * data before binding, and BIND_AUTO_CREATE creates the service if it is not running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (shouldBindService()) {
            Intent intent = new Intent(this, CommunicationService.class);
            prepareServiceIntent(intent);
            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listener is removed before unbinding. After that, service is null, so sendAction
        // queues until the next bind connects.
        if (service != null) {
            service.removeListener(this);
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            service = null;
        }
    }

    /**
     * Runs after this activity is registered as listener and before queued actions are flushed.
     */
    protected void onServiceBound(CommunicationService.ServiceBinder serviceBinder) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Priority 100 ranks this receiver above default-priority receivers for ordered
        // broadcasts. On API 33 and later it is registered as not exported, so broadcasts from
        // other apps do not reach it.
        IntentFilter filter = new IntentFilter("com.zenbefen.android.NOTIFICATION");
        configureFilter(filter);
        filter.setPriority(100);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }

        //put listener immediately on resume
        if (shouldBindService() && service != null) {
            // onPause removes the listener, so it is added again here. If the binder is not back
            // yet, onServiceConnected registers it instead.
            service.addListener(this);
        }

        refreshState();
    }

    /**
     * Runs on every resume. Subclasses that override it call super, which reapplies the header and
     * status bar styles.
     */
    protected void refreshState() {
        onAddEnergy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Shows the connect dialog when a binder is already present. If the binder arrives later,
        // onServiceConnected shows it instead, using the resumed flag that is set at the end of
        // this method.
        if (shouldBindService()) {
            BaseApplication app = (BaseApplication) getApplication();
            if (isConnectRequired()
                    && !app.isServerConnected()
                    && service != null) {
                showConnectProgress();
            }
        }

        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels a pending menu retry, so it does not run while the activity is paused.
        handler.removeCallbacks(invalidateMenuTask);

        resumed = false;

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The error is logged rather than allowed to crash the activity.
        try {
            unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            AppLogger.error("AbstractActivity", "unregisterReceiver", e);
        }

        if (shouldBindService() && service != null) {
            service.removeListener(this);
        }
    }

    /**
     * Forwards to the listeners first, then hides the connect dialog through onConnected on
     * reconnect. A disconnect does not show the dialog from here.
     */
    @Override
    public void onConnectionStateChanged(boolean connected) {
        for (CommunicationService.ServerResponseListener listener : listeners) {
            listener.onConnectionStateChanged(connected);
        }

        if (connected) {
            onConnected();
        }
    }

    /**
     * Runs when the connection to the server is back; hides the connect dialog.
     */
    protected void onConnected() {
        hideConnectProgress();
    }

    public void addServerResponseListener(CommunicationService.ServerResponseListener listener) {
        listeners.add(listener);
    }

    public void removeServerResponseListener(CommunicationService.ServerResponseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Transport errors are ignored in this class. LoginActivity overrides this method.
     */
    @Override
    public void onError(int transportId, int transportKind, int statusCode) {

    }

    /**
     * Every response goes to the listeners. Only successful profile and widget responses are then
     * matched against the widget callbacks.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        for (CommunicationService.ServerResponseListener listener : listeners) {
            listener.onServerResponse(response);
        }

        if (response instanceof LoadProfileResponse) {
            if (!response.isSuccess()) {
                return;
            }
            LoadProfileResponse loadProfileResponse = (LoadProfileResponse) response;
            if (widgetCallbacks == null) {
                return;
            }

            List<Project> projects = loadProfileResponse.getProjects();
            if (projects == null) {
                return;
            }

            for (WidgetCallback previous : widgetCallbacks) {
                // Callbacks whose project is not in the loaded profile are skipped.
                Project project = ProjectLookup.find(projects, previous.projectId);

                if (project == null) {
                    continue;
                }

                // Example: a callback (5, 3, null) gets widget 3 of project 5 if that widget
                // exists. A callback (5, -1, T) gets each widget of type T in project 5, one call
                // per widget. A callback (5, -1, null) gets nothing.
                if (previous.widgetId >= 0) {
                    Widget widget = project.getWidget(previous.widgetId);
                    if (widget != null && (previous.widgetType == null || widget.getType() == previous.widgetType)) {
                        previous.onWidgetLoaded(previous.projectId, widget);
                    }
                } else if (previous.widgetType != null) {
                    Widget[] widgets = project.getWidgetsByType(previous.widgetType);
                    for (Widget widget : widgets) {
                        previous.onWidgetLoaded(previous.projectId, widget);
                    }
                }

            }

        } else if (response instanceof GetWidgetResponse) {
            if (!response.isSuccess()) {
                return;
            }
            if (widgetCallbacks == null) {
                return;
            }

            // Unlike a profile, this response carries a single widget, identified by project id
            // and widget id.
            GetWidgetResponse getWidgetResponse = (GetWidgetResponse) response;
            int projectId = getWidgetResponse.getProjectId();
            int widgetId = getWidgetResponse.getWidgetId();

            for (WidgetCallback previous : widgetCallbacks) {
                if (previous.projectId != projectId) {
                    continue;
                }
                // A callback with a non-negative widgetId receives only that widget. The type
                // branch serves only callbacks with a negative widgetId.
                if (previous.widgetId >= 0 && previous.widgetId == widgetId) {
                    Widget widget = getWidgetResponse.getWidget();
                    if (widget != null && (previous.widgetType == null || widget.getType() == previous.widgetType)) {
                        previous.onWidgetLoaded(projectId, widget);
                    }
                } else if (previous.widgetId < 0 && previous.widgetType != null) {
                    Widget widget = getWidgetResponse.getWidget();
                    // Example: a response for project 5, widget 7 of type T reaches callbacks (5,
                    // 7, null) and (5, -1, T). It does not reach callback (5, 3, T), even though
                    // the type matches.
                    if (widget != null && widget.getType() == previous.widgetType) {
                        previous.onWidgetLoaded(projectId, widget);
                    }

                }
            }

        }

    }

    /**
     * Casts the application. This fails if the application is not a BaseApplication.
     */
    public BaseApplication getZenbefenApp() {
        return (BaseApplication) getApplication();
    }

    /**
     * Removes any dialog already tagged notif_dialog in the same transaction, so only one is
     * shown, and hides the keyboard first. A null title is replaced with the project's name, or
     * with an empty string when no project has that id.
     */
    protected void showNotificationDialog(String message, String title, int projectId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("notif_dialog");
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        DimensionUtils.hideKeyboard(this);

        BaseApplication app = (BaseApplication) getApplication();

        if (title == null) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            title = project == null ? "" : project.getName();
        }

        // DialogFragment.show with a transaction commits it, so the earlier removal takes effect
        // together with adding the new dialog.
        NotificationDialog.newInstance(title, message, app.createProjectIntent(projectId))
                          .show(ft, "notif_dialog");
    }

    /**
     * Does nothing when there is no current theme. Otherwise it restyles the toolbar, rebuilds the
     * header text style, sets the icon color, and invalidates the menu so onPrepareOptionsMenu
     * applies the style and color to the items.
     */
    protected void applyHeaderStyle() {
        AppTheme theme = getAppTheme();
        if (theme == null) {
            return;
        }

        if (toolbar != null) {
            toolbar.onThemeChanged(theme);
        }
        headerStyle = new TextStyle(theme.getTextStyle(theme.header.getTextStyle()));
        setToolbarIconColor(theme.parseColor(theme.header.getIconColor()));
        invalidateOptionsMenu();
    }

    protected void applyStatusBarStyle() {
        AppTheme theme = getAppTheme();
        if (theme == null) {
            return;
        }

        // The status bar is colored from the header background.
        int color = theme.parseColor(theme.header.getBackgroundColor());
        applyStatusBarColor(color, theme);
    }

    /**
     * Does nothing below Lollipop. Example: a header color with half alpha first becomes fully
     * opaque and is then darkened. When isStatusBarLight is true, the light-status-bar flag is
     * never set. Navigation bar color and flags change only on API levels above Oreo.
     */
    protected void applyStatusBarColor(int color, AppTheme theme) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        boolean isDark = theme.isStatusBarLight();
        boolean isNavBarLight = theme.isLight();

        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds and
        // the status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int colorNoA = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0xFF);
        colorNoA = GraphicsUtils.darkenColor(colorNoA);
        window.setStatusBarColor(colorNoA);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            // Each branch sets the whole system UI visibility value, which replaces any flags set
            // before.
            if (isDark) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    if (isNavBarLight) {
                        window.setNavigationBarColor(theme.getLightColor());
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    } else {
                        decorView.setSystemUiVisibility(0);
                        window.setNavigationBarColor(theme.getDarkColor());
                    }
                } else {
                    decorView.setSystemUiVisibility(0);
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    if (isNavBarLight) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        window.setNavigationBarColor(theme.getLightColor());
                    } else {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.setNavigationBarColor(theme.getDarkColor());
                    }
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Queued actions wait for the next connection. When shouldBindService returns false, no binder
     * ever arrives and actions only queue.
     */
    protected void sendAction(ServerAction serverAction) {
        if (service != null) {
            service.sendAction(serverAction);
        } else {
            pendingActions.add(serverAction);
        }
    }

    /**
     * Replaces any existing dialog with the same tag, so the calls from onServiceConnected and
     * onPostResume still leave only one dialog showing.
     */
    protected void showConnectProgress() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("connect_progress");
        if (fragment != null) {
            ft.remove(fragment);
        }
        new ConnectingDialog().show(ft, "connect_progress");
    }

    /**
     * commitAllowingStateLoss lets this run from a connection callback after the state is saved
     * without throwing.
     */
    protected void hideConnectProgress() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("connect_progress");
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * When false, onPostCreate skips applyTheme. refreshState still reapplies the header and
     * status bar styles on each resume.
     */
    protected boolean shouldLoadProfile() {
        return true;
    }

    /**
     * Actions added here, other than NOTIFICATION, are handed to onReceiveIntent.
     */
    protected void configureFilter(IntentFilter filter) {
    }

    protected void onReceiveIntent(Intent intent) {
    }

    protected void prepareServiceIntent(Intent intent) {
    }

    /**
     * When false, nothing is bound, service stays null, and this activity is never registered as a
     * service listener.
     */
    protected boolean shouldBindService() {
        return true;
    }

    /**
     * When false, the connect dialog is never shown by this class.
     */
    protected boolean isConnectRequired() {
        return true;
    }

    /**
     * A single rectangle reused on every layout pass.
     */
    private final Rect visibleFrame = new Rect();

    private boolean keyboardShown = false;

    /**
     * Estimates soft keyboard visibility from the visible window frame. A bar height of -1 means
     * it has not been looked up yet, and 0 means the system dimension is not defined.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        int navigationBarHeight = -1;
        int statusBarHeight = -1;

        @Override
        public void onGlobalLayout() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // In multi-window mode the keyboard counts as hidden, and this pass returns
                // without broadcasting.
                if (isInMultiWindowMode()) {
                    keyboardShown = false;
                    return;
                }
            }

            if (navigationBarHeight == -1) {
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
                } else {
                    navigationBarHeight = 0;
                }
            }

            if (statusBarHeight == -1) {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                } else {
                    statusBarHeight = 0;
                }
            }

            Window window = getWindow();

            View view = window.getDecorView();
            view.getWindowVisibleDisplayFrame(visibleFrame);

            int visibleHeight = visibleFrame.height();
            // Example: root 1920, status bar 63, navigation bar 126, visible 1731 gives a
            // difference of 0, so hidden. A keyboard that shrinks the visible frame to 931 gives
            // 1920 - 1120 = 800, so shown.
            int heightDiff = parentView.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + visibleHeight);

            keyboardShown = heightDiff > 0;

            // Sent through LocalBroadcastManager on every layout pass, even when the state has not
            // changed.
            Intent intent = new Intent("com.zenbefen.android.ACTION_KEYBOARD_STATE_CHANGED");
            intent.putExtra("is_showing", keyboardShown);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }

    };

}
