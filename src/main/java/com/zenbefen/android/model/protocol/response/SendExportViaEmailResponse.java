/*
 * Code-only reply to the export mail request, filed under the EMAIL_QR action constant.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to a request to mail the project export (action 59).
 */
public final class SendExportViaEmailResponse extends ServerResponse {

    public SendExportViaEmailResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.EMAIL_QR);
    }

}
