/*
 * connect checks permission and address, stores the project's BLE token, project and device, and
 * asks the subclass to open the link. The subclass calls start once the link is up. start launches
 * the sender and polling threads and schedules a login after 1 second and a deadline check after
 * 10 seconds. Outgoing actions pass through handleAction into a priority queue that the sender
 * drains. processIncoming decodes incoming frames and either answers them through that queue or
 * passes them to the listener.
 */
package com.zenbefen.android.communication.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ActionKey;
import com.zenbefen.android.communication.transport.BaseTransport;
import com.zenbefen.android.communication.transport.PayloadLimiter;
import com.zenbefen.android.communication.transport.PollingLoop;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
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
import com.zenbefen.android.util.UnsignedBuffers;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;

/**
 * Base transport for Bluetooth LE devices.
 */
public abstract class BleTransport extends BaseTransport {
    protected final Logger logger;

    volatile boolean connected;
    volatile boolean loggedIn;

    /**
     * Holds only the current project's id, set by connect and cleared by disconnect, so the
     * polling loop asks for that project's reads.
     */
    private Set<Integer> readIds;
    private final ConnectionType[] connectionTypes = new ConnectionType[]{ConnectionType.BLE};
    private String token;
    protected int projectId = -1;
    protected int deviceId;

    private String address;
    private ExecutorService executor;

