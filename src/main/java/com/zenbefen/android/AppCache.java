/*
 * Keeps per-dashboard and per-tile UI state in one process-wide instance, and stores most of it as
 * JSON strings in a private SharedPreferences file named "cache". createInstance must run before
 * getInstance returns anything but null. The stored maps load lazily: any accessor that finds
 * initialized false calls loadFromPrefs first. Each persisting mutator then rewrites the whole
 * changed map as JSON and, except for the tiles selection setters, notifies BackupManager. Map
 * states and tile sizes live only in memory, and tile sizes sit in a bounded least-recently-used
 * map.
 */
package com.zenbefen.android;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.util.gson.SparseArrayAdapter;
import com.zenbefen.android.util.gson.SparseIntArrayAdapter;
import com.zenbefen.android.util.gson.SparseListAdapter;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

public final class AppCache {

    /**
     * The shared instance stays null until createInstance runs. Each createInstance call replaces
     * it with a fresh cache, which reloads from prefs on its first access.
     */
    private static AppCache instance;

    /**
     * Last selected tab index per dashboard id; getTab returns -1 when nothing is stored.
     */
    private SparseIntArray tabs = new SparseIntArray();
    private SparseArray<GPSStream> gpsStreams = new SparseArray<>();
    /**
     * Triggers per id, kept in insertion order; addGpsTrigger keeps each list free of equal
     * duplicates.
     */
    private SparseArray<LinkedList<GPSTrigger>> gpsTriggers = new SparseArray<>();
    private SparseArray<String> projectNames = new SparseArray<>();
    /**
     * Selected tile position per dashboard id. It is serialized with tabsType because it is also a
     * SparseIntArray.
     */
    private SparseIntArray tilesSelection = new SparseIntArray();

    /**
     * Graph period keyed by tile template and data stream. Complex map key serialization lets Gson
     * write the TileKey objects as JSON keys.
     */
    private HashMap<TileKey, GraphPeriod> superGraphs = new HashMap<>();
    private HashMap<TileKey, MapState> mapStates = new HashMap<>();
    /**
     * Raw-typed least-recently-used map from TileKey to TileSize, so getTileSize has to cast on
     * the way out. It is never written to prefs.
     */
    private org.apache.commons.collections.map.LRUMap tileSizes = new org.apache.commons.collections.map.LRUMap();

    private final String packageName;
    private final SharedPreferences prefs;

    private final Gson gson;

    /**
     * The same Type tokens are used to register the adapters and in every fromJson and toJson
     * call, so Gson picks the matching custom adapter each time.
     */
    private Type tabsType;
    private Type gpsStreamType;
    private Type gpsTriggerType;
    private Type superGraphType;
    private Type projectNamesType;

    /**
     * Opens the private "cache" prefs file and builds Gson; nothing is read until loadFromPrefs
     * runs.
     */
    private AppCache(Context context) {
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);

        projectNamesType = new TypeToken<SparseArray<String>>() {
        }.getType();
        tabsType = new TypeToken<SparseIntArray>() {
        }.getType();
        gpsStreamType = new TypeToken<SparseArray<GPSStream>>() {
        }.getType();
        gpsTriggerType = new TypeToken<SparseArray<LinkedList<GPSTrigger>>>() {
        }.getType();
        // Each sparse container type gets its own registered adapter. The supergraph HashMap has
        // no adapter and goes through Gson's map handling with complex keys enabled.
        gson = new GsonBuilder().enableComplexMapKeySerialization()
                .registerTypeAdapter(tabsType, new SparseIntArrayAdapter())
                .registerTypeAdapter(projectNamesType, new SparseArrayAdapter<>(String.class))
                .registerTypeAdapter(gpsStreamType, new SparseArrayAdapter<>(GPSStream.class))
                .registerTypeAdapter(gpsTriggerType, new SparseListAdapter<>(GPSTrigger.class))
                .create();

