/*
 * Shared base of a transport, owning the table of pending actions, a write throttler, a frequency
 * helper for periodic reads and a message handler. Actions posted through postAction come back
 * through the handler to the subclass's handleAction, so handling happens on the handler's thread
 * rather than on the posting thread, such as the polling loop's. Subclasses supply queueing, read
 * ids, project filtering, keep-alive and disconnect. The running flag is shared with the polling
 * loop, which stops once it turns false.
 */
package com.zenbefen.android.communication.transport;

import android.os.Handler;
import android.os.Message;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;

import java.util.Collection;

public abstract class BaseTransport {

    private final int id;
    protected WeakHandler messageHandler;
    protected CommunicationService communicationService;
    protected ResponseListener listener;
    protected WriteThrottler writeThrottler;
    /**
     * Volatile because start and disconnect set it while the polling thread reads it on every
     * pass.
     */
    public volatile boolean running = false;
    private final ActionRegistry pendingActions = new ActionRegistry();

    /**
     * Package-visible so the polling loop can ask it for the read actions due for each read id.
     */
    final ReadValueAction.FrequencyReadValueHelper frequencyHelper = new ReadValueAction.FrequencyReadValueHelper();

    public BaseTransport(int id, CommunicationService communicationService) {
        this.id = id;
        this.communicationService = communicationService;
        this.messageHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 100 marks an action posted through postAction
                if (msg.what == 100) {
                    if (msg.obj instanceof ServerAction) {
                        handleAction((ServerAction) msg.obj);
                    }
                    return true;
                }
                return false;
            }
        });
        this.listener = communicationService.getTransportListener();
        // The throttler gets this handler, so its delayed flush task runs on the same thread that
        // handles posted actions.
        this.writeThrottler = new WriteThrottler(this, messageHandler);
    }

    /**
     * Wraps the action in a message marked 100, so the callback above hands it to handleAction on
     * the handler's thread.
     */
    protected void postAction(ServerAction action) {
        Message message = Message.obtain();
        message.what = 100;
        message.obj = action;
        messageHandler.sendMessage(message);
    }

    public final void registerAction(ServerAction action) {
        pendingActions.register(action);
    }

    public final ServerAction removeAction(short actionId, int id) {
        return pendingActions.remove(actionId, id);
    }

    public final ServerAction removeActionById(int id) {
        return pendingActions.removeById(id);
    }

    protected final void clearActions() {
        pendingActions.clear();
    }

    protected final boolean containsAction(ServerAction action) {
        return pendingActions.contains(action);
    }

    protected void onProjectActivated(Project project) {
        // Periodic reads are offered only when the subclass accepts the project, while
        // deactivation removes them unconditionally.
        if (acceptsProject(project)) {
            frequencyHelper.offer(project, getConnectionTypes());
        }
    }

    protected void onProjectDeactivated(Project project) {
        frequencyHelper.remove(project);
    }

    protected abstract ConnectionType[] getConnectionTypes();

    protected abstract Collection<Integer> getReadIds();

    protected abstract boolean acceptsProject(Project project);

    protected abstract void queueAction(ServerAction action);

    public boolean acceptsAction(ServerAction action) {
        return true;
    }

    protected abstract boolean isKeepAliveEnabled();

    public abstract boolean handleAction(ServerAction action);

    public final int getTransportId() {
        return this.id;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * True from the start of a connection attempt until it stops, whether or not the link is
     * logged in yet.
     */
    public boolean isActive() {
        return running;
    }

    /**
     * True while actions handed to this transport are queued for sending: an active connection
     * sends them once it is up.
     */
    public boolean canSend() {
        return running;
    }

    public abstract void disconnect();

}
