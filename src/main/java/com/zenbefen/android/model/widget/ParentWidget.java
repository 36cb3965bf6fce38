/*
 * Declares the parent-widget contract: getWidgets for the shown children, getAllWidgets for all of
 * them and getWidget for a lookup by id.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.WidgetList;

import java.util.List;

/**
 * A widget that holds other widgets (device tiles hold the widgets of their templates). Project
 * and WidgetList searches descend into them through this interface.
 */
public interface ParentWidget {

    /**
     * The child widgets shown now.
     */
    WidgetList getWidgets();

    /**
     * Every child widget, including those not shown now.
     */
    List<Widget> getAllWidgets();

    /**
     * The child with this id, or null.
     */
    Widget getWidget(int id);

    /**
     * Asks whether the given widget is one of this parent's children.
     */
    boolean contains(Widget widget);

}
