/*
 * Keeps one process-wide registry of board models and their names; load fills it from assets, and
 * it is then used to resolve which board a widget or device belongs to. load replaces the whole
 * list and rebuilds the name list, so find matches nothing until it has run. The reload methods
 * make sure the models needed by given projects or devices have their pins read, and they do
 * nothing while the registry is empty. Widget lookups go through device tiles templates, or
 * through a widget's target id, to a device and finally to that device's board model.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.List;

public final class HardwareModelsManager {

    private static HardwareModelsManager INSTANCE = new HardwareModelsManager();

    /**
     * Replaced wholesale by load; the same list instance is handed out by both getModels and load.
     */
    private List<HardwareModel> models = new ArrayList<>();
    /**
     * Kept in step with models by load and used for exact-name checks in hasModel.
     */
    private ArrayList<String> boardNames = new ArrayList<>();

    private HardwareModelsManager() {
    }

    public static HardwareModelsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Case-insensitive, and the first match wins. Gives null when nothing matches or nothing is
     * loaded.
     */
    public HardwareModel find(String boardType) {
        for (HardwareModel HardwareModel : models) {
            if (HardwareModel.getName().equalsIgnoreCase(boardType)) {
                return HardwareModel;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match that falls back to the first loaded model. For this to work,
     * boardType must be non-null and at least one model must be loaded.
     */
    public HardwareModel pickFirst(String boardType) {
        for (HardwareModel HardwareModel : models) {
            if (boardType.equals(HardwareModel.getName())) {
                return HardwareModel;
            }
        }
        return models.get(0);
    }

    /**
     * The Generic board is reloaded straight away, so its pins are filled in if still missing
     * before any project asks for them.
     */
    public List<HardwareModel> load(BaseApplication application) {
        AssetManager assetManager = application.getAssets();
        List<HardwareModel> loadedModels = BoardsLoader.loadModels(assetManager);

        models = loadedModels;
        boardNames.clear();
        for (HardwareModel model : models) {
            boardNames.add(model.getName());
        }

        HardwareModel hardwareModel = find(HardwareModel.BOARD_GENERIC);
        if (hardwareModel != null) {
            BoardsLoader.reload(assetManager, hardwareModel);
        }

        return loadedModels;
    }

    /**
     * A project with no devices, or with a device tiles widget, also needs the Generic board.
     * After that, each device's own board is reloaded, and boards not in the registry are skipped.
     * Models that already hold pins are not re-read.
     */
    public void reload(BaseApplication application, Project... projects) {
        if (models.isEmpty()) {
            return;
        }

        AssetManager assetManager = application.getAssets();
        for (Project project : projects) {
            ArrayList<Device> devices = project.getDevices();
            if (devices.isEmpty() || project.containsWidgetType(WidgetType.DEVICE_TILES)) {
                HardwareModel hardwareModel = find(HardwareModel.BOARD_GENERIC);
                if (hardwareModel != null) {
                    BoardsLoader.reload(assetManager, hardwareModel);
                }
            }
            for (Device device : devices) {
                HardwareModel hardwareModel = find(device.getBoardType());
                if (hardwareModel != null) {
                    BoardsLoader.reload(assetManager, hardwareModel);
                }
            }
        }
    }

    /**
     * Unlike the project variants, this reloads the Generic board on every call, followed by the
     * board of each listed device.
     */
    public void reload(BaseApplication application, Device... devices) {
        if (models.isEmpty()) {
            return;
        }

        AssetManager assetManager = application.getAssets();

        HardwareModel hardwareModel = find(HardwareModel.BOARD_GENERIC);
        if (hardwareModel != null) {
            BoardsLoader.reload(assetManager, hardwareModel);
        }

        for (Device device : devices) {
            hardwareModel = find(device.getBoardType());
            if (hardwareModel != null) {
                BoardsLoader.reload(assetManager, hardwareModel);
            }
        }
    }

    /**
     * Same steps as the device-array reload, but taking a list.
     */
    public void reloadDevices(BaseApplication application, List<Device> devices) {
        if (models.isEmpty()) {
            return;
        }

        AssetManager assetManager = application.getAssets();

        HardwareModel hardwareModel = find(HardwareModel.BOARD_GENERIC);
        if (hardwareModel != null) {
            BoardsLoader.reload(assetManager, hardwareModel);
        }

        for (Device device : devices) {
            hardwareModel = find(device.getBoardType());
            if (hardwareModel != null) {
                BoardsLoader.reload(assetManager, hardwareModel);
            }
        }
    }

    /**
     * Same steps as the project-array reload, but taking a list.
     */
    public void reload(BaseApplication application, List<Project> projects) {
        if (models.isEmpty()) {
            return;
        }

        AssetManager assetManager = application.getAssets();
        for (Project project : projects) {
            ArrayList<Device> devices = project.getDevices();
            if (devices.isEmpty() || project.containsWidgetType(WidgetType.DEVICE_TILES)) {
                HardwareModel hardwareModel = find(HardwareModel.BOARD_GENERIC);
                if (hardwareModel != null) {
                    BoardsLoader.reload(assetManager, hardwareModel);
                }
            }
            for (Device device : devices) {
                HardwareModel hardwareModel = find(device.getBoardType());
                if (hardwareModel != null) {
                    BoardsLoader.reload(assetManager, hardwareModel);
                }
            }
        }
    }

    public List<HardwareModel> getModels() {
        return models;
    }

    public boolean hasNoModels() {
        return models == null || models.isEmpty();
    }

    /**
     * Exact, case-sensitive lookup, so "esp8266" is false here even though find would match a
     * model named "ESP8266".
     */
    public boolean hasModel(String boardType) {
        return boardNames.contains(boardType);
    }

    /**
     * A negative pin index or a missing pin type is rejected with null before any model lookup.
     */
    public Pin getPinByWidget(Project project, OnePinWidget widget) {
        if (widget.getPinIndex() < 0 || widget.getPinType() == null) {
            return null;
        }
        HardwareModel hardwareModel = getModelByWidget(project, widget);
        if (hardwareModel != null) {
            return hardwareModel.getPin(widget);
        }
        return null;
    }

    /**
     * A widget inside a device tiles template takes the board of the template that holds it. If no
     * template holds it, or it is not a child, the target id decides. Widgets of neither target
     * kind give null.
     */
    public HardwareModel getModelByWidget(Project project, Widget widget) {
        if (project.isChildWidget(widget)) {
            DeviceTiles deviceTilesWidget = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (deviceTilesWidget != null) {
                for (TileTemplate template : deviceTilesWidget.getTemplates()) {
                    WidgetList widgets = template.getWidgets();
                    if (widgets.contains(widget)) {
                        return HardwareModelsManager.getInstance().find(template.getBoardType());
                    }
                }
            }
        }

        if (widget instanceof TargetWidget) {
            return getModelByTargetId(project, ((TargetWidget) widget).getTargetId());
        } else if (widget instanceof MultiTargetWidget) {
            return getModelByTargetId(project, ((MultiTargetWidget) widget).getTargetId());
        }
        return null;
    }

    /**
     * For example, 200001 reads that selector's value, say "42", and returns device 42's board; an
     * unparseable value becomes 0. 100005 finds the tag with that id and uses only its first
     * device. 57 is taken as a device id itself. Any miss along the way gives null.
     */
    public HardwareModel getModelByTargetId(Project project, int targetId) {
        // target ids from 200000 on point to a device selector widget, from 100000 on to a tag
        if (targetId >= 200000) {
            Widget selectorWidget = project.getWidget(targetId);
            if (selectorWidget instanceof DeviceSelector) {
                DeviceSelector deviceSelector = (DeviceSelector) selectorWidget;
                int deviceId = NumberParser.parseInt(deviceSelector.getValue(), 0);

                List<Device> devices = project.getDevices();
                for (Device device : devices) {
                    if (device.getId() == deviceId) {
                        return HardwareModelsManager.getInstance().find(device.getBoardType());
                    }
                }
            }
        } else if (targetId >= 100000) {
            Tag tagById = null;
            for (Tag tt : project.getTags()) {
                if (tt.getId() == targetId) {
                    tagById = tt;
                    break;
                }
            }

            if (tagById != null) {
                int[] deviceIds = tagById.getDeviceIds();
                if (deviceIds.length > 0) {
                    int deviceId = deviceIds[0];

                    List<Device> devices = project.getDevices();
                    for (Device device : devices) {
                        if (device.getId() == deviceId) {
                            return HardwareModelsManager.getInstance().find(device.getBoardType());
                        }
                    }
                }
            }
        } else {
            List<Device> devices = project.getDevices();
            for (Device device : devices) {
                if (device.getId() == targetId) {
                    return HardwareModelsManager.getInstance().find(device.getBoardType());
                }
            }
        }

        return null;
    }

}
