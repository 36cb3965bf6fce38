/*
 * Runs the app's connection service: one socket transport to the server plus at most one Bluetooth
 * or BLE transport per project, routing each outgoing ServerAction to one of them and every
 * decoded reply back to the clients bound through ServiceBinder. Transport events reach the
 * service only through transportListener, which posts them to the CommunicationHandler;
 * handleResponse and handleResponseWithBody then match a reply to the pending action on the
 * transport that sent it and turn it into a ServerResponse. connect() picks a Facebook,
 * shared-token or password login, and onLogin() loads the profile, energy and Play billing once
 * the server accepts. Reconnects share a single reconnectRunnable and an 8-second window kept in
 * lastReconnectTime, and onCreate must run before any bind or start command, because it builds the
 * handler and the main transport.
 */
package com.zenbefen.android.communication;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.handlers.ResponseHandlers;
import com.zenbefen.android.communication.transport.BaseTransport;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.TransportGroup;
import com.zenbefen.android.communication.transport.ble.BleTransport;
import com.zenbefen.android.communication.transport.ble.DfRobotTransport;
import com.zenbefen.android.communication.transport.ble.LightBlueBeanTransport;
import com.zenbefen.android.communication.transport.bluetooth.connection.BluetoothTransport;
import com.zenbefen.android.communication.transport.socket.SocketTransport;
import com.zenbefen.android.communication.widgets.WidgetHandler;
import com.zenbefen.android.communication.widgets.WidgetHandlerRegistry;
import com.zenbefen.android.notifications.LocalFirebase;
import com.zenbefen.android.util.BatteryConstants;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.network.NetworkMonitor;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ForwardAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AddPushAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

/**
 * Started by intents and bound by clients at once; every start command returns START_STICKY, and
 * unbinding the last client stops the service.
 */
public final class CommunicationService extends Service {

    private final Logger logger = AppLogger.getInstance().getLogger("CommunicationService");
    /**
     * Set in onCreate; null until then, so no member that touches it may run before the service is
     * created.
     */
    public BaseApplication app;
    public ProjectCache communicationHelper;
    /**
     * Used by handleServerCode to hand an empty enhanced-graph result to the ENHANCED_GRAPH widget
     * handler.
     */
    public WidgetHandlerRegistry widgetHandlerRegistry;
    /**
     * Looked up by action id in three places: canHandle gates each send, handleResponse builds the
     * reply for a plain response, and handleBody builds it for a response with a body.
     */
    private final ResponseHandlers actionHandlerRegistry = new ResponseHandlers();
    /**
     * Created first in onCreate, since the GPS worker, the sensor controller, the network monitor
     * and every reconnect or delayed send post to it.
     */
    private CommunicationHandler handler;

    /**
     * Null when the WAKE_LOCK permission is not granted or no PowerManager is available;
     * acquireWakeLock and releaseWakeLock then do nothing.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Given the handler in onCreate; onDestroy calls its releaseMapLocation before the transports
     * are torn down.
     */
    public GpsWorker messageRouter;
    /**
     * Built with the handler in onCreate and emptied with removeAll in onDestroy.
     */
    public SensorWidgetController syncManager;

    /**
     * Told by the activate and deactivate handlers, so each kind of link follows project state.
     */
    public TransportGroup localConnections;
    /**
     * Built over the same projectTransports array that getBleTransport fills, filtered by the
     * BleTransport class.
     */
    public TransportGroup bleConnections;
    /**
     * Same as bleConnections, but for classic BluetoothTransport entries of projectTransports.
     */
    public TransportGroup bluetoothConnections;

    /**
     * Posts status code 1 when the network comes up and 0 when it goes down; handleNetworkState
     * reads 0 as offline and any other value as online. Stopped in onDestroy.
     */
    private NetworkMonitor.ConnectivityChecker networkMonitor;

    /**
     * Does no work itself: each callback only posts the event to the handler, tagged with the
     * transport id, which is later used to find the sending transport in transportsById.
     */
    private final ResponseListener transportListener = new ResponseListener() {

        @Override
        public void onServerResponse(int transportId, ServerResponse response) {
            handler.postServerResponse(transportId, response);
        }

        @Override
        public void onResponseWithBody(int transportId, ResponseWithBody response) {
            handler.postResponseWithBody(transportId, response);
        }

        @Override
        public void onResponse(int id, Response response) {
            handler.postResponse(id, response);
        }

        @Override
        public void onTransportStatus(int transportId, int transportKind, int code) {
            handler.postTransportEvent(transportId, transportKind, code);
        }
    };

    //suppresses the next connection error
    private volatile boolean suppressErrors = false;

    //google play
    private BillingClient billingClient;
    /**
     * Read from the "doNotCheckBilling" extra of a bind or rebind intent, and only while the main
     * transport is not connected; onUnbind resets it to false. When true, onLogin skips
     * startBilling.
     */
    private boolean doNotCheckBilling = false;

