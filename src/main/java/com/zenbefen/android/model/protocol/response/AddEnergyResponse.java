/*
 * Holds the server's reply to an ADD_ENERGY request together with the amount, product id and
 * purchase token it concerns. All three fields are final and are set once in the constructor.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class AddEnergyResponse extends ServerResponse {

    private final int amount;
    private final String productId;
    private final String purchaseToken;

    public AddEnergyResponse(int messageId, short responseCode) {
        // This short form fills amount 0 and empty strings rather than null, so the getters never
        // return null for instances built this way.
        this(messageId, responseCode, 0, "", "");
    }

    public AddEnergyResponse(int messageId,
            short responseCode,
            int amount,
            String productId,
            String purchaseToken) {
        super(messageId, responseCode, Action.ADD_ENERGY);
        this.amount = amount;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getAmount() {
        return amount;
    }
}
