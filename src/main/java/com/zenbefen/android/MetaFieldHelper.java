/*
 * Chooses, prefills and edits a device's meta fields during provisioning and review, with
 * DefaultMetaFieldHelper supplying the default behaviour. getInitialMetaFields fills values from
 * the device, the current user and the system time zone. getProvisionMetaFields narrows the array
 * to fields flagged for provisioning whose content can be asked for, and createFragment picks the
 * editor fragment for one field by its type. In the default helper, isAllowEdit and isEnabled
 * return fixed answers, false and true.
 */
package com.zenbefen.android;

import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.fragment.metafield.AddressMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.ContactMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.DeviceNameFragment;
import com.zenbefen.android.fragment.metafield.DeviceOwnerFragment;
import com.zenbefen.android.fragment.metafield.DeviceReferenceFragment;
import com.zenbefen.android.fragment.metafield.EmailFragment;
import com.zenbefen.android.fragment.metafield.ListFragment;
import com.zenbefen.android.fragment.metafield.LocationFragment;
import com.zenbefen.android.fragment.metafield.MeasurementUnitFragment;
import com.zenbefen.android.fragment.metafield.MetaFieldFragment;
import com.zenbefen.android.fragment.metafield.NumberFragment;
import com.zenbefen.android.fragment.metafield.TextFragment;
import com.zenbefen.android.fragment.metafield.TimeZoneMetaFieldFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.device.metafields.EmailMetaField;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.model.device.metafields.LocationMetaField;
import com.zenbefen.android.model.device.metafields.MeasurementUnitMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public interface MetaFieldHelper {

    List<MetaField> getInitialMetaFields(BaseApplication application, Project activeProject,
                                         Device device, BoardInfo boardInfo);

    List<MetaField> getProvisionMetaFields(MetaField[] metaFields);

    MetaFieldFragment createFragment(int appWidgetId, Device device, MetaField metaField);

    boolean isAllowEdit();

    /**
     * Whether provisioning fetches the device to fill in its meta fields.
     */
    boolean isEnabled();

    /**
     * The fields shown in a device review, as a mutable list. The device name is left out; the
     * review puts it first on its own.
     */
    List<MetaField> toMetaFieldList(MetaField[] metaFields);

    class DefaultMetaFieldHelper implements MetaFieldHelper {

        /**
         * Walks the device's fields in order and writes values into those same field objects. It
         * collects email, device owner, device name and time zone fields, plus text fields named
         * exactly "DEVICE NAME" or "DEVICE OWNER". Contact fields get the login as their email
         * when email is enabled, but they are not collected. The list is created lazily, so the
         * result is null when nothing matched, including for an empty array.
         */
        @Override
        public List<MetaField> getInitialMetaFields(BaseApplication application
                , Project activeProject, Device device
                , BoardInfo boardInfo) {
            List<MetaField> mfList = null;

            MetaField[] metaFields = device.getMetaFields();
            // The first three checks end with continue, so each field is handled only by the first
            // kind it matches.
            for (MetaField mf : metaFields) {
                if (mf instanceof EmailMetaField
                        || mf instanceof DeviceOwnerMetaField
                        || mf instanceof DeviceNameMetaField) {
                    AbstractTextMetaField textMetaField = (AbstractTextMetaField) mf;
                    // Email and device owner fields take the current user's login; the device
                    // name field takes the current device name.
                    textMetaField.setValue(mf instanceof DeviceNameMetaField
                            ? device.getName() : application.getCurrentUser().login);
                    if (mfList == null) {
                        mfList = new LinkedList<>();
                    }
                    mfList.add(mf);
                    continue;
                }

                if (mf instanceof TimeZoneMetaField) {
                    //setting user timezone
                    TimeZoneMetaField timeZoneMetaField = (TimeZoneMetaField) mf;
                    // Uses the phone's default zone id, e.g. "Europe/Berlin".
                    timeZoneMetaField.setValue(TimeZone.getDefault().getID());
                    if (mfList == null) {
                        mfList = new LinkedList<>();
                    }
                    mfList.add(mf);
                    continue;
                }

                if (mf instanceof ContactMetaField) {
                    ContactMetaField contactMetaField = (ContactMetaField) mf;
                    if (contactMetaField.isEmailEnabled()) {
                        contactMetaField.setEmail(application.getCurrentUser().login);
                    }
                    continue;
                }

                if (mf instanceof TextMetaField) {
                    String name = mf.getName();
                    if (org.apache.commons.lang3.StringUtils.equals(name, "DEVICE NAME")) {
                        //setting current device name
                        ((TextMetaField) mf).setValue(device.getName());
                        if (mfList == null) {
                            mfList = new LinkedList<>();
                        }
                        mfList.add(mf);
                    } else if (org.apache.commons.lang3.StringUtils.equals(name, "DEVICE OWNER")) {
                        ((TextMetaField) mf).setValue(application.getCurrentUser().login);
                        if (mfList == null) {
                            mfList = new LinkedList<>();
                        }
                        mfList.add(mf);
                    }
                }
            }

            return mfList;
        }

        /**
         * Keeps only fields marked for provisioning, in input order. Text is dropped when named
         * "DEVICE NAME", and List needs at least one option. Measurement and Number need min to
         * differ from max under Float.compare, so 0.0 and -0.0 count as different. DeviceReference
         * is dropped only for a non-null, empty device array. Tz, Contact, Email, Address and
         * DeviceOwner always stay, and any other type is dropped.
         */
        @Override
        public List<MetaField> getProvisionMetaFields(MetaField[] metaFields) {
            List<MetaField> provisionMetaFields = new LinkedList<>();
            for (MetaField mf : metaFields) {
                if (!mf.isIncludeInProvision()) {
                    continue;
                }
                boolean included = true;
                switch (mf.getType()) {
                    case Text: {
                        if (org.apache.commons.lang3.StringUtils.equals(mf.getName(), "DEVICE NAME")) {
                            included = false;
                        }
                        break;
                    }
                    case List: {
                        String[] options = ((ListMetaField) mf).getOptions();
                        if (options == null || options.length <= 0) {
                            included = false;
                        }
                        break;
                    }
                    case Measurement: {
                        MeasurementUnitMetaField numberMetaField = (MeasurementUnitMetaField) mf;
                        // Example: min 5 and max 5 leave only one possible value, so the field is
                        // left out.
                        if (Float.compare(numberMetaField.getMin(), numberMetaField.getMax()) == 0) {
                            included = false;
                        }
                        break;
                    }
                    case Number: {
                        NumberMetaField nm = (NumberMetaField) mf;
                        if (Float.compare(nm.getMin(), nm.getMax()) == 0) {
                            included = false;
                        }
                        break;
                    }
                    case DeviceReference: {
                        Device[] devices = ((DeviceReferenceMetaField) mf).getDevices();
                        if (devices != null && devices.length <= 0) {
                            included = false;
                        }
                        break;
                    }
                    case Tz:
                    case Contact:
                    case Email:
                    case Address:
                    case DeviceOwner:
                        break;
                    default:
                        included = false;
                }
                if (included) {
                    provisionMetaFields.add(mf);
                }
            }
            return provisionMetaFields;
        }

        /**
         * Builds the editor for one field and passes the widget and device ids along. A Text field
         * that is also a TimeZoneMetaField gets the time zone editor. Types without a case below
         * leave the result null, so callers have to handle null.
         */
        @Override
        public MetaFieldFragment createFragment(int appWidgetId, Device device, MetaField metaField) {
            MetaFieldFragment fragment = null;
            switch (metaField.getType()) {
                case Number: {
                    fragment = NumberFragment.newInstance(appWidgetId, device.getId(), (NumberMetaField) metaField);
                    break;
                }
                case Text: {
                    if (metaField instanceof TimeZoneMetaField) {
                        fragment = TimeZoneMetaFieldFragment.newInstance(appWidgetId, device.getId(), (TimeZoneMetaField) metaField);
                    } else {
                        fragment = TextFragment.newInstance(appWidgetId, device.getId(), (TextMetaField) metaField);
                    }
                    break;
                }
                case List: {
                    fragment = ListFragment.newInstance(appWidgetId, device.getId(), (ListMetaField) metaField);
                    break;
                }
                case DeviceName: {
                    fragment = DeviceNameFragment.newInstance(appWidgetId, device.getId(), (DeviceNameMetaField) metaField);
                    break;
                }
                case DeviceOwner: {
                    fragment = DeviceOwnerFragment.newInstance(appWidgetId, device.getId(), (DeviceOwnerMetaField) metaField);
                    break;
                }
                case DeviceReference: {
                    fragment = DeviceReferenceFragment.newInstance(appWidgetId, device.getId(), (DeviceReferenceMetaField) metaField);
                    break;
                }
                case Email: {
                    fragment = EmailFragment.newInstance(appWidgetId, device.getId(), (EmailMetaField) metaField);
                    break;
                }
                case Measurement: {
                    fragment = MeasurementUnitFragment.newInstance(appWidgetId, device.getId(), (MeasurementUnitMetaField) metaField);
                    break;
                }
                case Location: {
                    fragment = LocationFragment.newInstance(appWidgetId, device.getId(), (LocationMetaField) metaField);
                    break;
                }
                case Tz: {
                    fragment = TimeZoneMetaFieldFragment.newInstance(appWidgetId, device.getId(), (TimeZoneMetaField) metaField);
                    break;
                }
                case Address: {
                    fragment = AddressMetaFieldFragment.newInstance(appWidgetId, device.getId(), (AddressMetaField) metaField);
                    break;
                }
                case Contact: {
                    fragment = ContactMetaFieldFragment.newInstance(appWidgetId, device.getId(), (ContactMetaField) metaField);
                    break;
                }
            }

            return fragment;
        }

        /**
         * The default helper does not allow editing.
         */
        @Override
        public boolean isAllowEdit() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * Returns a new ArrayList even for null input, so callers can add to or remove from it.
         * Null entries are skipped as well. A device name is recognized either by its class or by
         * a field named exactly "DEVICE NAME".
         */
        @Override
        public List<MetaField> toMetaFieldList(MetaField[] metaFields) {
            List<MetaField> list = new ArrayList<>();
            if (metaFields == null) {
                return list;
            }
            for (MetaField mf : metaFields) {
                if (mf == null || mf instanceof DeviceNameMetaField
                        || org.apache.commons.lang3.StringUtils.equals(mf.getName(), "DEVICE NAME")) {
                    continue;
                }
                list.add(mf);
            }
            return list;
        }
    }
}