    /**
     * For two actions, a read goes after any other action and the rest go by current id, smaller
     * first; between an action and anything else, the action comes first. Writes and login thus
     * overtake waiting reads, and responses wait behind actions. The sender assigns new ids only
     * after taking an item.
     */
    final PriorityBlockingQueue<Object> pendingQueue = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof ServerAction && o2 instanceof ServerAction) {
                if (o1 instanceof ReadValueAction) {
                    return 1;
                }
                if (o2 instanceof ReadValueAction) {
                    return -1;
                }
                return ((ServerAction) o1).getId() >= ((ServerAction) o2).getId() ? (((ServerAction) o1).getId() == ((ServerAction) o2).getId() ? 0 : 1) : -1;
            }
            return o1 instanceof ServerResponse ? 1 : -1;
        }
    });

    /**
     * Latest queued read per pin, so a newer read can replace an older one still waiting.
     */
    private final java.util.concurrent.ConcurrentHashMap<ActionKey, ReadValueAction> lastReadActions = new java.util.concurrent.ConcurrentHashMap<>();

    private final PayloadLimiter payloadLimiter = new PayloadLimiter(28672);

    BleSender writer;

    BleTransport(int id, CommunicationService communicationService) {
        super(id, communicationService);
        this.logger = AppLogger.getInstance().getLogger(BleTransport.class);
        this.readIds = Collections.synchronizedSet(new LinkedHashSet<Integer>());
    }

    protected abstract void connectDevice(Project project, String address);

    public void connect(Project project, String address, int deviceId) {
        // checkSelfPermission returns 0 when granted; otherwise status 2002 is reported and no
        // state changes.
        if (androidx.core.content.ContextCompat.checkSelfPermission(communicationService, "android.permission.BLUETOOTH") != 0) {
            sendStatus((short) 2002);
            return;
        }
        if (address == null) {
            sendStatus((short) 3100);
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.getRemoteDevice(address) == null) {
            sendStatus((short) 3100);
            return;
        }

        // Same address as the current link: only the token, project, device and read ids switch,
        // with no reconnect and no throttler reset.
        if (TextUtils.equals(this.address, address)) {
            this.token = project.getDeviceToken(ConnectionType.BLE);
            this.projectId = project.getId();
            this.deviceId = deviceId;
            this.readIds.clear();
            this.readIds.add(project.getId());
            return;
        }

        // A stored token means an earlier connection exists, so it is torn down first.
        if (this.token != null) {
            disconnect();
        }

        this.token = project.getDeviceToken(ConnectionType.BLE);
        this.projectId = project.getId();
        this.deviceId = deviceId;
        this.readIds.clear();
        this.readIds.add(project.getId());

        this.address = address;

        writeThrottler.reset();

        // The wake lock is held from here until a disconnect finds no active projects.
        communicationService.acquireWakeLock();
        connectDevice(project, address);
    }

    @Override
    public void disconnect() {
        // The subclass handles its link first with true; processIncoming calls the same hook with
        // false when it refuses a frame.
        updateConnection(true);

        clearPending();

        if (UserProfile.INSTANCE.hasNoActiveProjects()) {
            communicationService.releaseWakeLock();
        }

        writeThrottler.reset();
        connected = false;
        running = false;
        loggedIn = false;
        token = null;
        readIds.clear();

        address = null;

        // May block the caller for up to about a second while the sender and polling threads
        // finish.
        stopThreads();

        // The pending login and deadline tasks are cancelled so they do not run after teardown.
        messageHandler.removeCallbacks(devicesTask);
        messageHandler.removeCallbacks(loginTask);
    }

    void requestDevices() {
        if (token == null) {
            return;
        }
        communicationService.sendAction(new GetDevicesAction(projectId));
    }

    void clearPending() {
        writeThrottler.reset();
        lastReadActions.clear();
        pendingQueue.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    protected Collection<Integer> getReadIds() {
        return readIds;
    }

    @Override
    protected void queueAction(ServerAction action) {
        pendingQueue.offer(action);
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return connectionTypes;
    }

    @Override
    protected boolean acceptsProject(Project project) {
        return loggedIn;
    }

    @Override
    public boolean handleAction(ServerAction action) {
        // Returns false only for action ids it does not handle; a handled action is consumed even
        // when nothing is queued, as for an unknown project.
        switch (action.getActionId()) {
            case Action.ACTIVATE_PROJECT: {
                if (action instanceof ActivateAction) {
                    Project project = UserProfile.INSTANCE.getProjectById(((ActivateAction) action).getProjectId());
                    if (project != null) {
                        onProjectActivated(project);
                    }
                }
                break;
            }
            case Action.DEACTIVATE_PROJECT: {
                if (action instanceof DeactivateAction) {
                    Project project = UserProfile.INSTANCE.getProjectById(((DeactivateAction) action).getProjectId());
                    if (project != null) {
                        onProjectDeactivated(project);
                    }
                }
                break;
            }
            case Action.HARDWARE: {
                if (action instanceof WriteValueAction) {
                    WriteValueAction writeAction = (WriteValueAction) action;
                    Project project = UserProfile.INSTANCE.getProjectById(writeAction.getProjectId());
                    if (project != null) {
                        Widget widget = project.getWidget(writeAction.getWidgetId());
                        if (widget instanceof WriteFrequencyWidget) {
                            // true means the write is held and will come back later through
                            // queueAction.
                            if (!writeThrottler.tryThrottleWrite(writeAction, (WriteFrequencyWidget) widget)) {
                                pendingQueue.add(action);
                            }
                        } else {
                            // Writes for a widget without a send frequency, or for an unknown
                            // project, are queued at once.
                            pendingQueue.add(action);
                        }
                    } else {
                        pendingQueue.add(action);
                    }
                } else {
                    ReadValueAction previousReadAction;
                    // A HARDWARE action that is not a write is treated as a read, the only other
                    // HARDWARE kind acceptsAction admits.
                    ReadValueAction readAction = (ReadValueAction) action;
                    ActionKey actionKey = new ActionKey(readAction);

                    previousReadAction = lastReadActions.get(actionKey);
                    // Removing the earlier read keeps at most one read per pin waiting; once the
                    // sender has taken it, remove finds nothing.
                    if (previousReadAction != null) {
                        pendingQueue.remove(previousReadAction);
                    }
                    lastReadActions.put(actionKey, readAction);
                    pendingQueue.add(action);
                }
                break;
            }
            default: return false;
        }
        return true;
    }

    @Override
    public boolean acceptsAction(ServerAction action) {
        switch (action.getActionId()) {
            case Action.HARDWARE: {
                return action instanceof WriteValueAction || action instanceof ReadValueAction;
            }
            case Action.PING:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT:
            case Action.HARDWARE_INFO: {
                return true;
            }
        }
        return false;
    }

    public int getDeviceId() {
        return deviceId;
    }

    void sendStatus(short status) {
        if (listener != null) {
            // Transport kind 1 is the value the listener's contract gives for BLE.
            listener.onTransportStatus(getTransportId(), 1, status);
        }
    }

    protected void start() {
        // Both flags are set before the threads start, because the polling loop exits at once
        // while running is false.
        this.connected = true;
        this.running = true;
        executor = Executors.newFixedThreadPool(2);
        executor.execute(writer = createWriter());
        executor.execute(new PollingLoop(this));

        // Login goes out after getLoginDelay ms; the deadline task after getDevicesDelay ms
        // disconnects unless a login result arrived first.
        messageHandler.postDelayed(loginTask, getLoginDelay());
        messageHandler.postDelayed(devicesTask, getDevicesDelay());
    }

    private void stopThreads() {
        if (executor != null) {
            if (writer != null) {
                writer.stop();
            }
            executor.shutdown();
            try {
                // Waits up to 500 ms for an orderly stop, then interrupts the threads, which wakes
                // a sender blocked in take, and waits up to 500 ms more.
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

    private void onLoginResult(short status) {
        // Any result sets loggedIn and cancels the deadline task. A status other than 200 reports
        // 3009 and disconnects, while 200 requests devices and reports 3002.
        this.loggedIn = true;
        messageHandler.removeCallbacks(devicesTask);
        if (status != 200) {
            sendStatus((short) 3009);
            disconnect();
        } else {
            requestDevices();
            sendStatus((short) 3002);
        }
    }

    /**
     * Decodes one frame whose header is read from buffer and whose body starts at the front of
     * readBuffer, returning the bytes left after that body. The header is a command byte, an
     * unsigned 16-bit id and an unsigned 16-bit length. An incomplete body leaves readBuffer
     * returned unchanged, and a 12-byte readBuffer with length 8 returns its last 4 bytes.
     */
    byte[] processIncoming(ByteBuffer buffer, byte[] readBuffer) {
        // The command byte is signed, so values above 127 become negative and the payload check
        // refuses them.
        short cmd = (short) buffer.get();
        int id = UnsignedBuffers.readUnsignedShort(buffer);
        int length = UnsignedBuffers.readUnsignedShort(buffer);

        // a response carries its status code in the length field
        if (cmd == Action.RESPONSE) {
            // Only a pending action filed under the login action id is looked up by this id; any
            // other response goes to the listener with its id and status.
            ServerAction action = removeAction(Action.LOGIN, id);
            if (action instanceof BluetoothLoginAction) {
                onLoginResult((short) length);
            } else {
                listener.onResponse(getTransportId(), Response.obtain(id, length));
            }
            return readBuffer;
        }

        if (!payloadLimiter.isAllowed(cmd, length)) {
            updateConnection(false);
            // A refused frame makes the subclass update the link with false and discards all
            // buffered bytes.
            return new byte[0];
        }
        if (length > readBuffer.length) {
            return readBuffer;
        }
        byte[] body = ArrayUtils.subarray(readBuffer, 0, length);
        switch (cmd) {
            case Action.LOGIN: {
                // login: the body must match the device token
                String serverToken = getToken();
                // The body must equal the stored token exactly. A match gives status 200 and
                // anything else gives 3, and either way a response with that status is queued
                // back.
                short status = new String(body).equals(serverToken) ? (short) 200 : (short) 3;
                onLoginResult(status);
                ServerResponse response = ServerResponse.obtain(id, status, (short)0);
                pendingQueue.add(response);
                break;
            }
            case Action.PING: {
                // Pings and hardware info get a 200 response and nothing else happens.
                short status = 200;
                ServerResponse response = ServerResponse.obtain(id, status, (short)0);
                pendingQueue.add(response);
                break;
            }
            case Action.HARDWARE_INFO: {
                short status = 200;
                ServerResponse response = ServerResponse.obtain(id, status, (short)0);
                pendingQueue.add(response);
                break;
            }
            case Action.SYNC:
            case Action.HARDWARE: {
                // The body is prefixed with this link's project and device target and passed on
                // only if it verifies; a frame that fails is dropped without notice.
                String hardwareBody = HardwareMessage.create(new String[]{
                        HardwareMessage.createTargetPair(projectId, deviceId),
                        new String(body)
                });
                if (HardwareMessage.verify(hardwareBody)) {
                    listener.onResponseWithBody(getTransportId(), MessageBase.obtain(cmd, id, hardwareBody));
                }
                break;
            }
            case Action.SET_WIDGET_PROPERTY: {
                String hardwareBody = HardwareMessage.create(new String[]{
                        HardwareMessage.createTargetPair(projectId, deviceId),
                        new String(body)
                });
                if (HardwareMessage.verify(hardwareBody, 4)) {
                    listener.onResponseWithBody(getTransportId(), MessageBase.obtain(cmd, id, hardwareBody));
                }
                return ArrayUtils.subarray(readBuffer, length, readBuffer.length);
            }
            default: {
                // Any other command is forwarded with its body unchanged.
                listener.onResponseWithBody(getTransportId(), MessageBase.obtain(cmd, id, new String(body)));
                return ArrayUtils.subarray(readBuffer, length, readBuffer.length);
            }
        }
        return ArrayUtils.subarray(readBuffer, length, readBuffer.length);
    }

    private String getToken() {
        return token;
    }

    protected abstract void updateConnection(boolean needRemove);

    protected abstract void sendBytes(byte[] bytes);

    protected abstract BleSender createWriter();

    @Override
    protected boolean isKeepAliveEnabled() {
        // No pings over BLE: the polling loop skips keep-alive for this transport.
        return false;
    }

    public abstract BluetoothDevice getDevice();

    /**
     * Posted by start and cancelled by onLoginResult, so it runs only when no login result came
     * within getDevicesDelay ms, and then it disconnects unless loggedIn is set.
     */
    private final Runnable devicesTask = new Runnable() {
        @Override
        public void run() {
            if (loggedIn) {
                communicationService.sendAction(new GetDevicesAction(projectId));
            } else {
                disconnect();
            }
        }
    };

    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            // An empty or missing token cannot log in, so the link is dropped; otherwise the login
            // action is queued and its answer is matched by id in processIncoming.
            String token = getToken();
            if (TextUtils.isEmpty(token)) {
                disconnect();
            } else {
                BluetoothLoginAction bluetoothLoginAction = new BluetoothLoginAction(token);
                pendingQueue.add(bluetoothLoginAction);
            }
        }
    };

    /**
     * Subclasses may override both delays; the defaults are 1 and 10 seconds.
     */
    protected int getLoginDelay() {
        return 1000;
    }

    protected int getDevicesDelay() {
        return 10000;
    }
}
