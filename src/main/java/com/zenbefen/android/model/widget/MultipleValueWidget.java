/*
 * One call hands over all message bodies of a sync as varargs; a call with no arguments passes an
 * empty array.
 */
package com.zenbefen.android.model.widget;

/**
 * A widget that takes several values from one sync (table rows, terminal lines), in arrival
 * order.
 */
public interface MultipleValueWidget {

    void setValues(String... messageBodies);

}
