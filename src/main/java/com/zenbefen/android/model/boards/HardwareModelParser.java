/*
 * Reads a board JSON asset as UTF-8 into a Board, using either the identity Gson or the plain Gson
 * from GsonFactory. The Board is then wrapped in a new HardwareModel or poured into an existing
 * one. The stream is closed in a finally block whether parsing succeeds or throws, and IO and
 * parse errors pass to the caller.
 */
package com.zenbefen.android.model.boards;

import android.content.res.AssetManager;

import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.util.IoUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class HardwareModelParser {

    private final Gson gson;
    private final AssetManager assetManager;

    HardwareModelParser(AssetManager assetManager, boolean defaultGson) {
        this.assetManager = assetManager;
        this.gson = defaultGson ? GsonFactory.createIdentityGson() : GsonFactory.createPlainGson();
    }

    public HardwareModel parse(String filePath) throws IOException {
        Board board;

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePath);
            board = gson.fromJson(new InputStreamReader(inputStream, "UTF-8"), Board.class);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return new HardwareModel(board);
    }

    /**
     * Refills the given instance in place and returns it. A null Board, as Gson gives for an empty
     * document, leaves the instance untouched.
     */
    public HardwareModel parse(String filePath, HardwareModel emptyHardwareModel) throws IOException {
        Board board;

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePath);
            board = gson.fromJson(new InputStreamReader(inputStream, "UTF-8"), Board.class);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        if (board != null) {
            emptyHardwareModel.setBoard(board);
        }

        return emptyHardwareModel;
    }

}
