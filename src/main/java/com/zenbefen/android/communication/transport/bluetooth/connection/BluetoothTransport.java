/*
 * Drives one Bluetooth serial link for a single active project. Activating a project records its
 * device token and its serial widget's target and name, then startWorkers builds a five-thread
 * pool that runs a BluetoothReader; once the reader connects, onSocketConnected adds a
 * BluetoothWriter and a PollingLoop, and a login action is queued three seconds after start.
 * Outgoing actions and acknowledgements share the priority queue, while the reader's replies come
 * back through onResponse and onMessage. Losing the connection while running schedules one
 * reconnect after ten seconds; deactivation or disconnect goes through closeConnection, which
 * stops the pool and clears pending work.
 */
package com.zenbefen.android.communication.transport.bluetooth.connection;

import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ActionKey;
import com.zenbefen.android.communication.transport.BaseTransport;
import com.zenbefen.android.communication.transport.PollingLoop;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.action.user.BluetoothLoginAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import androidx.core.content.ContextCompat;

public class BluetoothTransport extends BaseTransport {

    /**
     * The standard Bluetooth Serial Port Profile UUID, used for every RFCOMM socket this transport
     * opens.
     */
    private static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final ConnectionType[] connectionTypes = new ConnectionType[] { ConnectionType.BLUETOOTH};

    private ExecutorService executor;
    private BluetoothReader reader;
    /**
     * Volatile because the reader thread sets it and other threads read it; it is true only
     * between a successful socket connect and the next stop or loss.
     */
    volatile boolean connected;

    private String deviceToken;
    private String deviceName;
    private int targetId;

