/*
 * Downloads the resource names listed in ImgValues from the game URL's directory on a background
 * thread, one at a time, writing each to its local path. The first failure ends the run, and the
 * DOWN_RESOURCES preference is set only when every file succeeded.
 */
package com.ralvenor.huanling.http;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.tzlibrary.utils.ImgValues;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownImg {
    /**
     * 边玩边下：子线程中按 ImgValues 列表从游戏地址下载资源，全部成功后记录 DOWN_RESOURCES
     */
    public static void downloadFile(final Context context) {
        final String base = Constants.WEB_GAME_URL.substring(0, Constants.WEB_GAME_URL.lastIndexOf('/') + 1);
        // A snapshot, so the loop is unaffected by later changes to ImgValues.imgs.
        final List<String> imgs = new ArrayList<>(ImgValues.imgs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String img : imgs) {
                    try {
                        download(base + img, ImgValues.localFile(context, img));
                    } catch (Exception e) {
                        Logger.e(e, "边玩边下失败：" + img);
                        // Stops at the first failure, leaving later files untried and the flag
                        // unset.
                        return;
                    }
                }
                Preferences.getPrefer().putBoolean("DOWN_RESOURCES", true);
            }
        }).start();
    }

    private static void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        file.getParentFile().mkdirs();
        // Data goes to a .part file and is renamed only after the copy returns, so a partly
        // written download stays under the .part name.
        File part = new File(file.getPath() + ".part");
        HttpRequestFactory.copy(connection.getInputStream(), new FileOutputStream(part));
        if (!part.renameTo(file)) {
            throw new Exception("rename " + part);
        }
    }
}
