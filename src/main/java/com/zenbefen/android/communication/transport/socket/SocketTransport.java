/*
 * Manages the app's TLS connection to its server. handleAction decides whether an action needs a
 * fresh connection, needs a login queued ahead of it, or can simply be queued on the outgoing
 * queue of a live connection. startConnection builds a new thread pool, runs a SocketReader on it
 * and arms a 30 s connect timeout; once the reader's handshake completes, a SocketConnection and a
 * PingTask run on the same pool. State is shared with those tasks through package-visible volatile
 * fields alongside the inherited running flag. stopConnection clears running and the timeout, and
 * when asked to shut down it also closes the socket and stops the pool.
 */
package com.zenbefen.android.communication.transport.socket;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.Analytics;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.BaseTransport;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;

import org.slf4j.Logger;

public final class SocketTransport extends BaseTransport {

    private static final Logger log = AppLogger.getFactory().getLogger("SocketTransport");

    /**
     * Replaced on each startConnection; shutdownExecutor stops the previous pool, and
     * runSocketTask skips starting work once the pool has terminated.
     */
    private ExecutorService executor;

    /**
     * Cleared whenever a connection is started afresh or the transport disconnects, so actions
     * queued before that point are dropped.
     */
    final BlockingQueue<ServerAction> outgoing = new LinkedBlockingQueue<>();

    public volatile boolean connected = false;
    /**
     * Set true on every start; the reader also sets it when a message with id 0 names the current
     * server URL.
     */
    volatile boolean ready = true;
    /**
     * Id of the login request whose reply the reader is waiting for, -1 when none; the reader
     * resets it on the first matching reply.
     */
    volatile int authRequestId = -1;
    /**
     * Set once the server confirms a login, cleared by disconnect() and by a refused login. A
     * connection the server drops keeps it, so the service reconnects instead of giving up.
     */
    volatile boolean sessionKept = false;

    private SocketReader socketReader;
    private PingScheduler pingTask;
    private ConnectTimeoutTask connectTimeoutTask;
    /**
     * Server override: null means the user's own server, and startConnection may fill or clear it
     * from user.geoServer.
     */
    private String serverUrl;
    /**
     * Login the running connection was started for. Cleared by stopConnection and by an unanswered
     * ping, which stops handleAction from treating the same user as already logged in.
     */
    private String login;
    /**
     * True from connectWithServer until markStarted. While it is set, connectIfReady does nothing
     * and the reader stays silent about IO errors and stream ends.
     */
    private boolean reconnectRequested;
    /**
     * Last action handled or queued. connectWithServer replays it when it is a login-type action,
     * and handleAction compares an incoming login against it.
     */
    private ServerAction pendingAction;
    private Collection<Integer> deviceIds = Collections.synchronizedCollection(new HashSet<Integer>());

    public SocketTransport(int id, CommunicationService communicationService) {
        super(id, communicationService);
        this.reconnectRequested = false;
    }

    ResponseListener getListener() {
        return listener;
    }

    protected Resources getAppResources() {
        return communicationService.getResources();
    }

    String getLogin() {
        return communicationService.app.getCurrentUser().login;
    }

    String getServerUrl() {
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return communicationService.app.getCurrentUser().server;
    }

    String getAppKey() {
        return communicationService.app.getAppKey();
    }

    void setServer(String server) {
        communicationService.app.setServer(server);
    }

    @Override
    public boolean isActive() {
        // Also true after a confirmed session whose connection dropped, so the session still
        // counts as active until disconnect or a refused login.
        return running || sessionKept;
    }

    @Override
    public void disconnect() {
        // Clearing sessionKept first makes isActive false once the connection is stopped; queued
        // actions, tracked actions and the latest ping check are all discarded.
        sessionKept = false;
        stopConnection(true);
        clearActions();
        outgoing.clear();
        messageHandler.removeCallbacks(pingTask);
    }

    public void connectIfReady() {
        User user = communicationService.app.getCurrentUser();
        // Does nothing without a logged-in, unrevoked user or while a server switch is under way;
        // a running connection that is still waiting for its login reply is left alone.
        if (user.isNotLogged() || !user.logged || user.revoked || reconnectRequested) {
            return;
        }
        if (running && !connected) {
            return;
        }
        // Status 1004 is reported before the login is built; a login whose credentials fail
        // verification reports its own server response and nothing is sent.
        listener.onTransportStatus(getTransportId(), 0, 1004);

        ServerAction serverAction = createLoginAction(user);
        if (serverAction != null) {
            handleAction(serverAction);
        }
    }