    /**
     * The head is the smallest element. Between two actions, a ReadValueAction sorts after the
     * other and otherwise lower ids go first: for ids 7 and 3, compare returns 1, so id 3 is taken
     * first. A ServerResponse as first argument gives 1 and every other mixed pair gives -1. The
     * capacity 2 is only the starting size; the queue grows without bound.
     */
    final PriorityBlockingQueue<Object> queue = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof ServerAction && o2 instanceof ServerAction) {
                if (o1 instanceof ReadValueAction) {
                    return 1;
                } else if (o2 instanceof ReadValueAction) {
                    return -1;
                }

                int action1Id = ((ServerAction) o1).getId();
                int action2Id = ((ServerAction) o2).getId();
                return action1Id >= action2Id ? (action1Id == action2Id ? 0 : 1) : -1;
            } else if (o1 instanceof ServerResponse) {
                return 1;
            }
            return -1;
        }
    });

    /**
     * Holds the latest queued read per ActionKey, so a new read for the same key can remove the
     * older one still waiting in the queue.
     */
    private final ConcurrentHashMap<ActionKey, ReadValueAction> pendingReads = new ConcurrentHashMap<>();

    /**
     * Synchronized because getReadIds hands it out; handleAction keeps at most one id in it by
     * clearing before each add.
     */
    private Collection<Integer> activeProjectIds = Collections.synchronizedCollection(new HashSet<Integer>());
    private int projectId = -1;

    /**
     * Stops a second reconnectTask from being posted while one is waiting; closeConnection and
     * onReconnectTimeout clear it.
     */
    private boolean reconnectScheduled = false;
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            onReconnectTimeout();
        }
    };

    // logs in with the device token, or disconnects when there is none
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            String token = getLoginToken();
            if (TextUtils.isEmpty(token)) {
                disconnect();
            } else {
                BluetoothLoginAction loginAction = new BluetoothLoginAction(token);
                queue.add(loginAction);
            }
        }
    };

    protected final Logger log = AppLogger.getInstance().getLogger(BluetoothTransport.class);

    public BluetoothTransport(int id, CommunicationService communicationService) {
        super(id, communicationService);
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    protected Collection<Integer> getReadIds() {
        return activeProjectIds;
    }

    private String getLoginToken() {
        return deviceToken;
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return connectionTypes;
    }

    /**
     * A project is accepted only while a socket is connected, whichever project it is.
     */
    @Override
    protected boolean acceptsProject(Project project) {
        return connected;
    }

    @Override
    public boolean acceptsAction(ServerAction action) {
        switch (action.getActionId()) {
            case Action.PING:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT:
            case Action.HARDWARE_INFO: {
                return true;
            }
            // Hardware actions are taken only in their write or read forms; every other action id
            // is refused.
            case Action.HARDWARE: {
                return action instanceof WriteValueAction
                       || action instanceof ReadValueAction;
            }
        }
        return false;
    }

    @Override
    public boolean handleAction(ServerAction action) {
        // A missing permission only reports 2002 and still returns true. The project id and device
        // token are recorded before the widget checks, so they stay set when a missing widget
        // (3003) or an empty widget name returns false; only full success starts the workers and
        // takes the wake lock.
        if (action instanceof ActivateAction) {
            int projectId = ((ActivateAction) action).getProjectId();
            if (ContextCompat.checkSelfPermission(
                    communicationService,
                    "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                sendError((short) 2002);
            } else {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project == null) {
                    sendError((short) 3003);
                    return false;
                }
                activeProjectIds.clear();
                activeProjectIds.add(projectId);
                deviceToken = project.getDeviceToken(ConnectionType.BLUETOOTH);
                this.projectId = projectId;

                Widget widget = project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
                if (widget == null) {
                    sendError((short) 3003);
                    return false;
                }
                BluetoothSerial bluetoothSerial = (BluetoothSerial) widget;
                if (TextUtils.isEmpty(bluetoothSerial.getName())) {
                    return false;
                }
                configureSerial(bluetoothSerial);
                // Released in closeConnection only when no project remains active.
                communicationService.acquireWakeLock();
            }
            return true;
        } else if (action instanceof DeactivateAction) {
            // Captured before closeConnection clears running, so the result tells whether a
            // running connection was stopped.
            boolean wasRunning = running;
            closeConnection();
            return wasRunning;
        } else if (running) {
            if (action instanceof WriteValueAction) {
                WriteValueAction writeValueAction = (WriteValueAction) action;

                Project project = UserProfile.INSTANCE.getProjectById(writeValueAction.getProjectId());
                boolean handled = false;
                if (project != null) {
                    Widget widget = project.getWidget(writeValueAction.getWidgetId());
                    if (widget instanceof WriteFrequencyWidget) {
                        // A true result drops the write; either way the action counts as handled,
                        // so it is not queued again below.
                        boolean rejectOperation =
                                writeThrottler.tryThrottleWrite(
                                        writeValueAction,
                                        (WriteFrequencyWidget) widget);
                        if (!rejectOperation) {
                            queue.add(action);
                        }
                        handled = true;
                    }
                }
                if (!handled) {
                    queue.add(action);
                }
            } else if (action instanceof ReadValueAction) {
                ReadValueAction readValueAction = (ReadValueAction) action;
                ActionKey key = new ActionKey(readValueAction);
                // Only one read per key waits at a time: the older pending read leaves the queue
                // before the new one is recorded and added.
                ReadValueAction readValueToRemove = pendingReads.get(key);
                if (readValueToRemove != null) {
                    queue.remove(readValueToRemove);
                }
                pendingReads.put(key, readValueAction);
                queue.add(action);
            }
            return true;
        }
        return false;
    }

    ResponseListener getListener() {
        return listener;
    }

    /**
     * Drops throttler state, pending reads and every queued action and response, so nothing from
     * an old connection is sent on the next one.
     */
    private void resetState() {
        writeThrottler.reset();
        pendingReads.clear();
        queue.clear();
    }

    void onResponse(short command, Response response) {
        // A login reply is not forwarded; it triggers a device list request for the current
        // project instead.
        if (command == Action.LOGIN) {
            communicationService.sendAction(new GetDevicesAction(getProjectId()));
        } else {
            listener.onResponse(getTransportId(), response);
        }
    }

    // commands 2, 6 and 17 are acknowledged here with an OK response
    void onMessage(short command, MessageBase message) {
        // Each acknowledged message gets a ServerResponse with the same message id and code 200
        // queued for sending, and is released because it is not passed on; a login also triggers a
        // device list request.
        if (command == Action.LOGIN) {
            ServerResponse response = ServerResponse.obtain(message.getMessageId(), (short) 200, (short) 0);
            queue.add(response);
            message.release();

            communicationService.sendAction(new GetDevicesAction(getProjectId()));
        } else if (command == Action.PING) {
            ServerResponse response = ServerResponse.obtain(message.getMessageId(), (short) 200, (short) 0);
            queue.add(response);
            message.release();
        } else if (command == Action.HARDWARE_INFO) {
            ServerResponse response = ServerResponse.obtain(message.getMessageId(), (short) 200, (short) 0);
            queue.add(response);
            message.release();
        } else {
            listener.onResponseWithBody(getTransportId(), message);
        }
    }

    private void configureSerial(BluetoothSerial bluetoothSerial) {
        this.targetId = bluetoothSerial.getTargetId();
        this.deviceName = bluetoothSerial.getName();
        startWorkers();
    }

    /**
     * Clearing running first lets the reader loop exit and silences its status reports; the
     * pending reconnect is cancelled before the pool shuts down so it cannot restart workers
     * afterwards. The wake lock is released only when the user profile reports no active projects.
     */
    protected void closeConnection() {
        running = false;
        connected = false;
        resetState();
        messageHandler.removeCallbacks(reconnectTask);
        reconnectScheduled = false;
        shutdownExecutor(executor);
        if (UserProfile.INSTANCE.hasNoActiveProjects()) {
            communicationService.releaseWakeLock();
        }
    }

    /**
     * Called by the reader when its connection ends or a frame is rejected. While running, it
     * clears the flags, stops the pool and posts a single reconnect ten seconds later; if running
     * is already cleared but connected is still true, it does a full closeConnection.
     */
    void onConnectionLost() {
        resetState();
        if (running) {
            resetState();

            running = false;
            connected = false;

            if (!reconnectScheduled) {
                reconnectScheduled = true;
                shutdownExecutor(executor);
                messageHandler.postDelayed(reconnectTask, 10000); //10 sec
            }
        } else if (connected) {
            closeConnection();
        }
    }

    /**
     * Reports 3001 and restarts the workers with the stored device name and target, which retries
     * the connection and posts a new login.
     */
    private void onReconnectTimeout() {
        reconnectScheduled = false;
        sendError((short) 3001);
        startWorkers();
    }

    /**
     * The old pool is shut down with running cleared before running is set again, so an old reader
     * never sees it true. The device name is passed as the address, so getRemoteDevice receives
     * the serial widget's name. Five threads for at most three long-running tasks leave room for
     * the socket closer from shutdownExecutor.
     */
    private void startWorkers() {
        running = false;
        connected = false;
        shutdownExecutor(executor);
        running = true;
        writeThrottler.reset();
        executor = Executors.newFixedThreadPool(5);

        reader = new BluetoothReader(this, deviceName, serialPortUuid);

        executor.execute(reader);

        messageHandler.postDelayed(loginTask, 3000); //3 sec
    }

    public int getTargetId() {
        return targetId;
    }

    @Override
    protected void queueAction(ServerAction action) {
        // offer never blocks or fails on this unbounded queue.
        queue.offer(action);
    }

    @Override
    public void disconnect() {
        closeConnection();
    }

    /**
     * Runs on the reader's thread right after connect; keeping the writer and polling loop in the
     * same pool lets shutdownExecutor stop them together with the reader.
     */
    void onSocketConnected(BluetoothSocket socket) {
        executor.execute(new BluetoothWriter(this, socket));
        executor.execute(new PollingLoop(this));
    }

    int getProjectId() {
        return projectId;
    }

    /**
     * Skipped when no listener is set, so errors raised before one exists are dropped.
     */
    private void sendError(short errorCode) {
        if (listener != null) {
            listener.onTransportStatus(getTransportId(), 2, errorCode);
        }
    }

    /**
     * A closer task is first submitted to the same pool to close the reader's socket and unblock
     * it; if the pool already refuses tasks, the RejectedExecutionException is ignored. The pool
     * then gets 500 ms to finish, is interrupted with shutdownNow and given another 500 ms; an
     * interrupt while waiting forces shutdownNow and restores the thread's interrupt flag.
     */
    private void shutdownExecutor(ExecutorService executor) {
        if (executor != null) {
            if (reader != null) {
                if (!executor.isTerminated()) {
                    try {
                        executor.execute(reader.createSocketCloser());
                    } catch (RejectedExecutionException ignored) {
                    }
                }
                reader = null;
            }
            executor.shutdown();
            try {
                if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                    executor.awaitTermination(500, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException ie) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    protected boolean isKeepAliveEnabled() {
        return true;
    }

}
