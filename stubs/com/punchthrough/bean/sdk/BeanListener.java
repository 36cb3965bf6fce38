// Stand-in for the LightBlue Bean SDK interface com.punchthrough.bean.sdk.BeanListener (the SDK is
// not served by the registry): events of one Bean connection.
package com.punchthrough.bean.sdk;

import com.punchthrough.bean.sdk.message.BeanError;
import com.punchthrough.bean.sdk.message.ScratchBank;

public interface BeanListener {

    void onConnected();

    void onConnectionFailed();

    void onDisconnected();

    void onSerialMessageReceived(byte[] data);

    void onScratchValueChanged(ScratchBank bank, byte[] value);

    void onError(BeanError error);

    void onReadRemoteRssi(int rssi);
}
