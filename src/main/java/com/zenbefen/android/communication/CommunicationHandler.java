/*
 * Carries events posted by the communication code onto the thread this Handler is bound to, where
 * each message is dispatched to one CommunicationService method. Each post method packs its data
 * into a Message as a private what code plus arg1 and obj, and handleMessage unpacks those same
 * fields for that code, so a post method and its case must change together. Transport events and
 * widget values travel in small pooled objects that are taken from a shared queue when posted and
 * returned to it after handling, so steady traffic reuses objects instead of allocating one per
 * event.
 */
package com.zenbefen.android.communication;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Communication Service Handler. Used to pass messages to the CommunicationService.
 *
 */
final class CommunicationHandler extends Handler {

    /**
     * Message what codes; being private, they are meant for the post methods below, and each value
     * must stay distinct or two cases would collide.
     */
    private static final int TRANSPORT_EVENT = 0;
    private static final int READ_RESPONSE = 11;
    private static final int READ_MESSAGE = 12;
    private static final int SERVER_RESPONSE = 10;
    private static final int CONNECTION_CHANGE = 13;
    private static final int SEND_ACTION = 15;

    private static final int WIDGET_VALUE_UPDATE = 41;
    private static final int MAP_UPDATE = 40;

    private static final int PUSH_TOKEN = 50;

    private static final int NETWORK_STATE = 14;
    private static final int PING = 30;
    private static final int PONG = 31;

    private final CommunicationService service;

    /**
     * Creates a new instance of a CommunicationHandler connected to the service passed in
     *
     * @param service the CommunicationService that should be notified about any handler messages
     */
    CommunicationHandler(CommunicationService service) {
        // The implicit super() call binds this Handler to the Looper of the thread that constructs
        // it, so handleMessage and every service call below run on that thread.
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 carries a transport id or an int flag and obj carries the payload; a what code with
        // no case falls through the switch and is dropped without effect.
        switch (msg.what) {
            case TRANSPORT_EVENT: {
                if (msg.obj instanceof TransportEvent) {
                    TransportEvent transportEvent = (TransportEvent) msg.obj;
                    // The catch keeps a failing service call from escaping handleMessage and lets
                    // the event still be returned to the pool below.
                    try {
                        service.handleTransportError(transportEvent.transportId,
                                transportEvent.transportKind, transportEvent.statusCode);
                    } catch (Exception ex) {
                        AppLogger.error("ServerService", "TransportEvent", ex);
                    }
                    // Once recycled, the object may be handed out again by obtain and overwritten,
                    // so it must not be read after this line.
                    transportEvent.recycle();
                }
                break;
            }

            case PUSH_TOKEN: {
                if (msg.obj != null) {
                    // The token is stored as the service's fcmToken and then sent to the projects.
                    // A null obj is ignored.
                    service.fcmToken = msg.obj.toString();
                    service.sendPushTokenToProjects();
                }
                break;
            }

            // PING and PONG messages are accepted but do nothing here.
            case PING:
                break;
            case PONG:
                break;
            case NETWORK_STATE:
                // arg1 holds the status code from postStatusCode; the arg2 of -1 set there is not
                // read.
                service.handleNetworkState(msg.arg1);
                break;

            case SEND_ACTION: {
                // The cast is unchecked: obj must be a ServerAction, or a ClassCastException
                // leaves handleMessage.
                service.sendAction((ServerAction) msg.obj);
                break;
            }

            case WIDGET_VALUE_UPDATE: {
                if (msg.obj instanceof WidgetValueEvent) {
                    WidgetValueEvent widgetValueEvent = (WidgetValueEvent) msg.obj;

                    service.updateWidgetValue(widgetValueEvent.widgetType, widgetValueEvent.value);

                    widgetValueEvent.recycle();
                }
                break;
            }
            case MAP_UPDATE: {
                // obj is the Location given to postLocation and is passed on as is, including
                // null.
                Location location = (Location) msg.obj;

                service.updateMapLocation(location);
                break;
            }

            case READ_RESPONSE: {
                Response response = (Response) msg.obj;
                try {
                    service.handleResponse(msg.arg1, response);
                } catch (Exception ex) {
                    AppLogger.error("ServerService", "READ_RESPONSE", ex);
                }
                break;
            }
            case SERVER_RESPONSE: {
                ServerResponse response = (ServerResponse) msg.obj;
                try {
                    service.sendServerResponse(response);
                } catch (Exception ex) {
                    AppLogger.error("ServerService", "SERVER_RESPONSE", ex);
                }
                break;
            }
            case READ_MESSAGE: {
                ResponseWithBody response = (ResponseWithBody) msg.obj;
                try {
                    // arg1 is the transport id from postResponseWithBody; failures are logged
                    // rather than rethrown, so the exception does not propagate out of
                    // handleMessage.
                    service.handleResponseWithBody(msg.arg1, response);
                } catch (Exception ex) {
                    AppLogger.error("ServerService", "READ_MESSAGE", ex);
                }
                break;
            }
            case CONNECTION_CHANGE: {
                try {
                    // arg1 is 1 for connected and 0 otherwise, as encoded by postConnectionChange.
                    service.notifyConnectionState(msg.arg1 == 1);
                } catch (Exception ex) {
                    AppLogger.error("ServerService", "CONNECTION_CHANGE", ex);
                }
            }
        }
    }

