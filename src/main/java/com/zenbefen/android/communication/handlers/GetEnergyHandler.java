/*
 * Reads one number from the reply and writes it to the app before building the GetEnergyResponse;
 * every failure gets the same code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.util.NumberParser;

/**
 * Replies to 36 (get energy). The body is the balance as decimal text; it is stored on the app,
 * where the screens read it. A body that is not a number gives code 11 and leaves the balance.
 */
final class GetEnergyHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        int energy = NumberParser.parseInt(response.getBodyAsString(), -1);
        // Negative values are refused like text: a body of "-5" gives code 11, "0" is stored, and
        // "120" stores 120 and returns it with code 200.
        if (energy < 0) {
            return new GetEnergyResponse(response.getMessageId(), (short) 11);
        }
        service.app.setEnergy(energy);
        return new GetEnergyResponse(response.getMessageId(), (short) 200, energy);
    }

}
