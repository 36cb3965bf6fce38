/*
 * Builds the list of board models from JSON assets: every file ending in json under the boards
 * folder, then one fixed file from its debug subfolder, each parsed with an identity-configured
 * parser. A board that fails to parse is logged and skipped. Each kept model records its asset
 * path, so reload can later re-read it with a plain parser when its pins are missing.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BoardsLoader {

    private static final String PATH_BOARDS_RELEASE = "boards";
    private static final String PATH_BOARDS_DEBUG = PATH_BOARDS_RELEASE + "/debug";

    private final static String FILENAME_LBB = "LightBlue-Bean.json";

    private final static String BOARD_FILE_EXTENSION = "json";

    private BoardsLoader() {
    }

    static List<HardwareModel> loadModels(AssetManager assetManager) {
        List<HardwareModel> models = new ArrayList<>();

        String[] files;
        try {
            files = assetManager.list(PATH_BOARDS_RELEASE);
        } catch (IOException e) {
            AppLogger.error("Boards", "Error listing boards assets", e);
            // A listing failure yields an empty list rather than an exception.
            return models;
        }

        HardwareModelParser parser = new HardwareModelParser(assetManager, true);

        for (String file : files) {
            if (file.endsWith(BOARD_FILE_EXTENSION)) {
                loadBoard(models, parser, PATH_BOARDS_RELEASE, file);
            }
        }

        // Loaded after the release boards on every call; if this asset is absent, the failure is
        // logged and nothing is added.
        loadBoard(models, parser, PATH_BOARDS_DEBUG, FILENAME_LBB);

        return models;
    }

    private static void loadBoard(List<HardwareModel> list, HardwareModelParser parser, String path, String filename) {
        String filePath = path + "/" + filename;

        HardwareModel hardwareModel = null;
        try {
            hardwareModel = parser.parse(filePath);
        } catch (Exception e) {
            AppLogger.error("Error reading boards info. File '" + filePath + "'");
        }
        if (hardwareModel != null) {
            hardwareModel.setFileName(filePath);
            list.add(hardwareModel);
        }
    }

    public static HardwareModel reload(AssetManager assetManager, HardwareModel hardwareModel) {
        String filePath = hardwareModel.getFileName();
        // Re-reads only models that have a path and no pins yet. The same instance is filled in
        // and returned, and on error it comes back unchanged.
        if (!TextUtils.isEmpty(filePath) && hardwareModel.getPins() == null) {
            HardwareModelParser parser = new HardwareModelParser(assetManager, false);
            try {
                return parser.parse(filePath, hardwareModel);
            } catch (Exception e) {
                AppLogger.error("Error reading boards info. File '" + filePath + "'");
            }
        }
        return hardwareModel;
    }

}
