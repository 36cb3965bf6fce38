/*
 * Lists the Bluetooth module types the app can talk to. Each constant carries a description, a
 * UART service UUID, receive and transmit characteristic UUIDs, an optional extra UUID, a link
 * type and packet and queue sizes. The shorter constructors chain down to the last one, which
 * parses each non-null UUID string. fromService maps a discovered GATT service back to a BLE_RAW
 * constant by comparing service UUIDs; the classic serial constant has no UUIDs and is never
 * returned by it.
 */
package com.zenbefen.android.communication.transport.bluetooth.profile;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Supported Bluetooth modules with their service and characteristic UUIDs.
 */
public enum BluetoothDeviceProfile {
  NORDIC_UART("Arduino 101, nRF8001 BLE module, RedBearLab Blend Micro, ...",
               "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
               "6e400003-b5a3-f393-e0a9-e50e24dcca9e",
               "6e400002-b5a3-f393-e0a9-e50e24dcca9e", BluetoothLinkType.BLE_RAW, 20, 40),
  REDBEAR_UART("nRF51822, RedBearLab BLE Nano, RedBearLab BLE Mini, ...",
                "713d0000-503e-4c75-ba94-3148f18d941e",
                "713d0002-503e-4c75-ba94-3148f18d941e",
                "713d0003-503e-4c75-ba94-3148f18d941e", BluetoothLinkType.BLE_RAW, 20, 40),
  SIMBLEE("Sparkfun Simblee, Lilypad Simblee, ...",
           "0000fe84-0000-1000-8000-00805f9b34fb",
           "2d30c082-f39f-4ce6-923f-3484ea480596",
           "2d30c083-f39f-4ce6-923f-3484ea480596", BluetoothLinkType.BLE_RAW, 20, 40),
  /**
   * Uses one characteristic UUID for both receive and transmit, and is the only constant with an
   * extra UUID and a packet size of 16.
   */
  DFROBOT_BLELink("BLE-Link, Bluno, ...",
           "0000dfb0-0000-1000-8000-00805f9b34fb",
           "0000dfb1-0000-1000-8000-00805f9b34fb",        //rx
           "0000dfb1-0000-1000-8000-00805f9b34fb",        //tx
           BluetoothLinkType.BLE_RAW,
           "0000dfb2-0000-1000-8000-00805f9b34fb",
           16, 40),
  MICRODUINO("Microduino, mCookie",
            "0000fff0-0000-1000-8000-00805f9b34fb",
             "0000fff6-0000-1000-8000-00805f9b34fb",       //rx
            "0000fff6-0000-1000-8000-00805f9b34fb",        //tx
            BluetoothLinkType.BLE_RAW, 20, 40),
  HM10("HM-10",
            "0000ffe0-0000-1000-8000-00805f9b34fb",
             "0000ffe1-0000-1000-8000-00805f9b34fb",       //rx
            "0000ffe1-0000-1000-8000-00805f9b34fb",        //tx
            BluetoothLinkType.BLE_RAW, 20, 40),
  RFDUINO("RFDuino BLE",
            "00002220-0000-1000-8000-00805f9b34fb",
             "00002221-0000-1000-8000-00805f9b34fb",       //rx
            "00002222-0000-1000-8000-00805f9b34fb",        //tx
            BluetoothLinkType.BLE_RAW, 20, 40),
  /**
   * Its type is not BLE_RAW, so fromService never matches it even when its service UUID is found.
   */
  LIGHTBLUE_BEAN("LightBlue Bean, Bean+",
                  "a495ff10-c5b1-4b44-b512-1370f02d74de",          //uart service
                  "a495ff11-c5b1-4b44-b512-1370f02d74de",          //tx/rx
                  "a495ff11-c5b1-4b44-b512-1370f02d74de", BluetoothLinkType.BLE_LIGHTBLUEBIN, 20, 60),


  /**
   * Built through the five-argument constructor, so it gets packet size 20 and queue size 40 while
   * all its UUIDs stay null.
   */
  HC05("HC-05, HC-06, ...", null, null, null, BluetoothLinkType.BLUETOOTH_SERIAL)
  ;

  /**
   * Left null when the matching constructor argument is null.
   */
  private UUID uuidUart, uuidRx, uuidTx, uuidExtra;
  private final String description;
  private final BluetoothLinkType type;
  private final int packetSize, queueSize;

  BluetoothDeviceProfile(String devices,
                         String uuidService, String uuidRx, String uuidTx, BluetoothLinkType type,
                         int packetSize, int queueSize) {
    this(devices, uuidService, uuidRx, uuidTx, type, null, packetSize, queueSize);
  }

  /**
   * Supplies the default packet size 20 and queue size 40.
   */
  BluetoothDeviceProfile(String devices,
                         String uuidService, String uuidRx, String uuidTx, BluetoothLinkType type) {
    this(devices, uuidService, uuidRx, uuidTx, type, 20 /* default value */, 40);
  }

  BluetoothDeviceProfile(String devices,
                         String uuidService, String uuidRx, String uuidTx, BluetoothLinkType type,
                         String uuidExtra, int packetSize, int queueSize) {
    this.description = devices;
    if (uuidService != null) {
      this.uuidUart = UUID.fromString(uuidService);
    }
    if (uuidRx != null) {
      this.uuidRx = UUID.fromString(uuidRx);
    }
    if (uuidTx != null) {
      this.uuidTx = UUID.fromString(uuidTx);
    }
    if (uuidExtra != null) {
      this.uuidExtra = UUID.fromString(uuidExtra);
    }
    this.type = type;
    this.packetSize = packetSize;
    this.queueSize = queueSize;
  }

  /**
   * The type is checked before getUuidUart, and the && short-circuit keeps the classic serial
   * constant's null service UUID from being dereferenced. Constants are scanned in declaration
   * order and the first match wins; a service with no UUID or no match yields null.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static BluetoothDeviceProfile fromService(BluetoothGattService service) {
    UUID uuid = service.getUuid();
    if (uuid == null) {
      return null;
    }
    String uuidStr = uuid.toString();
    for (BluetoothDeviceProfile profile : BluetoothDeviceProfile.values()) {
      if (profile.getType() == BluetoothLinkType.BLE_RAW
              && TextUtils.equals(uuidStr, profile.getUuidUart().toString())) {
        return profile;
      }
    }
    return null;
  }

  public int getQueueSize() {
    return queueSize;
  }

  public int getPacketSize() {
    return packetSize;
  }

  public UUID getUuidUart() {
    return uuidUart;
  }

  public UUID getUuidRx() {
    return uuidRx;
  }

  public UUID getUuidExtra() {
    return uuidExtra;
  }

  public UUID getUuidTx() {
    return uuidTx;
  }

  public BluetoothLinkType getType() {
    return type;
  }

  /**
   * The text leaves out the extra UUID and the packet and queue sizes.
   */
  @Override
  public String toString() {
    return "BluetoothService{"
            + "devices='"
            + description
            + '\''
            + ", uart='"
            + uuidUart
            + '\''
            + ", rx='"
            + uuidRx
            + '\''
            + ", tx='"
            + uuidTx
            + '\''
            + ", type="
            + type
            + '}';
  }
}
