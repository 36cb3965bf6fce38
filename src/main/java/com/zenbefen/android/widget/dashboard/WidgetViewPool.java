/*
 * Keeps per-widget-type free lists of detached widget views and their BaseWidget holders for
 * reuse. recycle appends a view and a holder to separate lists, each capped per type. obtainView
 * and obtainHolder take from the front and return null when the list is empty or the type is not
 * poolable. The two lists fill and drain independently, so callers obtain and pair a view and a
 * holder themselves.
 */
package com.zenbefen.android.widget.dashboard;

import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

class WidgetViewPool {

    private final ConcurrentHashMap<WidgetType, LinkedList<View>> viewPool = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<WidgetType, LinkedList<BaseWidget>> holderPool = new ConcurrentHashMap<>();

    /**
     * Single-supported types keep one entry; CONTROLLERS, DISPLAYS and INTERFACE keep 10; every
     * other group keeps 5.
     */
    private static int getMaxPoolSize(WidgetType widgetType) {
        if (widgetType.isSingleSupported()) {
            return 1;
        }

        switch (widgetType.getWidgetGroup()) {
            case CONTROLLERS:
            case DISPLAYS:
            case INTERFACE:
                return 10;

            default:
                return 5;
        }
    }

    /**
     * MAP, VIDEO and DEVICE_TILES are never pooled: the obtain methods return null and recycle
     * drops them.
     */
    private  static boolean isPoolable(WidgetType widgetType) {
        switch (widgetType) {
            case MAP:
            case VIDEO:
            case DEVICE_TILES: {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes every key from both maps and empties each removed list.
     */
    public void clear() {
        WidgetType type;
        Enumeration<WidgetType> e = viewPool.keys();
        while(e.hasMoreElements()) {
            type = e.nextElement();
            viewPool.remove(type).clear();
        }

        e = holderPool.keys();
        while(e.hasMoreElements()) {
            type = e.nextElement();
            holderPool.remove(type).clear();
        }
    }

    View obtainView(WidgetType widgetType) {
        if (!isPoolable(widgetType)) {
            return null;
        }

        LinkedList<View> poolList = getViewList(widgetType);
        if (poolList.isEmpty()) {
            return null;
        }

        return poolList.removeFirst();
    }

    BaseWidget obtainHolder(WidgetType widgetType) {
        if (!isPoolable(widgetType)) {
            return null;
        }

        LinkedList<BaseWidget> poolList = getHolderList(widgetType);
        if (poolList.isEmpty()) {
            return null;
        }

        return poolList.removeFirst();
    }

    /**
     * A recycled view is made visible again before storage so a reused view starts visible. Once a
     * list is at its cap, the extra view or holder is dropped.
     */
    void recycle(WidgetType widgetType, View view, BaseWidget holder) {
        if (isPoolable(widgetType)) {
            LinkedList<View> poolList = getViewList(widgetType);
            if (poolList.size() < getMaxPoolSize(widgetType)) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                poolList.add(view);
            }

            LinkedList<BaseWidget> poolHolder = getHolderList(widgetType);
            if (poolHolder.size() < getMaxPoolSize(widgetType)) {
                poolHolder.add(holder);
            }
        }
    }

    /**
     * Creates and stores an empty list the first time a type is requested.
     */
    private LinkedList<View> getViewList(WidgetType widgetType) {
        LinkedList<View> poolList = viewPool.get(widgetType);
        if (poolList == null) {
            poolList = new LinkedList<>();
            viewPool.put(widgetType, poolList);
        }
        return poolList;
    }

    private LinkedList<BaseWidget> getHolderList(WidgetType widgetType) {
        LinkedList<BaseWidget> poolList = holderPool.get(widgetType);
        if (poolList == null) {
            poolList = new LinkedList<>();
            holderPool.put(widgetType, poolList);
        }
        return poolList;
    }

}
