/*
 * Tracks actions that are still waiting for an answer, filed first by action id and then by their
 * own id. A reverse index from id to action id lets an answer that carries only an id find its
 * action, and each remove or clear releases the actions it takes out.
 */
package com.zenbefen.android.communication.transport;

import android.util.SparseArray;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionRegistry {

    private final ConcurrentHashMap<Short, ConcurrentHashMap<Integer, ServerAction>> actionsById = new ConcurrentHashMap<>();
    private final SparseArray<Short> idToActionId = new SparseArray<>();

    public void register(ServerAction action) {
        // Forwarded hardware actions are never tracked, so contains reports false for them and
        // both removes find nothing.
        if (action instanceof ForwardHardwareAction) {
            return;
        }
        short actionId = action.getActionId();
        ConcurrentHashMap<Integer, ServerAction> map = actionsById.get(actionId);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            actionsById.put(actionId, map);
        }
        // A second action with the same action id and id replaces the first in the inner map, and
        // the reverse index keeps the action id of the last registration.
        int id = action.getId();
        map.put(id, action);
        idToActionId.put(id, actionId);
    }

    public boolean contains(ServerAction action) {
        ConcurrentHashMap<Integer, ServerAction> map = actionsById.get(action.getActionId());
        if (map == null) {
            return false;
        }
        return map.containsKey(action.getId());
    }

    /**
     * Returns null when nothing matches; a found action is released before it is returned.
     */
    public ServerAction remove(short actionId, int id) {
        ConcurrentHashMap<Integer, ServerAction> map = actionsById.get(actionId);
        if (map == null) {
            return null;
        }
        idToActionId.remove(id);
        ServerAction action = map.remove(id);
        if (action != null) {
            action.release();
        }
        return action;
    }

    public ServerAction removeById(int id) {
        // The reverse entry is dropped before the lookup goes on, so a repeat call with the same
        // id returns null.
        Short actionId = idToActionId.get(id);
        idToActionId.remove(id);
        if (actionId == null) {
            return null;
        }
        ConcurrentHashMap<Integer, ServerAction> map = actionsById.get(actionId);
        if (map == null) {
            return null;
        }
        ServerAction action = map.remove(id);
        if (action != null) {
            action.release();
        }
        return action;
    }

    public void clear() {
        // Every held action is released before the maps are emptied.
        for (ConcurrentHashMap<Integer, ServerAction> map : actionsById.values()) {
            for (ServerAction action : map.values()) {
                action.release();
            }
            map.clear();
        }
        actionsById.clear();
        idToActionId.clear();
    }
}
