/*
 * Wraps the app's resources so a test can replace chosen boolean and string values by id, while
 * every other lookup reads the shipped values.
 */
package cc.zenbefen.appexport;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own resources with a few bool and string values replaced, for an App whose shipped
 * flags a test must turn the other way without changing the shipped resources.
 */
final class ResourceOverrides extends Resources {

    private final Map<Integer, Object> values = new HashMap<>();

    @SuppressWarnings("deprecation")
    ResourceOverrides(Resources base) {
        // Built on the base's assets, metrics and configuration, so ids that are not replaced
        // resolve exactly as they do in the app.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    ResourceOverrides with(int id, Object value) {
        // A later call for the same id replaces the earlier value; returning this lets calls
        // chain.
        values.put(id, value);
        return this;
    }

    @Override
    public boolean getBoolean(int id) {
        Object value = values.get(id);
        // A missing value, or a value of another type, falls back to the shipped resource.
        return value instanceof Boolean ? (Boolean) value : super.getBoolean(id);
    }

    @Override
    public String getString(int id) {
        Object value = values.get(id);
        return value instanceof String ? (String) value : super.getString(id);
    }
}
