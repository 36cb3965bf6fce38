/*
 * Contract by which a setup fragment asks its activity for recent meta fields and receives them
 * back.
 */
package cc.zenbefen.appexport.devicesetup;

import com.zenbefen.android.model.device.MetaField;

public interface DeviceSetupHost {

    void onRecentRequested(MetaFieldsListener metaFieldsListener);

    interface MetaFieldsListener {

        void onMetaFieldsLoaded(MetaField[] metaFields);

    }

}
