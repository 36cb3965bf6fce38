/*
 * Adds no behaviour; it gives subclasses a public class with a public no-argument constructor to
 * extend.
 */
package com.zenbefen.android.communication.handlers;

/**
 * Public base for handlers kept outside this package, e.g. those an application installs with
 * ResponseHandlers.setHandler. Subclasses implement handleBody; status replies use the default
 * mapping of ResponseHandlers.ResponseHandler.
 */
public abstract class ResponseBodyHandler extends ResponseHandlers.ResponseHandler {

    public ResponseBodyHandler() {
    }

}
