/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), the version-update library, which no registry here serves.
 * A small working replacement with just what the app calls: a builder that fetches the update URL, hands the
 * answer to the app's parser and, when the parser finds an update, prompts (or, in auto mode, goes straight on)
 * to download the APK and start the installer. Failures go to one listener the app sets.
 */
package com.xuexiang.xupdate;

import android.content.Context;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;

public class XUpdate {
    private static OnUpdateFailureListener sOnUpdateFailureListener;

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static void setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        sOnUpdateFailureListener = listener;
    }

    /**
     * 检查、下载失败：无网络、服务器出错、解析失败或没有结果
     */
    public static void onUpdateError(Throwable error) {
        if (sOnUpdateFailureListener != null) {
            sOnUpdateFailureListener.onFailure(error);
        }
    }

    public static class Builder {
        public final Context context;
        public String updateUrl;
        public int themeColor;
        public int topResId;
        public boolean isAutoMode;
        public IUpdateParser updateParser;
        private DefaultUpdateChecker updateChecker = new DefaultUpdateChecker();

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder topResId(int topResId) {
            this.topResId = topResId;
            return this;
        }

        public Builder updateChecker(DefaultUpdateChecker updateChecker) {
            this.updateChecker = updateChecker;
            return this;
        }

        public Builder updateParser(IUpdateParser updateParser) {
            this.updateParser = updateParser;
            return this;
        }

        /**
         * 这里的下载总在后台线程进行，无需另开
         */
        public Builder supportBackgroundUpdate(boolean supportBackgroundUpdate) {
            return this;
        }

        /**
         * 自动模式：有更新时不提示，直接下载安装
         */
        public Builder isAutoMode(boolean isAutoMode) {
            this.isAutoMode = isAutoMode;
            return this;
        }

        public void update() {
            updateChecker.checkVersion(this);
        }
    }
}