    /**
     * Posts a response with body from the passed in transportId to the service
     *
     * @param transportId id of the transport the response came from
     */
    void postResponseWithBody(int transportId, ResponseWithBody response) {
        sendMessage(obtainMessage(READ_MESSAGE, transportId, 0, response));
    }

    /**
     * Posts a response from the passed in transportId to the service
     *
     * @param transportId id of the transport the response came from
     */
    void postResponse(int transportId, Response response) {
        sendMessage(obtainMessage(READ_RESPONSE, transportId, 0, response));
    }

    /**
     * Posts a server response to the service
     *
     * @param transportId id of the transport the response came from
     * @param message the ServerResponse to be passed on
     */
    void postServerResponse(int transportId, ServerResponse message) {
        // transportId goes into arg1, but the SERVER_RESPONSE case reads only obj.
        sendMessage(obtainMessage(SERVER_RESPONSE, transportId, 0, message));
    }

    void postTransportEvent(int transportId, int transportKind, int statusCode) {
        // The event comes from the pool and handleMessage recycles it after use, so callers never
        // get a reference to it.
        sendMessage(obtainMessage(TRANSPORT_EVENT,
                TransportEvent.obtain(transportId, transportKind, statusCode)));
    }

    void postConnectionChange(boolean isConnected) {
        sendMessage(obtainMessage(CONNECTION_CHANGE, isConnected ? 1 : 0, 0));
    }

    void postStatusCode(int statusCode) {
        sendMessage(obtainMessage(NETWORK_STATE, statusCode, -1));
    }

    void postPing() {
        sendMessage(obtainMessage(PING));
    }

    void postPong() {
        sendMessage(obtainMessage(PONG));
    }

    void postPushToken(String token) {
        // A null token yields a message that the PUSH_TOKEN case ignores.
        sendMessage(obtainMessage(PUSH_TOKEN, token));
    }

    void postLocation(Location location) {
        sendMessage(obtainMessage(MAP_UPDATE, location));
    }

    void postWidgetValue(WidgetType widgetType, String value) {
        // The value string rides in a pooled event that handleMessage returns to the pool once the
        // service has it.
        sendMessage(obtainMessage(WIDGET_VALUE_UPDATE, WidgetValueEvent.obtain(widgetType, value)));
    }

    private static final class TransportEvent {
        /**
         * Shared by all threads that post events; ConcurrentLinkedQueue lets obtain on a posting
         * thread and recycle on the handler thread run without locking. The pool grows to the
         * largest number of events outstanding at one time.
         */
        private final static AbstractQueue<TransportEvent> pool = new ConcurrentLinkedQueue<>();

        int transportId;
        int transportKind;
        int statusCode;

        private TransportEvent(int transportId, int transportKind, int statusCode) {
            this.transportId = transportId;
            this.transportKind = transportKind;
            this.statusCode = statusCode;
        }

        public static TransportEvent obtain(int transportId, int transportKind, int statusCode) {
            // Reuses a pooled instance when one is available, overwriting all three fields; an
            // empty pool makes poll return null and obtain falls back to a new allocation.
            TransportEvent transportEvent = pool.poll();
            if (transportEvent == null) {
                return new TransportEvent(transportId, transportKind, statusCode);
            }
            transportEvent.transportId = transportId;
            transportEvent.transportKind = transportKind;
            transportEvent.statusCode = statusCode;
            return transportEvent;
        }

        void recycle() {
            pool.offer(this);
        }
    }

    private static final class WidgetValueEvent {
        private final static AbstractQueue<WidgetValueEvent> pool = new ConcurrentLinkedQueue<>();

        WidgetType widgetType;
        String value;

        WidgetValueEvent(WidgetType widgetType, String value) {
            this.widgetType = widgetType;
            this.value = value;
        }

        public static WidgetValueEvent obtain(WidgetType widgetType, String value) {
            // Same pattern as TransportEvent.obtain: reuse a pooled object and overwrite both
            // fields, or allocate a new one when the pool is empty.
            WidgetValueEvent widgetValueEvent = pool.poll();
            if (widgetValueEvent == null) {
                return new WidgetValueEvent(widgetType, value);
            }
            widgetValueEvent.widgetType = widgetType;
            widgetValueEvent.value = value;
            return widgetValueEvent;
        }

        void recycle() {
            pool.offer(this);
        }
    }

}