    //push notifications
    protected String fcmToken; //fcm
    /**
     * Does not store the token here; it posts it to the handler, so the token is delivered through
     * the handler like every other event.
     */
    private final OnSuccessListener<InstanceIdResult> fcmSuccessListener = new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
            handler.postPushToken(instanceIdResult.getToken());
        }
    };
    /**
     * Only logs the failure; fcmToken stays empty, so the next requestFcmToken call, for example
     * on the next login, asks Firebase again.
     */
    private final OnFailureListener fcmFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            AppLogger.error("CommunicationService", "FCM INIT", e);
        }
    };

    //
    private int transportCounter = 0;
    /**
     * Holds every transport, the main one included, keyed by its own id; reply handling uses it to
     * find the transport whose pending action a reply answers.
     */
    private SparseArray<BaseTransport> transportsById = new SparseArray<>(); //transport id to transport
    /**
     * At most one local transport per project; asking for a BLE transport where a Bluetooth one is
     * stored, or the reverse, replaces the entry. The main transport is never stored here.
     */
    private SparseArray<BaseTransport> projectTransports = new SparseArray<>(); //project id to transport
    /**
     * Reverse of projectTransports; the forwarding step in handleResponseWithBody reads it with -1
     * as the default when a transport has no project.
     */
    private SparseIntArray transportProjectIds = new SparseIntArray(); //transport id to project id

    /**
     * Fallback for every action that no local transport accepts, and the only transport used for
     * non-project actions.
     */
    private SocketTransport mainTransport;
    /**
     * Always 1, since nextTransportId is first called in onCreate with the counter at 0.
     */
    private int mainTransportId;

    /**
     * Stamped by connect() just before a login is sent; RECONNECT and connect errors compare it
     * against an 8000 ms window.
     */
    private long lastReconnectTime = 0;

    /**
     * Listeners API
     */

    public interface ServerResponseListener {

        /**
         * Called with true or false from notifyConnectionState.
         */
        void onConnectionStateChanged(boolean isConnected);

        /**
         * The response is released right after all listeners return, so a listener gets it only
         * for the length of the call.
         */
        void onServerResponse(ServerResponse response);

        /**
         * Also carries codes made up by connect() itself: 2003 when the network is unavailable and
         * 1004 when a reconnect starts.
         */
        void onError(int transportId, int transportKind, int statusCode);
    }


    /**
     * The one object handed to every bound client; it keeps the listener list and exposes sending
     * and the per-project local transports.
     */
    public final class ServiceBinder extends Binder {

        /**
         * LinkedBlockingQueue iterators are weakly consistent, so a listener may add or remove
         * listeners while a notification loop is running without a
         * ConcurrentModificationException.
         */
        private final LinkedBlockingQueue<ServerResponseListener> listeners = new LinkedBlockingQueue<>();

        public BleTransport getBleTransport(Project project) {
            return CommunicationService.this.getBleTransport(project);
        }

        public BluetoothTransport getBluetoothTransport(Project project) {
            return CommunicationService.this.getBluetoothTransport(project);
        }

        public void sendAction(ServerAction action) {
            CommunicationService.this.sendAction(action);
        }

        public void addListener(ServerResponseListener listener) {
            // The contains check keeps each listener in the queue at most once, so repeated
            // registration does not cause double notification.
            if (listeners.contains(listener)) {
                return;
            }

            logger.debug("addOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());
            listeners.add(listener);
        }

        public void removeListener(ServerResponseListener listener) {
            if (!listeners.contains(listener)) {
                return;
            }

            logger.debug("removeOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());
            listeners.remove(listener);
        }

        /**
         * Each listener is wrapped in its own try, so one that throws is logged and the rest still
         * get the response.
         */
        private void notifyServerResponse(ServerResponse response) {
            for (ServerResponseListener listener : listeners) {
                try {
                    listener.onServerResponse(response);
                } catch (Exception e) {
                    AppLogger.error("ServerService", "updateOnServerResponse", e);
                }
            }
        }

        /**
         * Unlike notifyServerResponse, an exception from one listener here ends the loop and
         * reaches the caller.
         */
        private void notifyConnectionState(boolean connected) {
            for (ServerResponseListener listener : listeners) {
                listener.onConnectionStateChanged(connected);
            }
        }

        private void notifyError(int transportId, int transportKind, int statusCode) {
            for (ServerResponseListener listener : listeners) {
                listener.onError(transportId, transportKind, statusCode);
            }
        }
    }

    /**
     * Only builds the intent; the caller must start the service with it, and onStartCommand drops
     * it if the email is empty.
     */
    public static Intent createResetStartIntent(Context context, String email) {
        Intent resetIntent = new Intent(context, CommunicationService.class);
        resetIntent.setAction("com.zenbefen.android.service.RESET_START");
        resetIntent.putExtra("email", email);
        return resetIntent;
    }

    /**
     * onStartCommand sends a verify action only when the token extra is non-empty.
     */
    public static Intent createResetVerifyIntent(Context context, String token) {
        Intent resetIntent = new Intent(context, CommunicationService.class);
        resetIntent.setAction("com.zenbefen.android.service.RESET_VERIFY");
        resetIntent.putExtra("token", token);
        return resetIntent;
    }

    /**
     * All three extras must be non-empty, or the RESET_CONFIRM branch of onStartCommand sends
     * nothing.
     */
    public static Intent createResetConfirmIntent(Context context,
                                                  String email,
                                                  String token,
                                                  String newPassword) {
        Intent confirmReset = new Intent(context, CommunicationService.class);
        confirmReset.setAction("com.zenbefen.android.service.RESET_CONFIRM");
        confirmReset.putExtra("token", token);
        confirmReset.putExtra("email", email);
        confirmReset.putExtra("psw", newPassword);

        return confirmReset;
    }

    /**
     * The action is put as a Parcelable extra; onStartCommand drops the whole request if the main
     * transport cannot send at that moment.
     */
    public static void startSendAction(Context context, ServerAction action) {
        Intent actionIntent = new Intent(context, CommunicationService.class);
        actionIntent.setAction("com.zenbefen.android.service.SEND");
        actionIntent.putExtra("action", action);
        context.startService(actionIntent);
    }

    /**
     * The order matters: the handler comes before the helpers that post to it, and the main
     * transport gets id 1 and is stored in transportsById before the transport groups are built.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.app = (BaseApplication) getApplication();
        this.app.onServerEvent(actionHandlerRegistry);

        this.handler = new CommunicationHandler(this);
        this.communicationHelper = new ProjectCache(this);

        Context context = getBaseContext();

        this.widgetHandlerRegistry = new WidgetHandlerRegistry(context);
        this.messageRouter = new GpsWorker(context, handler);
        this.syncManager = new SensorWidgetController(context, handler);


        // The listener runs outside the handler, so it only posts a status code and leaves the
        // decision to handleNetworkState.
        networkMonitor = NetworkMonitor.create(this, new NetworkMonitor.NetworkListener() {
            @Override
            public void onConnected() {
                handler.postStatusCode(1);
            }

            @Override
            public void onDisconnected() {
                handler.postStatusCode(0);
            }
        });

        // Registered with LocalBroadcastManager, so only broadcasts from inside this app reach
        // tokenReceiver; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(tokenReceiver, new IntentFilter("com.zenbefen.android.service.FCM_REFRESH"));

        // First id handed out, so mainTransportId is 1 and project transports count up from 2.
        mainTransportId = nextTransportId();
        mainTransport = new SocketTransport(mainTransportId, this);
        this.transportsById.put(mainTransportId, mainTransport);
        this.localConnections = new TransportGroup(mainTransport);
        this.bleConnections = new TransportGroup(projectTransports, BleTransport.class);
        this.bluetoothConnections = new TransportGroup(projectTransports, BluetoothTransport.class);

        // partial wake lock, only when the permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK)
                == PackageManager.PERMISSION_GRANTED) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // The app name string serves only as the wake lock tag.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name));
            }
        }
    }

    /**
     * Tears down in a fixed order: stop reacting to errors and to the network first, then cancel
     * pending reconnects and billing, and only then disconnect the transports.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseWakeLock();
        messageRouter.releaseMapLocation();
        // Set before any disconnect, so the first connect or reauth error the teardown causes is
        // reported but does not schedule a reconnect.
        suppressErrors = true;
        networkMonitor.stop(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        // Removes the only posted callback that could reopen the main transport after the service
        // is gone.
        handler.removeCallbacks(reconnectRunnable);
        endBillingConnection();

        // SparseArray has no key iterator, so the loop walks positions 0 to size-1 and reads each
        // key with keyAt.
        int size = projectTransports.size();
        BaseTransport transport;
        for (int i = 0; i < size; i++) {
            transport = projectTransports.get(projectTransports.keyAt(i));
            transport.disconnect();
        }

        mainTransport.disconnect();

        syncManager.removeAll();

        app.saveScrollCaches();
    }

    /**
     * Wake locks are reference counted by default; the isHeld check stops repeated calls from
     * stacking holds that one release would not undo.
     */
    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Releasing a reference-counted lock that is not held throws, so release is called only while
     * the lock is held.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The client is set to null even when endConnection throws, so the next startBilling builds a
     * new client instead of reusing a broken one.
     */
    private void endBillingConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Throwable throwable) {
                AppLogger.error("Billing", "endConnection", throwable);
            }
            billingClient = null;
        }
    }

    /**
     * Android calls onUnbind once all clients have unbound, so the service stops itself then;
     * returning true asks for onRebind on later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        doNotCheckBilling = false;
        stopSelf();
        return true;
    }

    /**
     * Same start-up path as onBind, used when a client binds again after onUnbind returned true.
     */
    @Override
    public void onRebind(Intent intent) {
        if (!mainTransport.connected) {
            if (intent != null) {
                doNotCheckBilling = intent.getBooleanExtra("doNotCheckBilling", false);
            }
            mainTransport.connectIfReady();
        }
    }

    /**
     * The billing flag and the connect attempt apply only when the main transport is down; binding
     * to a connected service leaves doNotCheckBilling as it was.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (!mainTransport.connected) {
            if (intent != null) {
                doNotCheckBilling = intent.getBooleanExtra("doNotCheckBilling", false);
            }
            mainTransport.connectIfReady();
        }

        return binder;
    }

    /**
     * Created with the service object, before onCreate runs, and shared by every bound client.
     */
    private ServiceBinder binder = new ServiceBinder();

    //BLUETOOTH transports
    public BluetoothTransport getBluetoothTransport(Project project) {
        // Reuses the project's transport only if it is already a BluetoothTransport; otherwise a
        // new one with a fresh id is stored in all three maps, replacing any BLE transport in
        // projectTransports.
        int projectId = project.getId();
        BaseTransport transport = this.projectTransports.get(projectId);

        if (transport instanceof BluetoothTransport) {
            return (BluetoothTransport) transport;
        }

        int id = nextTransportId();
        transport = new BluetoothTransport(id, this);
        this.transportsById.put(id, transport);
        this.projectTransports.put(projectId, transport);
        this.transportProjectIds.put(id, projectId);

        return (BluetoothTransport) transport;
    }

    /**
     * Returns null when the device has no BLE support. With no Bluetooth widget, a LightBlueBean
     * transport is made if the project has such a device; with one, only if that device matches
     * the widget's target id; every other case gets a DfRobotTransport.
     */
    public BleTransport getBleTransport(Project project) {
        int projectId = project.getId();
        BaseTransport transport = this.projectTransports.get(projectId);

        if (transport instanceof BleTransport) {
            return (BleTransport) transport;
        }

        // Cleared so that a classic Bluetooth transport found for the project is not cast to
        // BleTransport and returned when BLE is unsupported.
        transport = null;
        if (DimensionUtils.isBleSupported(this)) {
            Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);

            int id = nextTransportId();
            if (bluetooth == null) {
                transport = LightBlueBeanTransport.hasLightBlueBean(project) ? new LightBlueBeanTransport(id, this) : new DfRobotTransport(id, this);
                this.transportsById.put(id, transport);
                this.projectTransports.put(projectId, transport);
                this.transportProjectIds.put(id, projectId);
            } else {
                transport = LightBlueBeanTransport.hasLightBlueBeanWithId(project, bluetooth.getTargetId()) ? new LightBlueBeanTransport(id, this) : new DfRobotTransport(id, this);
                this.transportsById.put(id, transport);
                this.projectTransports.put(projectId, transport);
                this.transportProjectIds.put(id, projectId);
            }
        }

        return (BleTransport) transport;
    }

    /**
     * Reads projectTransports, so the argument is a project id, not a transport id; it yields null
     * for the main transport and for projects with no local transport.
     */
    public BaseTransport getTransport(int id) {
        return this.projectTransports.get(id);
    }

    /**
     * A START_STICKY restart can bring a null intent, which does nothing here; so does an intent
     * with no action or an unknown one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.zenbefen.android.service.LOGIN": {
                        // An active connection is closed first so the login goes out on a fresh
                        // connection; connect(false) sends no 1004 notice to listeners.
                        if (mainTransport.isActive()) {
                            mainTransport.disconnect();
                        }
                        connect(false);
                        break;
                    }
                    case "com.zenbefen.android.service.DISCONNECT": {
                        mainTransport.disconnect();
                        break;
                    }
                    // Returns START_STICKY early without sending when the stored login or password
                    // is empty.
                    case "com.zenbefen.android.service.REGISTER": {
                        User user = app.getCurrentUser();
                        String login = user.login;
                        String pass = user.password;
                        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(pass)) {
                            return START_STICKY;
                        }

                        sendAction(new RegisterAction(login, pass, app.getAppName()));
                        break;
                    }
                    // Takes a single "action" extra and an "actions" list, and sends both if
                    // present; nothing is sent while the main transport cannot send, even if a
                    // local transport would carry the action.
                    case "com.zenbefen.android.service.SEND": {
                        if (!mainTransport.canSend()) {
                            break;
                        }

                        ServerAction action1 = intent.getParcelableExtra("action");
                        if (action1 != null) {
                            sendAction(action1);
                        }
                        ArrayList<ServerAction> actions = intent.getParcelableArrayListExtra("actions");
                        if (actions != null) {
                            for (ServerAction action2 : actions) {
                                sendAction(action2);
                            }
                        }
                        break;
                    }
                    case "com.zenbefen.android.service.RESET_START": {
                        String email = intent.getStringExtra("email");
                        if (!TextUtils.isEmpty(email)) {
                            sendAction(ResetPasswordAction.start(email, app.getAppName()));
                        }
                        break;
                    }
                    case "com.zenbefen.android.service.RESET_VERIFY": {
                        String token = intent.getStringExtra("token");
                        if (!TextUtils.isEmpty(token)) {
                            sendAction(ResetPasswordAction.verify(token));
                        }
                        break;
                    }
                    case "com.zenbefen.android.service.RESET_CONFIRM": {
                        String email = intent.getStringExtra("email");
                        String token = intent.getStringExtra("token");
                        String password = intent.getStringExtra("psw");
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(password)) {
                            sendAction(ResetPasswordAction.reset(token, email, password));
                        }
                        break;
                    }
                    // Only acts while the main transport is down. With the network up and more
                    // than 8000 ms since the last attempt, a reconnect is queued 10000 ms later,
                    // replacing any pending one; otherwise connect runs at once, and with no
                    // network it reports 2003 and schedules its own retry.
                    case "com.zenbefen.android.service.RECONNECT": {
                        if (!mainTransport.connected) {
                            if (DimensionUtils.isNetworkAvailable(this) && (System.currentTimeMillis() - lastReconnectTime) > 8000L) {
                                handler.removeCallbacks(reconnectRunnable);
                                handler.postDelayed(reconnectRunnable, 10000L);
                            } else {
                                reconnect();
                            }
                        }
                        break;
                    }
                }
            }
        }

        return START_STICKY;
    }

    /**
     * State 0 stops the service only if the app does not report a server connection; any other
     * state reconnects only when the main transport is down.
     */
    void handleNetworkState(int state) {
        if (state == 0) {
            if (!app.isServerConnected()) {
                stopSelf();
            }
        } else {
            if (!mainTransport.connected) {
                reconnect();
            }
        }
    }

    /**
     * Posts the change to the handler and records it on the application, so the app's flag and
     * what the handler receives stay in step.
     */
    public void setOnlineStatus(boolean online) {
        handler.postConnectionChange(online);
        app.setServerConnected(online);
    }

    //called after a successful login
    public void onLogin() {
        handler.removeCallbacks(reconnectRunnable);

        requestFcmToken();

        setOnlineStatus(true);
        app.setKeepAlive(true);

        sendAction(new LoadProfileAction());

        if (!app.hasSharedToken()) {
            sendAction(new GetEnergyAction());
        }

        if (!doNotCheckBilling) {
            startBilling();
        }
    }

    /**
     * One shared instance, so every removeCallbacks(reconnectRunnable) cancels whichever reconnect
     * is queued.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    private void reconnect() {
        connect(true);
    }

    /**
     * Returns without doing anything unless a user is logged in and not revoked. Without network
     * it reports 2003 and retries in 10000 ms. Otherwise it stamps lastReconnectTime and tries one
     * login path in turn: Facebook if user.facebook is set, shared token if the user is shared,
     * else login and password. A failed check reports a LOGIN ServerResponse to listeners instead
     * of sending anything.
     */
    private void connect(boolean reconnect) {
        // Shadows the app field with the same application object, read again here.
        BaseApplication app = (BaseApplication) getApplication();
        User user = app.getCurrentUser();

        if (user.isNotLogged() || (!user.logged) || user.revoked) {
            return;
        }

        if (!DimensionUtils.isNetworkAvailable(this)) {
            AppLogger.logNetworkUnavailable(logger);
            binder.notifyError(mainTransport.getId(), 0, 2003);
            handler.postDelayed(reconnectRunnable, 10000L);
            return;
        }

        handler.removeCallbacks(reconnectRunnable);

        // Transport-reported 1004 is dropped in handleTransportError, so this is the only place
        // listeners hear that a reconnect started.
        if (reconnect) {
            binder.notifyError(mainTransport.getId(), 0, 1004);
        }

        lastReconnectTime = System.currentTimeMillis();

        //fb
        if (!TextUtils.isEmpty(user.facebook)) {
            // The SDK is started on demand, since the current access token can only be read once
            // it is initialized.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this.getApplicationContext());
            }

            AccessToken session = AccessToken.getCurrentAccessToken();

            // With no Facebook session, listeners get response code 2001 for the LOGIN action and
            // no request is sent.
            if (session == null) {
                binder.notifyServerResponse(ServerResponse.obtain(0,
                        (short) 2001, Action.LOGIN));
                return;
            }

            if (!FacebookLoginAction.verify(user.login, session.getToken())) {
                binder.notifyServerResponse(ServerResponse.obtain(0,
                        ServerResponse.USER_NOT_AUTHENTICATED, Action.LOGIN));
                return;
            }

            // An expired token is refreshed asynchronously; the callback posts to the handler, and
            // no login action is sent from here in that case.
            if (session.isExpired()) {
                //ok we need to update token
                AccessToken.refreshCurrentAccessTokenAsync(new FacebookLoginCallback(handler));
            } else {
                sendAction(new FacebookLoginAction(user.login, session.getToken()));
            }

            return;
        }

        //shared
        if (user.isShared()) {
            if (!ShareLoginAction.verify(user.login, user.sharedToken)) {
                binder.notifyServerResponse(ServerResponse.obtain(0,
                        ServerResponse.USER_NOT_AUTHENTICATED, Action.LOGIN));
                return;
            }

            sendAction(new ShareLoginAction(user.login, user.sharedToken, getAppDeviceId()));
            return;
        }

        //common
        String login = user.login;
        String pass = user.password;
        if (!LoginAction.verify(login, pass)) {
            binder.notifyServerResponse(ServerResponse.obtain(0,
                    ServerResponse.USER_NOT_AUTHENTICATED, Action.LOGIN));
            return;
        }

        sendAction(new LoginAction(login, pass, app.getAppName()));
    }

    /**
     * Static, so it holds only the handler and no hidden reference to the service; the handler is
     * dropped after the first callback, so any later call does nothing.
     */
    private static class FacebookLoginCallback implements AccessToken.AccessTokenRefreshCallback {

        private CommunicationHandler handler;

        FacebookLoginCallback(CommunicationHandler handler) {
            this.handler = handler;
        }

        @Override
        public void OnTokenRefreshed(AccessToken session) {
            // A refreshed token posts a ping and a failed refresh posts a pong; both go through
            // the handler.
            if (handler != null) {
                handler.postPing();
            }
            handler = null;
        }

        @Override
        public void OnTokenRefreshFailed(FacebookException e) {
            if (handler != null) {
                handler.postPong();
            }
            handler = null;
        }
    }

    /**
     * Messages handling API
     */

    protected void handleTransportError(int transportId, int transportKind, int statusCode) {
        // Status codes 1004 and 2000 are dropped without reaching listeners; connect() itself
        // reports 1004 to listeners when a reconnect starts.
        if (statusCode == 1004 || statusCode == 2000) {
            return;
        }

        // 1002 and 1003 count as connect errors and 1005 as needing re-authentication; every other
        // code is passed straight to listeners.
        boolean connectError = statusCode == 1003 || statusCode == 1002;
        boolean needReauth = statusCode == 1005;

        // The flag is one-shot. It is consumed by the first connect or reauth error, and that
        // error then falls to the last branch: listeners still get it, but no reconnect is queued.
        // For example, after onDestroy sets the flag, a 1003 from the disconnect is reported and
        // then ignored.
        if (suppressErrors && (needReauth || connectError)) {
            suppressErrors = false;
            needReauth = false;
            connectError = false;
        }

        // A connect error reconnects at once if the network is up and the last attempt is over
        // 8000 ms old; otherwise it retries after 10000 ms. An error 5 s after an attempt waits
        // the 10 s. Listeners hear of it only while the main transport is inactive.
        if (connectError) {
            if (DimensionUtils.isNetworkAvailable(this) && (System.currentTimeMillis() - lastReconnectTime) > 8000L) {
                handler.removeCallbacks(reconnectRunnable);
                handler.post(reconnectRunnable);
            } else {
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, 10000L);
            }
            if (!this.mainTransport.isActive()) {
                binder.notifyError(transportId, transportKind, statusCode);
            }
        } else if (needReauth) {
            // While the main transport is still active the error is kept from listeners and only a
            // reconnect is queued 10000 ms later.
            if (!mainTransport.isActive()) {
                binder.notifyError(transportId, transportKind, statusCode);
            } else {
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, 10000L);
            }
        } else {
            binder.notifyError(transportId, transportKind, statusCode);
        }
    }

    /**
     * The response is released as soon as every listener has returned.
     */
    public void sendServerResponse(ServerResponse response) {
        binder.notifyServerResponse(response);
        response.release();
    }

    /**
     * An unknown project id goes to the main transport. A project with a BLUETOOTH widget on a
     * BLE-capable device tries its BLE transport; otherwise a BLUETOOTH_SERIAL widget tries the
     * classic one. Either local transport is used only if acceptsAction agrees, else the main
     * transport.
     */
    protected BaseTransport selectTransport(ProjectServerAction action) {
        Project project = UserProfile.INSTANCE.getProjectById(action.getProjectId());
        if (project == null) {
            return this.mainTransport;
        }

        if (project.containsWidgetType(WidgetType.BLUETOOTH) && DimensionUtils.isBleSupported(this)) {
            BleTransport bleTransport = getBleTransport(project);
            // getBleTransport can return null, for example when BLE support is lost between the
            // two checks.
            if (bleTransport != null && bleTransport.acceptsAction(action)) {
                return bleTransport;
            }
        } else if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL)) {
            BluetoothTransport bluetoothTransport = getBluetoothTransport(project);
            if (bluetoothTransport.acceptsAction(action)) {
                return bluetoothTransport;
            }
        }
        return this.mainTransport;
    }

    /**
     * A delay of zero or less sends at once on the calling thread; a positive delay posts the send
     * to the handler.
     */
    public void sendActionDelayed(final ServerAction action, long delay) {
        if (delay <= 0) {
            sendAction(action);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAction(action);
                }
            }, delay);
        }
    }

    /**
     * Every action gets the same delay, so they all fire together once it ends, not one after
     * another.
     */
    public void sendActionsDelayed(List<ServerAction> actions, long delay) {
        for (ServerAction action : actions) {
            sendActionDelayed(action, delay);
        }
    }

    public void sendActions(List<ServerAction> actions) {
        for (ServerAction action : actions) {
            sendAction(action);
        }
    }

    /**
     * Nothing is sent when the action's handler refuses it. A project action goes to the transport
     * selectTransport picks, except DeviceSelectorUpdateAction, which always goes to the server.
     * When a local transport is picked and the action is transport independent, the server gets a
     * copy too. For example, a write in a BLE project goes to the BLE transport and, if
     * independent, also to the server.
     */
    public void sendAction(ServerAction action) {
        if (!actionHandlerRegistry.getHandler(action.getActionId()).canHandle(action, this)) {
            return;
        }

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            BaseTransport transport = selectTransport(projectAction);
            // True only when a local Bluetooth or BLE transport was picked, since only the main
            // transport has mainTransportId.
            boolean selected = transport.getId() != mainTransportId;

            if (action instanceof DeviceSelectorUpdateAction) {
                mainTransport.handleAction(projectAction);
            } else {
                transport.handleAction(action);

                if (selected && Action.isTransportIndependent(projectAction)) {
                    //also send it through the server transport
                    mainTransport.handleAction(projectAction);
                }
            }
        } else {
            mainTransport.handleAction(action);
        }

        // The follow-up energy query goes straight to the main transport, so canHandle is not
        // consulted for it.
        if (Action.isEnergyAffecting(action)) {
            this.mainTransport.handleAction(new GetEnergyAction());
        }
    }

    /**
     * Returns 0 when the transport is neither Bluetooth nor BLE, or the project has no device with
     * the matching connection type.
     */
    private int getDeviceIdFor(BaseTransport transport, Project project) {
        Device device = null;
        if (transport instanceof BluetoothTransport) {
            device = project.getDeviceByConnectionType(ConnectionType.BLUETOOTH);
        } else if (transport instanceof BleTransport) {
            device = project.getDeviceByConnectionType(ConnectionType.BLE);
        }
        if (device == null) {
            return 0;
        }
        return device.getId();
    }

    //writes a value into the widgets of the given type in active projects
    void updateWidgetValue(WidgetType type, String value) {
        // Only active projects are touched, and only the widget getWidgetByType returns for each.
        // The value is taken as Celsius: a Fahrenheit sensor gets the parsed number truncated to
        // an int before conversion. A write goes out only when the widget has a pin, but the UI
        // broadcast is sent either way.
        Project project;
        Intent intent;
        if (type == WidgetType.TEMPERATURE) {
            for (Project tempProject : UserProfile.INSTANCE.getSynchronizedProject()) {
                project = tempProject;
                if (!project.isActive()) {
                    continue;
                }

                Widget widget = project.getWidgetByType(WidgetType.TEMPERATURE);
                if (!(widget instanceof TemperatureSensor)) {
                    continue;
                }
                TemperatureSensor temp = (TemperatureSensor) widget;

                if (temp.isCelsius()) {
                    temp.setValue(value);
                } else {
                    // The parsed float is cut to an int before converting, so "21.7" converts as
                    // 21.
                    temp.setValue(String.valueOf(TemperatureSensor.convertCelciusForFahrengeit((int) NumberParser.parseFloat(value, 0))));
                }

                int id = temp.getId();
                // Without a pin there is nothing on the hardware to write; the stored value and
                // the UI update below still happen.
                if (temp.isPinNotEmpty()) {
                    sendAction(WriteValueAction.obtain(temp, project.getId()));
                }
                // Names the project and this one widget id, so only that widget needs redrawing.
                intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                intent.putExtra("id", project.getId());
                intent.putExtra("widgetsIds", new int[] {id});
                sendBroadcast(intent);
            }
        } else {
            // Every other type is handled only when the widget found is a OnePinWidget; other
            // widget kinds are skipped.
            for (Project tempProject : UserProfile.INSTANCE.getSynchronizedProject()) {
                project = tempProject;

                if (!project.isActive()) {
                    continue;
                }

                Widget widget = project.getWidgetByType(type);
                if (!(widget instanceof OnePinWidget)) {
                    continue;
                }

                OnePinWidget button = (OnePinWidget) widget;
                button.setValue(value);

                int id = button.getId();
                if (button.isPinNotEmpty()) {
                    sendAction(WriteValueAction.obtain(button, project.getId()));
                }

                intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                intent.putExtra("id", project.getId());
                intent.putExtra("widgetsIds", new int[] {id});
                sendBroadcast(intent);
            }
        }
    }

    /**
     * The pending action is removed from the transport that received the reply, keyed by message
     * id. handleServerCode may consume the reply; if not, a reply with no matching action becomes
     * a bare response with its code, and a matched one goes through its action handler. The
     * incoming response is released once on every path.
     */
    void handleResponse(int id, Response response) {
        int messageId = response.getMessageId();
        short code = response.getResponseCode();

        ServerAction action = null;
        BaseTransport transport = transportsById.get(id);
        if (transport != null) {
            action = transport.removeActionById(messageId);
        }

        // When the code handler returns true, nothing is sent to listeners from here, although
        // handleServerCode may have notified them itself.
        if (handleServerCode(code, response, action)) {
            response.release();
            return;
        }

        ServerResponse serverResponse;
        if (action == null) {
            //create empty response
            serverResponse = ServerResponse.obtain(messageId, code);
        } else {
            serverResponse = actionHandlerRegistry.getHandler(action.getActionId()).handleResponse(response, action, this);

            // A failed retryable action is resent as the same object with its count raised. With a
            // maximum of 3, it is resent at counts 0, 1 and 2 and then stops; each failure still
            // reaches listeners.
            if (action instanceof RetryProjectServerAction && !serverResponse.isSuccess()) {
                RetryProjectServerAction retryAction = (RetryProjectServerAction) action;
                if (retryAction.getRetryCount() < retryAction.getMaxRetryCount()) {
                    retryAction.setRetryCount(retryAction.getRetryCount() + 1);
                    sendAction(action);
                }
            }
        }

        binder.notifyServerResponse(serverResponse);
        serverResponse.release();
        response.release();
    }

    /**
     * Returning true ends normal processing of the reply. Replies to forwarded hardware, logout
     * and ping actions are swallowed, and logout also stops the service when the code is OK.
     * NO_ACTIVE_DASHBOARD is dropped. An empty super-graph reply and a device-offline reply with a
     * project id are handled here. NOT_ALLOWED and INVALID_TOKEN revoke a shared-token user but
     * still return false.
     */
    protected boolean handleServerCode(short code, Response response, ServerAction action) {
        if (action != null) {
            if (action instanceof ForwardHardwareAction) {
                return true;
            }

            if (action.getActionId() == Action.LOGOUT) {
                if (code == ServerResponse.OK) {
                    stopSelf();
                }
                return true;
            }

            if (action instanceof PingAction) {
                return true;
            }
        }

        if (code == ServerResponse.NO_ACTIVE_DASHBOARD) {
            return true;
        }

        if (code == ServerResponse.NO_DATA_EXCEPTION) {
            if (action instanceof GetSuperGraphDataAction) {
                GetSuperGraphDataAction getAction = (GetSuperGraphDataAction) action;
                GetSuperGraphDataResponse graphResponse = new GetSuperGraphDataResponse(response.getMessageId(), true, getAction);
                int projectId = getAction.getProjectId();
                graphResponse.setProjectId(projectId);

                // The graph widget handler runs only for an active project that still has the
                // widget, but listeners get the empty graph reply in every case.
                if (UserProfile.INSTANCE.hasActiveProjects()) {
                    Project project = UserProfile.INSTANCE.getProjectById(projectId);
                    if (project != null && project.isActive()) {
                        Widget widget = project.getWidget(getAction.getWidgetId());
                        if (widget != null) {
                            WidgetHandler handler = widgetHandlerRegistry.getHandler(WidgetType.ENHANCED_GRAPH);
                            if (handler != null) {
                                handler.onServerResponse(getBaseContext(), project, graphResponse);
                            }
                        }
                    }
                }
                //send response to all listeners
                binder.notifyServerResponse(graphResponse);
                return true;
            }
        } else if (code == ServerResponse.DEVICE_WENT_OFFLINE) {
            if (response instanceof ResponseWithProjectId) {
                //notify everybody about success
                ResponseWithProjectId r = (ResponseWithProjectId) response;
                // The offline notice is sent as a plain response with the project id, and a device
                // list reload is asked for at once so the device's status is refreshed.
                ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), code);
                serverResponse.setProjectId(r.getProjectId());
                binder.notifyServerResponse(serverResponse);
                //load the project's devices
                sendAction(new GetDevicesAction(r.getProjectId()));
                return true;
            }
        } else if (code == ServerResponse.NOT_ALLOWED || code == ServerResponse.INVALID_TOKEN) {
            // Only a shared-token user on a live connection is revoked; connect() returns early
            // for a revoked user, so no automatic login follows the disconnect.
            if (app.hasSharedToken() && mainTransport.connected) {
                User user = app.getCurrentUser();
                user.revoked = true;
                mainTransport.disconnect();
            }
        }

        return false;
    }

    /**
     * The pending action is removed by both action id and message id, and the body handler runs
     * even when no action matches. A reply to GetServerAction is not sent to listeners. After
     * listeners are notified, a message that came in over a local transport may be forwarded to
     * the server.
     */
    void handleResponseWithBody(int id, ResponseWithBody response) {
        int messageId = response.getMessageId();
        short actionId = response.getActionId();

        ServerAction requestAction = null;
        BaseTransport transport = transportsById.get(id);
        if (transport != null) {
            requestAction = transport.removeAction(actionId, messageId);
        }

        ServerResponse serverResponse = actionHandlerRegistry.getHandler(actionId).handleBody(response, requestAction, this);

        // Only the action handler sees the result; the response is released and the method returns
        // without notifying listeners or forwarding.
        if (requestAction instanceof GetServerAction) {
            serverResponse.release();
            if (response instanceof MessageBase) {
                ((MessageBase) response).release();
            }
            return;
        }

        // Each part of a combined reply goes to listeners on its own; only the outer response is
        // released here.
        if (serverResponse instanceof CombinedResponse) {
            for (ServerResponse serverResponse1 : ((CombinedResponse) serverResponse).getResponses()) {
                binder.notifyServerResponse(serverResponse1);
            }
        } else {
            binder.notifyServerResponse(serverResponse);
        }
        serverResponse.release();

        if (response instanceof MessageBase) {
            //forward logic
            if (id != mainTransportId && isForwardedAction(actionId)) {
                int projectId = transportProjectIds.get(id, -1);
                Project project = UserProfile.INSTANCE.getProjectById(projectId);

                if (project != null && transport != null && project.isActive()) {
                    String body = ((MessageBase) response).getBody();

                    // Hardware messages get their own forward action type; tweet, email and push
                    // keep their action id inside a generic ForwardAction.
                    if (actionId == Action.HARDWARE) {
                        sendAction(new ForwardHardwareAction(projectId,
                                getDeviceIdFor(transport, project), body));
                    } else {
                        sendAction(new ForwardAction(actionId,
                                projectId, getDeviceIdFor(transport, project), body));
                    }

                }
            }

            ((MessageBase) response).release();
        }
    }

    /**
     * Only these four message kinds from a local transport are repeated to the server.
     */
    private static boolean isForwardedAction(short actionId) {
        return actionId == Action.HARDWARE
                || actionId == Action.TWEET
                || actionId == Action.EMAIL
                || actionId == Action.PUSH_NOTIFICATION;
    }

    /**
     * When the geo server equals user.server, any stored geoServer is cleared. Otherwise the name
     * is resolved: if it resolves to IPv6 and HostNames maps it to the address already in
     * user.server, the current server is kept and geoServer cleared. In any other case geoServer
     * is stored and the main transport reconnects to it.
     */
    public void setGeoServer(String geoServer) {
        User user = app.getCurrentUser();

        if (!TextUtils.equals(user.server, geoServer)) {
            InetAddress inetAddress = null;
            try {
                // InetAddress.getByName can do a DNS lookup here. On failure inetAddress stays
                // null, the IPv6 check is skipped, and the geo server is applied anyway.
                inetAddress = InetAddress.getByName(geoServer);
            } catch (UnknownHostException | SecurityException e) {
                AppLogger.error("Communication", "InetAddresses.forString", e);
            }

            if (inetAddress instanceof Inet6Address) {
                String ipv6 = HostNames.getIpForDomain(geoServer);
                //leave original ipv6 value
                if (ipv6 != null && TextUtils.equals(user.server, ipv6)) {
                    if (!TextUtils.isEmpty(user.geoServer)) {
                        user.geoServer = null;
                        app.setCurrentUser(user);
                    }
                    return;
                }
            }

            //update server to saved geo server; stored first, as the transport reads it on connecting
            user.geoServer = geoServer;
            app.setCurrentUser(user);
            mainTransport.connectWithServer(geoServer);
        } else if (!TextUtils.isEmpty(user.geoServer)) {
            user.geoServer = null;
            app.setCurrentUser(user);
        }
    }

    /**
     * Does nothing without a billing client; the consume result is not read.
     */
    public void consumePurchase(String token) {
        if (billingClient != null) {
            if (token != null) {
                billingClient.consumeAsync(token, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {

                    }
                });
            }
            if (!hasActivePurchase()) {
                endBillingConnection();
            }
        }
    }

    /**
     * Runs only when the battery feature is enabled in the app config. The first call builds and
     * connects a client and processes purchases once setup reports 0, the Play Billing OK code.
     * Later calls process at once only if the client is ready; a client still connecting is left
     * alone.
     */
    private void startBilling() {
        if (!app.getConfig().isBatteryEnabled()) {
            return;
        }

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, List<Purchase> list) {

                        }
                    })
                    .build();


            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final int billingResponseCode) {
                    if (billingResponseCode == 0) {
                        processPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } else if (billingClient.isReady()) {
            processPurchases();
        }
    }

    /**
     * Each in-app purchase is consumed, and only a consume answered with 0 sends an
     * AddEnergyAction with the capacity BatteryConstants gives for the SKU. Consumption is
     * asynchronous, so the connection is ended here only when there was nothing to consume.
     */
    private void processPurchases() {
        if (billingClient == null) {
            return;
        }

        boolean allConsumed = true;

        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        if (result != null) {
            if (result.getResponseCode() == 0) {
                List<Purchase> purchases = result.getPurchasesList();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        final String orderId = purchase.getOrderId();
                        final String sku = purchase.getSku();
                        final int capacity = BatteryConstants.getBatteryCapacity(sku);

                        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(int responseCode, String purchaseToken) {
                                if (responseCode == 0) {
                                    sendAction(new AddEnergyAction(capacity, sku, orderId, purchaseToken));
                                }
                            }
                        });

                        // Any purchase found keeps the client open, since its consume callback has
                        // not come back yet.
                        allConsumed = false;
                    }
                }
            }
        }

        if (allConsumed) {
            //if client no longer needed
            endBillingConnection();
        }
    }

    public void onEnergyAdded(AddEnergyAction action) {

    }

    private boolean hasActivePurchase() {
        Purchase.PurchasesResult result;

        for (String sku : BatteryConstants.BATTERY_NAMES) {
            result = billingClient.queryPurchases(sku);
            if (result != null && result.getResponseCode() == 0 && result.getPurchasesList() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing once a token is cached. Cloud users ask the Firebase app from LocalFirebase,
     * and nothing happens if that is null; others use the default instance. The token arrives
     * through fcmSuccessListener and the handler.
     */
    public void requestFcmToken() {
        if (!TextUtils.isEmpty(fcmToken)) {
            return;
        }

        if (app.isCloudUser()) {
            FirebaseApp firebaseApp = LocalFirebase.getOrInitialize(this);
            if (firebaseApp != null) {
                FirebaseInstanceId.getInstance(firebaseApp)
                        .getInstanceId()
                        .addOnSuccessListener(fcmSuccessListener)
                        .addOnFailureListener(fcmFailureListener);
            }
        } else {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnSuccessListener(fcmSuccessListener)
                    .addOnFailureListener(fcmFailureListener);
        }
    }

    /**
     * Does nothing without a token; registers the token with each synchronized project that has a
     * notification widget, together with the app's device id.
     */
    public void sendPushTokenToProjects() {
        if (fcmToken == null) {
            return;
        }

        String id = getAppDeviceId();
        Notification n;
        for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
            n = (Notification) project.getWidgetByType(WidgetType.NOTIFICATION);
            if (n == null) {
                continue;
            }
            sendAction(new AddPushAction(project.getId(), id, fcmToken));
        }
    }

    /**
     * Single-project form of sendPushTokenToProjects, with the same token and notification-widget
     * checks.
     */
    public void sendPushTokenToProject(Project project) {
        if (fcmToken == null) {
            return;
        }

        Notification n = (Notification) project.getWidgetByType(WidgetType.NOTIFICATION);
        if (n == null) {
            return;
        }

        sendAction(new AddPushAction(project.getId(), getAppDeviceId(), fcmToken));
    }

    /**
     * Filled on first use by getAppDeviceId and reused after that.
     */
    protected String deviceId;

    public String getAppDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DimensionUtils.getDeviceId(this);
        }
        return deviceId;
    }

    /**
     * Stores the broadcast token even when it is null, which clears the cache so the next
     * requestFcmToken asks Firebase again; a non-null token is sent to all projects.
     */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            CommunicationService.this.fcmToken = token;
            if (fcmToken != null) {
                sendPushTokenToProjects();
            }
        }
    };

    /**
     * The one listener instance that forwards transport events to the handler.
     */
    public ResponseListener getTransportListener() {
        return transportListener;
    }

    /**
     * Ids start at 1 and only increase, so a replaced transport's id is never handed out again.
     */
    private int nextTransportId() {
        transportCounter++;
        return transportCounter;
    }

    /**
     * Arms or clears the one-shot flag that handleTransportError consumes on the next connect or
     * reauth error.
     */
    public void setSuppressErrors(boolean suppressErrors) {
        this.suppressErrors = suppressErrors;
    }

    /**
     * Only active projects and Map widgets that allow the device's location are updated; latitude
     * and longitude are narrowed to float, and one broadcast goes out per matching map.
     */
    public void updateMapLocation(Location location) {
        for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
            if (!project.isActive()) {
                continue;
            }
            for (Widget widget : project.getWidgetsByType(WidgetType.MAP)) {
                if (widget instanceof Map) {
                    Map map = (Map) widget;
                    if (map.isMyLocationSupported) {
                        map.lat = (float) location.getLatitude();
                        map.lon = (float) location.getLongitude();
                        sendBroadcast(createWidgetsUpdateIntent(WidgetType.MAP, project.getId()));
                    }
                }
            }
        }
    }

    /**
     * Package-visible route to the binder's listener loop, which is private to ServiceBinder.
     */
    void notifyConnectionState(boolean connected) {
        binder.notifyConnectionState(connected);
    }

    /**
     * Names a widget type and a project rather than widget ids, so every widget of that type in
     * the project is refreshed.
     */
    private Intent createWidgetsUpdateIntent(WidgetType widgetType, int projectId) {
        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("id", projectId);
        return intent;
    }

}
