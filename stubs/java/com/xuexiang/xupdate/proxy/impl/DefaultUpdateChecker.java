/*
 * Stand-in for XUpdate (com.xuexiang.xupdate): does the check. The update URL is fetched off the main thread,
 * its answer parsed on the main thread; an update is prompted for (not dismissable when forced) or, in auto
 * mode, downloaded at once; the downloaded APK goes to the system installer. See XUpdate.
 */
package com.xuexiang.xupdate.proxy.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Checks for an update: the builder's update URL is fetched on a new thread, then the main thread
 * decodes the body as UTF-8 and parses it with the builder's parser, and an available update is
 * either downloaded at once in auto mode or offered in a dialog that cannot be cancelled and has
 * no later button when the update is forced. A download is written to the app's external files
 * folder and then opened with the system installer, and fetch or parse errors go to
 * XUpdate.onUpdateError on the main thread.
 */
public class DefaultUpdateChecker {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void checkVersion(final XUpdate.Builder builder) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        fetchInBackground(builder.updateUrl, out, new Runnable() {
            @Override
            public void run() {
                onResponse(builder, new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        });
    }

    private void onResponse(final XUpdate.Builder builder, String json) {
        final UpdateEntity entity;
        try {
            entity = builder.updateParser.parseJson(json);
        } catch (Exception e) {
            XUpdate.onUpdateError(e);
            return;
        }
        if (entity == null) {
            XUpdate.onUpdateError(new IllegalStateException("no update entity"));
        } else if (entity.isHasUpdate()) {
            if (builder.isAutoMode) {
                download(builder.context, entity.getDownloadUrl());
            } else {
                showPrompt(builder, entity);
            }
        }
    }

    private void showPrompt(final XUpdate.Builder builder, final UpdateEntity entity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setMessage("发现新版本 " + entity.getVersionName() + "\n\n" + entity.getUpdateContent())
                .setCancelable(!entity.isForce())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        download(builder.context, entity.getDownloadUrl());
                    }
                });
        if (builder.topResId != 0) {
            ImageView top = new ImageView(builder.context);
            top.setImageResource(builder.topResId);
            top.setAdjustViewBounds(true);
            dialog.setCustomTitle(top);
        }
        if (!entity.isForce()) {
            dialog.setNegativeButton("以后再说", null);
        }
        Button update = dialog.show().getButton(DialogInterface.BUTTON_POSITIVE);
        if (builder.themeColor != 0) {
            update.setTextColor(builder.themeColor);
        }
    }

    /**
     * 下载到应用的文件目录，完成后打开安装
     */
    private void download(final Context context, final String url) {
        final File apk = new File(context.getExternalFilesDir(null), "update_" + Uri.parse(url).getLastPathSegment());
        OutputStream out;
        try {
            out = new FileOutputStream(apk);
        } catch (IOException e) {
            fail(e);
            return;
        }
        fetchInBackground(url, out, new Runnable() {
            @Override
            public void run() {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        });
    }

    /**
     * 后台线程把url下载到out（完成后关闭），成功后在主线程执行then，失败交给失败监听
     */
    private void fetchInBackground(final String url, final OutputStream out, final Runnable then) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        fetch(url, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    fail(e);
                    return;
                }
                mainHandler.post(then);
            }
        }).start();
    }

    private void fail(final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XUpdate.onUpdateError(error);
            }
        });
    }

    private static void fetch(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }
}
