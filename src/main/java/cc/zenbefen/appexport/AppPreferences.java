/*
 * Extends the base preferences with app entries kept in the same SharedPreferences. These are a
 * provisioning flag, a device id per app id, and, per hardware id, up to five metadata templates
 * stored as one JSON array through the shared Gson. isCacheKey covers every key these methods
 * write, alongside the base class's own keys. Templates compare by their fields alone, which
 * decides whether saving adds an entry.
 */
package cc.zenbefen.appexport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

public class AppPreferences extends com.zenbefen.android.AppPreferences {

    AppPreferences(Context context) {
        // The default server comes from the server_host and server_port resources.
        super(context, context.getString(R.string.server_host),
            context.getResources().getInteger(R.integer.server_port));
    }

    public boolean isOnProvisioning() {
        return getPreferences().getBoolean("on_prov", false);
    }

    public void setOnProvisioning(boolean value) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().putBoolean("on_prov", value).apply();
    }

    public int getDeviceId(int appId) {
        SharedPreferences prefs = getPreferences();
        // Keys are formatted with Locale.ENGLISH, so the id always uses ASCII digits; app id 12
        // reads "device_12". -1 means no device is stored.
        return prefs.getInt(String.format(Locale.ENGLISH, "device_%d", appId), -1);
    }

    public void setDeviceId(int appId, int deviceId) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().putInt(String.format(Locale.ENGLISH, "device_%d", appId), deviceId).apply();
    }

    public void removeDevice(int appId) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().remove(String.format(Locale.ENGLISH, "device_%d", appId)).apply();
    }

    @Override
    protected boolean isCacheKey(String key) {
        // This matches each key written here: the "device_" and "meta_templates_" prefixes and the
        // exact "on_prov".
        return super.isCacheKey(key) ||
            key.startsWith("device_") ||
            "on_prov".equals(key) ||
            key.startsWith("meta_templates_");
    }

    //----------------------Meta templates--------------------------------------

    public MetaTemplate[] getMetaTemplates(int hardwareId) {
        // Returns null both when nothing is stored and when the stored JSON fails to parse; a
        // failed parse also removes the entry.
        SharedPreferences prefs = getPreferences();
        String str = prefs.getString("meta_templates_" + hardwareId, null);
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Type listType = new TypeToken<MetaTemplate[]>() {}.getType();
        try {
            return (MetaTemplate[]) GsonFactory.getGson().fromJson(str, listType);
        } catch (JsonSyntaxException nse) {
            prefs.edit().remove("meta_templates_" + hardwareId).apply();
            return null;
        }
    }

    /**
     * Templates are kept oldest first, and a template whose fields equal a stored one causes no
     * write at all.
     */
    public void saveMetaTemplate(int hardwareId, MetaTemplate metaTemplate) {
        SharedPreferences prefs = getPreferences();
        String str = prefs.getString("meta_templates_" + hardwareId, null);

        Type listType = new TypeToken<MetaTemplate[]>() {}.getType();
        boolean shouldSave = false;

        MetaTemplate[] metaTemplates;
        if (!TextUtils.isEmpty(str)) {
            try {
                metaTemplates = (MetaTemplate[]) GsonFactory.getGson().fromJson(str, listType);
            } catch (JsonSyntaxException nse) {
                // Unparseable stored JSON counts as an empty list, so the new template becomes the
                // only entry.
                metaTemplates = new MetaTemplate[0];
            }

            int index = ArrayUtils.indexOf(metaTemplates, metaTemplate);
            if (index < 0) { // new
                // At five or more entries, entries 1..4 shift down and the new template goes into
                // slot 4. Example: [A,B,C,D,E] plus F becomes [B,C,D,E,F].
                if (metaTemplates.length >= 5) { // replace oldest
                    System.arraycopy(metaTemplates, 1, metaTemplates, 0, 4);
                    metaTemplates[4] = metaTemplate;
                } else {
                    metaTemplates = ArrayUtils.add(metaTemplates, metaTemplate);
                }
                shouldSave = true;
            }
        } else {
            shouldSave = true;
            metaTemplates = new MetaTemplate[] {metaTemplate};
        }

        if (shouldSave) {
            String json = null;
            try {
                json = GsonFactory.getGson().toJson(metaTemplates, listType);
            } catch (JsonSyntaxException ignore) {
            }
            prefs.edit().putString("meta_templates_" + hardwareId, json).apply();
        }

    }

    /**
     * One saved set of metadata fields, with a name and its creation time.
     */
    public static final class MetaTemplate {
        private String name;
        private DateTime created;
        private MetaField[] fields;

        public MetaTemplate(String name, MetaField[] fields) {
            this.name = name;
            this.created = DateTime.now();
            this.fields = fields;
        }

        public String getName() {
            return name;
        }

        public DateTime getCreated() {
            return created;
        }

        public MetaField[] getFields() {
            return fields;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MetaTemplate that = (MetaTemplate) o;

            // Equality and hashCode use only fields, so templates with different names or times
            // but equal fields count as one.
            return Arrays.equals(fields, that.fields);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(fields);
        }
    }

}
