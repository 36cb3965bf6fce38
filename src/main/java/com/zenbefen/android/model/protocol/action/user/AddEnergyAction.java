/*
 * Carries a change to the user's energy balance. The amount and the transaction id go into the
 * request body, while the product id and purchase token are kept only as fields that can be read
 * through getters and that survive parceling. A static factory builds a fixed request with a
 * negative amount, tagged with a home-screen transaction id.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class AddEnergyAction extends ServerAction {

    private final String productId;
    private final String transactionId;
    private final String purchaseToken;
    private final int energyAmount;

    public AddEnergyAction(int energyAmount, String productId, String transactionId, String token) {
        super(Action.ADD_ENERGY);
        this.energyAmount = energyAmount;
        this.productId = productId;
        this.transactionId = transactionId;
        this.purchaseToken = token;
        // Only energyAmount and transactionId are sent in the body; productId and purchaseToken
        // are not part of it.
        setBody(HardwareMessage.create(energyAmount, transactionId));
    }

    public static AddEnergyAction createHomeScreenWidgetRemoveEnergy() {
        // Example: the result has energyAmount -100, productId null, transactionId "homeScreen"
        // and an empty token, so its body is built from -100 and "homeScreen".
        return new AddEnergyAction(-100, null, "homeScreen", "");
    }

    /**
     * Fields must be read after the superclass data and in the order writeToParcel writes them:
     * productId, transactionId, purchaseToken, then energyAmount. Swapping any two of the strings
     * would mix them up without any error.
     */
    private AddEnergyAction(Parcel source) {
        super(source);
        productId = source.readString();
        transactionId = source.readString();
        purchaseToken = source.readString();
        energyAmount = source.readInt();
    }

    public static final Parcelable.Creator<AddEnergyAction> CREATOR = new Parcelable.Creator<AddEnergyAction>() {
        @Override
        public AddEnergyAction createFromParcel(Parcel source) {
            return new AddEnergyAction(source);
        }

        @Override
        public AddEnergyAction[] newArray(int size) {
            return new AddEnergyAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parcel.writeString accepts null, so the null productId from the home-screen factory
        // comes back as null after the round trip.
        dest.writeString(productId);
        dest.writeString(transactionId);
        dest.writeString(purchaseToken);
        dest.writeInt(energyAmount);
    }

    public int getEnergyAmount() {
        return energyAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
