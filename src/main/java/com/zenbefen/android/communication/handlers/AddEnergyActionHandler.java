/*
 * Handles the add-energy action: the action is reported to the service when canHandle is called,
 * and the server's reply can trigger consumption of an in-app purchase and becomes an
 * AddEnergyResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;

final class AddEnergyActionHandler extends DefaultResponseHandler {

    @Override
    public boolean canHandle(ServerAction action, CommunicationService service) {
        // Unchecked cast: this handler must only be given AddEnergyAction instances, or a
        // ClassCastException is thrown.
        AddEnergyAction addEnergyAction = (AddEnergyAction) action;
        service.onEnergyAdded(addEnergyAction);
        return true;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        AddEnergyAction addEnergyAction = (AddEnergyAction) action;

        short responseCode = response.getResponseCode();

        // The purchase token is consumed only for code 200 or 6 and only when the action names a
        // product; the response below is built for every code.
        if (responseCode == 200 || responseCode == 6) {
            if (addEnergyAction.getProductId() != null) {
                service.consumePurchase(addEnergyAction.getPurchaseToken());
            }
        }

        return new AddEnergyResponse(response.getMessageId(), responseCode, addEnergyAction.getEnergyAmount(),
                addEnergyAction.getProductId(), addEnergyAction.getPurchaseToken());
    }

}