        superGraphType = new TypeToken<HashMap<TileKey, GraphPeriod>>() {
        }.getType();
    }

    /**
     * Set to true at the end of loadFromPrefs and back to false by clearAll, so the next accessor
     * after a clear reloads.
     */
    private boolean initialized = false;

    public static AppCache getInstance() {
        return instance;
    }

    public static AppCache createInstance(Context context) {
        instance = new AppCache(context);
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public void loadFromPrefs() {
        String tabsJson = prefs.getString("tabs", null);
        if (!TextUtils.isEmpty(tabsJson)) {
            try {
                tabs = gson.fromJson(tabsJson, tabsType);
            } catch (JsonParseException j) {
                prefs.edit().remove("tabs").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "tabCache", j);
            }
        }
        if (tabs == null) {
            tabs = new SparseIntArray();
        }

        String superGraphJson = prefs.getString("supergraph", null);
        if (!TextUtils.isEmpty(superGraphJson)) {
            try {
                superGraphs = gson.fromJson(superGraphJson, superGraphType);
            } catch (JsonParseException j) {
                prefs.edit().remove("supergraph").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "superGraphCache", j);
            }
        }
        if (superGraphs == null) {
            superGraphs = new HashMap<>();
        }

        String gpsStreamJson = prefs.getString("gps_stream", null);
        if (!TextUtils.isEmpty(gpsStreamJson)) {
            try {
                gpsStreams = gson.fromJson(gpsStreamJson, gpsStreamType);
            } catch (JsonParseException j) {
                prefs.edit().remove("gps_stream").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "gpsStreamCache", j);
            }
        }
        if (gpsStreams == null) {
            gpsStreams = new SparseArray<>();
        }

        String gpsTriggerJson = prefs.getString("gps_trigger", null);
        if (!TextUtils.isEmpty(gpsTriggerJson)) {
            try {
                gpsTriggers = gson.fromJson(gpsTriggerJson, gpsTriggerType);
            } catch (JsonParseException j) {
                prefs.edit().remove("gps_trigger").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "gpsStreamCache", j);
            }
        }
        if (gpsTriggers == null) {
            gpsTriggers = new SparseArray<>();
        }

        String projectNamesJson = prefs.getString("project_name", null);
        if (!TextUtils.isEmpty(projectNamesJson)) {
            try {
                projectNames = gson.fromJson(projectNamesJson, projectNamesType);
            } catch (JsonParseException j) {
                prefs.edit().remove("project_name").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "projectsNames", j);
            }
        }
        if (projectNames == null) {
            projectNames = new SparseArray<>();
        }

        String tilesSelectionJson = prefs.getString("tiles_selection", null);
        if (!TextUtils.isEmpty(tilesSelectionJson)) {
            try {
                // Parsed with tabsType because the tiles selection has the same SparseIntArray
                // shape as tabs.
                tilesSelection = gson.fromJson(tilesSelectionJson, tabsType);
            } catch (JsonParseException j) {
                prefs.edit().remove("tiles_selection").apply();
                AppLogger.logError(AppCache.class.getSimpleName(), "projectsNames", j);
            }
        }
        if (tilesSelection == null) {
            tilesSelection = new SparseIntArray();
        }

        initialized = true;
    }

    /**
     * Clears every key in the cache prefs file but empties only the five maps listed below in
     * memory. Tabs, tiles selection and tile sizes keep their contents, and a later load from the
     * empty prefs leaves them as they are.
     */
    public void clearAll() {
        prefs.edit().clear().apply();
        BackupManager.dataChanged(packageName);

        initialized = false;
        projectNames.clear();
        gpsStreams.clear();
        gpsTriggers.clear();
        superGraphs.clear();
        mapStates.clear();
    }

    /**
     * Removing an id that is not present still rewrites the JSON and notifies backup.
     */
    public void removeGpsStream(int id) {
        if (!initialized) {
            loadFromPrefs();
        }
        gpsStreams.remove(id);
        prefs.edit().putString("gps_stream", gson.toJson(gpsStreams, gpsStreamType)).apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * Replaces any stream already stored under id, then saves the whole map.
     */
    public void putGpsStream(int id, GPSStream stream) {
        if (!initialized) {
            loadFromPrefs();
        }
        gpsStreams.put(id, stream);
        prefs.edit().putString("gps_stream", gson.toJson(gpsStreams, gpsStreamType)).apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * Returns the map object itself; changes made through it reach prefs only when a later put or
     * remove rewrites the JSON.
     */
    public SparseArray<GPSStream> getGpsStreams() {
        if (!initialized) {
            loadFromPrefs();
        }
        return gpsStreams;
    }

    public void removeGpsTrigger(int id) {
        if (!initialized) {
            loadFromPrefs();
        }
        gpsTriggers.remove(id);
        prefs.edit().putString("gps_trigger", gson.toJson(gpsTriggers, gpsTriggerType)).apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * Creates the list for id on first use. contains detects duplicates through GPSTrigger.equals,
     * and adding a duplicate writes nothing.
     */
    public void addGpsTrigger(int id, GPSTrigger trigger) {
        if (!initialized) {
            loadFromPrefs();
        }
        LinkedList<GPSTrigger> list = gpsTriggers.get(id);
        if (list == null) {
            list = new LinkedList<>();
            gpsTriggers.put(id, list);
        }
        if (!list.contains(trigger)) {
            list.add(trigger);
            prefs.edit().putString("gps_trigger", gson.toJson(gpsTriggers, gpsTriggerType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    public SparseArray<LinkedList<GPSTrigger>> getGpsTriggers() {
        if (!initialized) {
            loadFromPrefs();
        }
        return gpsTriggers;
    }

    /**
     * Compares the stored and new period with !=, so setting the same reference again writes
     * nothing. A null state for a key with no entry also matches the null from get, so nothing is
     * written.
     */
    public void setSuperGraph(int tileTemplateId, int dataStreamId, GraphPeriod state) {
        if (!initialized) {
            loadFromPrefs();
        }
        TileKey key = new TileKey(tileTemplateId, dataStreamId);
        GraphPeriod period = superGraphs.get(key);
        if (period != state) {
            superGraphs.put(key, state);
            prefs.edit().putString("supergraph", gson.toJson(superGraphs, superGraphType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    /**
     * Returns null when no period has been set for this template and stream pair.
     */
    public GraphPeriod getSuperGraph(int tileTemplateId, int dataStreamId) {
        if (!initialized) {
            loadFromPrefs();
        }
        TileKey key = new TileKey(tileTemplateId, dataStreamId);
        return superGraphs.get(key);
    }

    /**
     * Example: with tab 2 stored for dashboard 7, setTab(7, 2) writes nothing, while setTab(7, 3)
     * stores and saves 3. With no entry, get yields -1 and the write always happens.
     */
    public void setTab(int dashId, int index) {
        if (!initialized) {
            loadFromPrefs();
        }
        int prevIndex = tabs.get(dashId, -1);
        if (prevIndex == -1 || prevIndex != index) {
            tabs.put(dashId, index);
            prefs.edit().putString("tabs", gson.toJson(tabs, tabsType)).apply();
            BackupManager.dataChanged(packageName);
        }
    }

    public int getTab(int dashId) {
        if (!initialized) {
            loadFromPrefs();
        }
        return tabs.get(dashId, -1);
    }

    /**
     * Map states are never persisted; null means no state was set for the pair.
     */
    public MapState getMapState(int tileTemplateId, int dataStreamId) {
        if (!initialized) {
            loadFromPrefs();
        }
        TileKey key = new TileKey(tileTemplateId, dataStreamId);
        return mapStates.get(key);
    }

    public void setMapState(int tileTemplateId, int dataStreamId, MapState state) {
        if (!initialized) {
            loadFromPrefs();
        }
        TileKey key = new TileKey(tileTemplateId, dataStreamId);
        mapStates.put(key, state);
    }

    /**
     * Needs no prefs load because tile sizes live only in memory. A put into a full map evicts the
     * least recently used entry.
     */
    public void setTileSize(int tileTemplateId, int dataStreamId, int width, int height) {
        tileSizes.put(new TileKey(tileTemplateId, dataStreamId), new TileSize(width, height));
    }

    /**
     * Returns null for a pair that was never set or has been evicted.
     */
    @SuppressWarnings("NullableProblems")
    public TileSize getTileSize(int tileTemplateId, int dataStreamId) {
        Object size = tileSizes.get(new TileKey(tileTemplateId, dataStreamId));
        if (size == null) {
            return null;
        }
        return (TileSize) size;
    }

    /**
     * This class has no setter for project names, so values come only from what loadFromPrefs
     * read.
     */
    public String getProjectName(int dashId) {
        if (!initialized) {
            loadFromPrefs();
        }
        return projectNames.get(dashId);
    }

    /**
     * Saves to prefs but, unlike the other persisting setters, does not call
     * BackupManager.dataChanged.
     */
    public void setTilesSelection(int dashId, int position) {
        if (!initialized) {
            loadFromPrefs();
        }
        tilesSelection.put(dashId, position);
        prefs.edit().putString("tiles_selection", gson.toJson(tilesSelection, tabsType)).apply();
    }

    public void removeTilesSelection(int dashId) {
        if (!initialized) {
            loadFromPrefs();
        }
        tilesSelection.delete(dashId);
        prefs.edit().putString("tiles_selection", gson.toJson(tilesSelection, tabsType)).apply();
    }

    /**
     * Returns -1 when no selection is stored for the dashboard.
     */
    public int getTilesSelection(int dashId) {
        if (!initialized) {
            loadFromPrefs();
        }
        return tilesSelection.get(dashId, -1);
    }

    /**
     * Camera state of a map tile; mutable, and kept only in memory.
     */
    public static final class MapState {
        public float bearing;
        public LatLng location;
        public float zoom;
    }

    public static final class TileSize {
        public final int width;
        public final int height;

        TileSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Value key for a tile template and data stream pair. Both equals and hashCode use both ids,
     * so a freshly built key finds existing HashMap and LRUMap entries.
     */
    private static class TileKey {
        private final int tileTemplateId;
        private final int dataStreamId;

        TileKey(int tileTemplateId, int dataStreamId) {
            this.tileTemplateId = tileTemplateId;
            this.dataStreamId = dataStreamId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TileKey tileKey = (TileKey) o;

            return tileTemplateId == tileKey.tileTemplateId && dataStreamId == tileKey.dataStreamId;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash: ids (3, 5) give 31*3+5 = 98.
            int result = tileTemplateId;
            result = 31 * result + dataStreamId;
            return result;
        }
    }

}