    public void connectWithServer(String serverUrl) {
        //may be null in case of using default server
        this.serverUrl = serverUrl;
        // Set before disconnect() so the reader, ending on the closed socket, reports no status
        // for it; markStarted clears the flag when the new connection starts.
        this.reconnectRequested = true;
        disconnect();
        // A pending login, share-login, Facebook, register or reset action is replayed against the
        // new server; otherwise a fresh login for the current user is built.
        if (pendingAction instanceof LoginAction ||
                pendingAction instanceof ShareLoginAction ||
                pendingAction instanceof FacebookLoginAction ||
                pendingAction instanceof RegisterAction ||
                pendingAction instanceof ResetPasswordAction) {
            //this is actually login/register action
            handleAction(pendingAction);
        } else {
            //this is just retry to connect action
            ServerAction serverAction = createLoginAction(communicationService.app.getCurrentUser());
            if (serverAction != null) {
                handleAction(serverAction);
            }
        }
    }

    /**
     * Picks the login kind from the user: Facebook when user.facebook is set, then a shared login,
     * else a password login. Returns null when there is no Facebook token or the credentials fail
     * verification; a failed verification also sends ServerResponse.obtain(0, 5, 2) to the
     * listener.
     */
    private ServerAction createLoginAction(User user) {
        if (!TextUtils.isEmpty(user.facebook)) {
            // The SDK is initialized here first so that the current access token can be read.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(communicationService.app.getApplicationContext());
            }
            AccessToken session = AccessToken.getCurrentAccessToken();
            if (session == null) {
                return null;
            } else {
                if (!FacebookLoginAction.verify(user.login, session.getToken())) {
                    listener.onServerResponse(getTransportId(), ServerResponse.obtain(0, (short) 5, (short) 2));
                    return null;
                }
                return new FacebookLoginAction(user.login, session.getToken());
            }
        } else if (user.isShared()) {
            if (!ShareLoginAction.verify(user.login, user.sharedToken)) {
                listener.onServerResponse(getTransportId(), ServerResponse.obtain(0, (short) 5, (short) 2));
                return null;
            }
            return new ShareLoginAction(user.login, user.sharedToken, communicationService.getAppDeviceId());
        } else {
            if (!LoginAction.verify(user.login, user.password)) {
                listener.onServerResponse(getTransportId(), ServerResponse.obtain(0, (short) 5, (short) 2));
                return null;
            }
            return createLoginRequest(user);
        }
    }

    private LoginAction createLoginRequest(User user) {
        return new LoginAction(user.login, user.password, communicationService.app.getAppKey());
    }

    @Override
    public synchronized boolean handleAction(ServerAction serverAction) {
        boolean isReset = serverAction instanceof ResetPasswordAction;
        boolean isLoginRequest = serverAction instanceof LoginAction;
        boolean shouldReconnect;
        // A password login reconnects when nothing runs. While running it reconnects unless it
        // follows a reset, or follows a register with the same login and password: register(a, p)
        // then login(a, p) stays on the connection the register opened.
        if (isLoginRequest) {
            if (!running) {
                shouldReconnect = true;
            } else {
                if (pendingAction instanceof RegisterAction) {
                    RegisterAction registerAction = (RegisterAction) pendingAction;
                    LoginAction loginAction = (LoginAction) serverAction;
                    //means user already logged in
                    shouldReconnect = !TextUtils.equals(registerAction.getLogin(), loginAction.getLogin()) ||
                            !TextUtils.equals(registerAction.getPassword(), loginAction.getPassword());
                } else {
                    shouldReconnect = !(pendingAction instanceof ResetPasswordAction);
                }
            }
        } else {
            // Facebook, share and register actions always ask for a reconnect; every other
            // non-login action uses the current connection or starts one.
            shouldReconnect = serverAction instanceof FacebookLoginAction ||
                    serverAction instanceof ShareLoginAction ||
                    serverAction instanceof RegisterAction;
        }

        //Check for INTERNET permission if we need to reconnect
        if ((shouldReconnect || !running) && ContextCompat.checkSelfPermission(communicationService.app, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // Reported as status 2000; nothing is queued and pendingAction keeps its previous
            // value.
            listener.onTransportStatus(getTransportId(), 0, 2000);
            return false;
        }

        if (shouldReconnect) {
            // A connection still logging in, or one already logged in as the current user, is
            // kept, and this action is dropped without being queued or recorded.
            if (running && !connected) {
                return true;
            }

            if (running && connected && login != null && login.equals(communicationService.app.getCurrentUser().login)) {
                return true;
            }

            // Stopping first shuts the old pool and closes its socket; the queue then holds this
            // action alone when the new connection starts.
            stopConnection(true);
            outgoing.clear();
            outgoing.offer(serverAction);
            startConnection();
        } else if (!running) {
            // Shuts down any pool left from an earlier connection before a new one is created.
            outgoing.clear();
            shutdownExecutor(executor);

            // A reset is sent without a login ahead of it. For example, a WriteValueAction while
            // stopped leaves the queue as [login, write].
            if (!isReset) {
                ServerAction loginAction = createLoginAction(communicationService.app.getCurrentUser());
                if (loginAction != null) {
                    outgoing.add(loginAction);
                }
            }
            listener.onTransportStatus(getTransportId(), 0, 1004);
            outgoing.offer(serverAction);
            startConnection();
        } else {
            // Writes to a widget with a positive write frequency go through writeThrottler first;
            // when it returns true the action is not queued here.
            if (serverAction instanceof WriteValueAction) {
                WriteValueAction writeValueAction = (WriteValueAction) serverAction;
                Project project = UserProfile.INSTANCE.getProjectById(writeValueAction.getProjectId());
                if (project != null) {
                    Widget widget = project.getWidget(writeValueAction.getWidgetId());
                    if (widget instanceof WriteFrequencyWidget) {
                        WriteFrequencyWidget writeFrequencyWidget = (WriteFrequencyWidget) widget;
                        if (writeFrequencyWidget.getFrequency() > 0) {
                            if (writeThrottler.tryThrottleWrite(writeValueAction, writeFrequencyWidget)) {
                                return true;
                            }
                        }
                    }
                }
            } else if (serverAction instanceof PingAction) {
                // Each ping handled schedules a check 5 s later; if containsAction still finds
                // that ping then, PingScheduler forces a reconnect.
                pingTask = new PingScheduler((PingAction) serverAction);
                messageHandler.postDelayed(pingTask, 5 * 1000);
            }

            outgoing.offer(serverAction);
        }

        // Recorded on every path that did not return early.
        this.pendingAction = serverAction;
        return true;
    }

    @Override
    protected void queueAction(ServerAction action) {
        // Queues without any of handleAction's connection logic and records the action as pending.
        outgoing.offer(action);
        this.pendingAction = action;
    }

    /**
     * Re-declared so PingTask, in this package, can post its pings. They then run through
     * handleAction on the handler thread like any other action.
     */
    @Override
    protected void postAction(ServerAction action) {
        super.postAction(action);
    }

    void onHandshakeCompleted(final HandshakeCompletedEvent event) {
        // Called from the reader's thread; posting moves the start of the connection tasks onto
        // messageHandler.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                runSocketTask(new SocketConnection(SocketTransport.this, event.getSocket()));
            }
        });
    }

    private void runSocketTask(SocketConnection socketConnection) {
        // Skips starting tasks when the connection has stopped or its pool has terminated since
        // the handshake.
        if (executor.isTerminated() || !running) {
            return;
        }
        //ssl handshake success
        executor.execute(socketConnection);
        executor.execute(new PingTask(this));
    }

    void stopTransport() {
        // Used by the reader on a refused login: unlike a dropped connection, the session is not
        // kept, so isActive turns false.
        sessionKept = false;
        stopConnection(true);
    }

    private void startConnection() {
        // Both paths in handleAction that reach this method shut the previous pool down before it
        // is replaced here.
        this.executor = Executors.newFixedThreadPool(7);
        User user = communicationService.app.getCurrentUser();

        // geoServer fills an unset serverUrl. A serverUrl left from an earlier geo server is
        // dropped once the user has no geoServer.
        if (serverUrl == null && user.geoServer != null) {
            serverUrl = user.geoServer;
        } else if (serverUrl != null && user.geoServer == null) {
            serverUrl = null;
        }
        AppLogger.info("start: host={} serverUrl={}", user.server, serverUrl);
        this.login = user.login;

        connected = false;
        ready = true;

        // The reader targets serverUrl when set, otherwise user.server, on user.port in both
        // cases.
        socketReader = new SocketReader(this, serverUrl != null ? serverUrl : user.server, user.port);
        executor.execute(socketReader);

        // Also clears reconnectRequested, so the reader reports the failures of this new
        // connection again.
        markStarted();

        connectTimeoutTask = new ConnectTimeoutTask(this);
        // If connected is still false 30 000 ms later, ConnectTimeoutTask disconnects and reports
        // 1001; stopConnection cancels it.
        messageHandler.postDelayed(connectTimeoutTask, 30000);

        Analytics analytics = communicationService.app.analytics;
        if (user.server != null) {
            analytics.sendServerEvent(user.server);
        }
        analytics.sendConnectionEvent(communicationService.app);
    }

    public boolean isConnected() {
        return connected;
    }

    private void markStarted() {
        running = true;
        reconnectRequested = false;

        communicationService.setSuppressErrors(false);
    }

    void stopConnection(boolean shutdown) {
        //remove login info
        login = null;
        // Cancels a pending connect timeout so that an already stopped connection is not timed out
        // later.
        if (connectTimeoutTask != null) {
            messageHandler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }

        // Only the change from running to stopped resets the throttler and reports offline, so
        // repeated calls do this once.
        if (running) {
            running = false;
            writeThrottler.reset();
            communicationService.setOnlineStatus(false);
        }

        // The reader passes false because it runs on this pool; every caller in this class passes
        // true.
        if (shutdown) {
            //need to shutdown executor in this case
            shutdownExecutor(executor);
        }
    }

    /**
     * Queues a socket closer before shutdown so a reader blocked in read wakes with an error;
     * shutdown still lets queued tasks run. It then waits up to 500 ms, interrupts the workers
     * with shutdownNow, and waits up to 500 ms more.
     */
    private void shutdownExecutor(ExecutorService executor) {
        if (executor == null) {
            return;
        }

        if (socketReader != null) {
            executor.execute(socketReader.createSocketCloser());
            socketReader = null;
        }

        executor.shutdown();
        try {
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                executor.awaitTermination(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // (Re-)Cancel if current thread also interrupted
            executor.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    boolean isReconnectRequested() {
        return reconnectRequested;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected Collection<Integer> getReadIds() {
        return deviceIds;
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        // Every connection type counts for this transport.
        return ConnectionType.values();
    }

    @Override
    protected boolean acceptsProject(Project project) {
        //Accept only if logged
        if (!connected) {
            return false;
        }

        if (project.isActive()) {
            if (project.getDevices().size() > 1 && project.containsDeviceWithAnyConnection(getConnectionTypes())) {
                return true;
            }

            if (project.containsWidgetType(WidgetType.BLUETOOTH)
                    && project.containsDeviceWithConnection(ConnectionType.BLE)) {
                Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
                return bluetooth.getName() == null;
            } else if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL)
                    && project.containsDeviceWithConnection(ConnectionType.BLUETOOTH)) {
                BluetoothSerial bluetooth = (BluetoothSerial) project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
                return bluetooth.getName() == null;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean isKeepAliveEnabled() {
        return true;
    }

    /**
     * Runs 5 s after a ping is handled. If the ping is still tracked, it suppresses errors and
     * clears login, so the login built by connectIfReady fails handleAction's "already logged in
     * as this user" check and restarts the connection.
     */
    private class PingScheduler implements Runnable {
        private PingAction action;

        PingScheduler(PingAction pingAction) {
            this.action = pingAction;
        }

        @Override
        public void run() {
            if (containsAction(action)) {
                communicationService.setSuppressErrors(true);
                //ping was not answered, try to reconnect
                login = null;
                connectIfReady();
            }
            action = null;
        }
    }

}
