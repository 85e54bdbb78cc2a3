/*
 * Holds one shared list of resource paths. readAssetsTxt clears it and refills it from the asset
 * file with trimmed, non-blank lines, and localFile maps a path under the app's files/game
 * directory.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 边玩边下的游戏资源列表（assets/img_values.txt，每行一个相对游戏地址的路径）
 */
public class ImgValues {
    public static final List<String> imgs = new ArrayList<>();

    public static void readAssetsTxt(Context context) {
        imgs.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("img_values.txt"), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!TextUtils.isEmpty(line.trim())) {
                    imgs.add(line.trim());
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read failure the list keeps whatever lines were added before it; a missing file
            // leaves it empty.
            e.printStackTrace();
        }
    }

    /**
     * 资源下载后的本地文件
     */
    public static File localFile(Context context, String path) {
        return new File(context.getFilesDir(), "game/" + path);
    }
}
