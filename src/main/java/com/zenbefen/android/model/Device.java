/*
 * Holds one device's client-side state: connection times and status, identity, board and product
 * details, an icon, and an array of metadata fields. The display name lives in two places, the
 * plain name field and a text metadata field found by type or by the literal name "DEVICE NAME".
 * getName prefers the metadata field and setName writes both, so the two stay in step. Metadata
 * lookups scan the array linearly by name, type or id, updateMetaField swaps an entry by id, and
 * copy merges incoming values by name. Static find helpers return the first device with a given
 * id.
 */
package com.zenbefen.android.model;

import com.zenbefen.android.model.device.DeviceOtaInfo;
import com.zenbefen.android.model.device.HardwareInfo;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.Status;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public final class Device {

    public static final String DEFAULT_NAME = "New Device";
    /**
     * productId starts at NO_DEVICE_ID to mean no product, while DEFAULT_DEVICE_ID is the id that
     * isDefaultDevice tests; since an int field starts at 0, a fresh Device counts as the default
     * one until setId is called.
     */
    public static final int NO_DEVICE_ID = -1;
    public static final int DEFAULT_DEVICE_ID = 0;

    private Status status = Status.OFFLINE;

    private long connectTime;
    private long disconnectTime;
    private int id;

    private String vendor;
    private String boardType;
    private String name;
    private ConnectionType connectionType;
    private String iconName;
    private boolean isUserIcon;
    private String token;
    private int productId = NO_DEVICE_ID;
    private String productName;
    private String productLogoUrl;

    private long createdAt;
    private long activatedAt;
    private long metadataUpdatedAt;
    private long dataReceivedAt;
    private long updatedAt;
    private String activatedBy;

    private HardwareInfo hardwareInfo;

    private MetaField[] metaFields;
    private DeviceOtaInfo deviceOtaInfo;

    /**
     * Starts with an empty metadata array, so the lookup loops below run zero times instead of
     * reaching a null array on a new device.
     */
    public Device() {
        this.name = DEFAULT_NAME;
        this.connectionType = ConnectionType.ETHERNET;
        this.metaFields = new MetaField[0];

        this.hardwareInfo = new HardwareInfo();

        this.deviceOtaInfo = new DeviceOtaInfo();
    }

    public Device(int id, String name, String board) {
        this();
        this.id = id;
        // The name argument is stored as both the name and the vendor.
        this.name = vendor = name;
        this.boardType = board;
    }

    public boolean isUserIcon() {
        return isUserIcon;
    }

    public void setUserIcon(boolean userIcon) {
        isUserIcon = userIcon;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public long getLastUpdateTime() {
        // Returns the later of the two timestamps, e.g. connect 1000 and disconnect 1500 give
        // 1500, and a device that never connected gives 0.
        return Math.max(connectTime, disconnectTime);
    }

    public boolean isDefaultDevice() {
        return id == DEFAULT_DEVICE_ID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A name metadata field wins over the plain field even when its value is null, e.g. a field
     * whose value is null yields "New Device" although name may hold something else.
     */
    public String getName() {
        AbstractTextMetaField nameField = getNameMetaField();
        if (nameField != null) {
            String value = nameField.getValue();
            return value == null ? DEFAULT_NAME : value;
        }
        return name == null ? DEFAULT_NAME : name;
    }

    public void setName(String name) {
        // Null maps to DEFAULT_NAME before storing, and the same value is pushed into the metadata
        // field so getName returns it either way.
        this.name = name == null ? DEFAULT_NAME : name;

        //updating name meta field
        AbstractTextMetaField nameField = getNameMetaField();
        if (nameField != null) {
            nameField.setValue(this.name);
        }
    }

    /**
     * Searches by type first, then by exact field name; a match that is not a text field yields
     * null, which makes callers use the plain name field.
     */
    public AbstractTextMetaField getNameMetaField() {
        MetaField metaField = getMetaField(MetaFieldType.DeviceName);
        if (metaField == null) {
            metaField = getMetaField("DEVICE NAME");
        }
        return (metaField instanceof AbstractTextMetaField) ? (AbstractTextMetaField) metaField : null;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    // "Generic" is shown as "Generic Board"
    public String getBoardType() {
        return "Generic".equals(boardType) ? "Generic Board" : boardType;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public boolean isConnected(boolean useMessageChannel) {
        // Two notions of connected: with the message channel it means connectTime is positive,
        // otherwise that a token is set; e.g. connectTime 0 with a token gives false for true and
        // true for false.
        return useMessageChannel ? connectTime > 0 : token != null;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getActivatedAt() {
        return activatedAt;
    }

    public String getActivatedBy() {
        return activatedBy;
    }

    public long getDataReceivedAt() {
        return dataReceivedAt;
    }

    public void setDataReceivedAt(long dataReceivedAt) {
        this.dataReceivedAt = dataReceivedAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getMetadataUpdatedAt() {
        return metadataUpdatedAt;
    }

    public MetaField[] getMetaFields() {
        // Replaces a null array, for instance after setMetaFields(null), with an empty one before
        // returning it.
        if (metaFields == null) {
            this.metaFields = new MetaField[0];
        }
        return metaFields;
    }

    public void setMetaFields(MetaField[] metaFields) {
        this.metaFields = metaFields;
    }

    public <T extends MetaField> T getMetaField(String name) {
        // The first field with a matching name wins; StringUtils.equals counts two nulls as equal,
        // so a null name matches a field whose name is null. The cast to T is unchecked, so a
        // wrong type surfaces as ClassCastException where the caller assigns the result.
        for (MetaField metaField : metaFields) {
            if (StringUtils.equals(metaField.getName(), name)) {
                return (T) metaField;
            }
        }
        return null;
    }

    public <T extends MetaField> T getMetaField(MetaFieldType type) {
        // Enum constants are compared by reference; the first field of the type is returned.
        for (MetaField metaField : metaFields) {
            if (metaField.getType() == type) {
                return (T) metaField;
            }
        }
        return null;
    }

    public MetaField getMetaField(int id) {
        for (MetaField metaField : metaFields) {
            if (metaField.getId() == id) {
                return metaField;
            }
        }
        return null;
    }

    /**
     * Replaces only the first entry whose id matches; when no id matches the array is left as it
     * was and the field is not added.
     */
    public void updateMetaField(MetaField metaField) {
        int id = metaField.getId();
        int count = metaFields.length;
        for (int i = 0; i < count; i++) {
            if (metaFields[i].getId() == id) {
                metaFields[i] = metaField;
                break;
            }
        }
    }

    public void copy(MetaField[] changed) {
        // Values are merged by name into the existing objects through MetaField.copy, so local
        // instances are kept; changed fields with no local match are ignored.
        for (MetaField metaField : changed) {
            MetaField local = getMetaField(metaField.getName());
            if (local != null) {
                local.copy(metaField);
            }
        }
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductLogoUrl() {
        return productLogoUrl;
    }

    public void setProductLogoUrl(String productLogoUrl) {
        this.productLogoUrl = productLogoUrl;
    }

    public DeviceOtaInfo getDeviceOtaInfo() {
        return deviceOtaInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;

        // Compares timestamps, id, status, the raw name field (not getName) and the icon name;
        // token, board, product and metadata play no part.
        if (disconnectTime != device.disconnectTime) return false;
        if (connectTime != device.connectTime) return false;
        if (id != device.id) return false;
        if (status != device.status) return false;
        if (name != null ? !name.equals(device.name) : device.name != null) return false;
        return iconName != null ? iconName.equals(device.iconName) : device.iconName == null;
    }

    @Override
    public int hashCode() {
        // Uses only the id, which stays consistent with equals because equal devices always share
        // an id.
        return id;
    }

    @Override
    public String toString() {
        return "Device{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", boardType='" + boardType + '\'' +
                ", token='" + token + '\'' +
                ", connectionType=" + connectionType +
                '}';
    }

    /**
     * Returns the first device with the id, or null when none matches; the array overload below
     * works the same way.
     */
    public static Device find(Collection<Device> devices, int deviceId) {
        for (Device device : devices) {
            if (device.getId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    public static Device find(Device[] devices, int deviceId) {
        for (Device device : devices) {
            if (device.getId() == deviceId) {
                return device;
            }
        }
        return null;
    }
}
