/*
 * Carries the account balance from an energy reply. Both constructors fix the action code. They
 * differ only in whether the balance is set.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Energy balance of the account. The code-only form comes from a status reply; the other one
 * carries the balance sent as the body of the reply.
 */
public final class GetEnergyResponse extends ServerResponse {

    /**
     * Stays -1 when the reply carried no balance.
     */
    private int energy = -1;

    /**
     * Leaves energy at its starting value of -1.
     */
    public GetEnergyResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.GET_ENERGY);
    }

    public GetEnergyResponse(int messageId, short responseCode, int energy) {
        super(messageId, responseCode, Action.GET_ENERGY);
        // Any int is kept as it is, so a real balance of -1 could not be told apart from a missing
        // one.
        this.energy = energy;
    }

    public int getEnergy() {
        return energy;
    }

}
