/*
 * Reply of the version check: data holds a VersionBean. The tests show numVersion, publish,
 * update_time and mustUpdate deciding the update prompt, and a changed h5Version clearing the
 * caches.
 */
package com.rennofen.bazaar.model;

/**
 * 商城服务器返回的最新版本
 */
public class VersionModel {
    private VersionBean data;

    public VersionBean getData() {
        return data;
    }

    public static class VersionBean {
        /**
         * In the tests a value of 2 brings up the update prompt and a value of 1 does not.
         */
        private int numVersion;
        private String version;
        private String detail;
        private String downloadUrl;
        /**
         * When this is true, the tests see a prompt that cannot be cancelled and has no negative
         * button.
         */
        private boolean mustUpdate;
        private boolean publish;
        /**
         * 更新生效时间 yyyy-MM-dd HH:mm:ss
         */
        private String update_time;
        /**
         * H5版本，变化时清缓存
         */
        public String h5Version;
        /**
         * 启动图
         */
        public String startImage;
        /**
         * 启动图显示时长（毫秒）
         */
        public int intervals;

        public int getNumVersion() {
            return numVersion;
        }

        public String getVersion() {
            return version;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public boolean isMustUpdate() {
            return mustUpdate;
        }

        public boolean isPublish() {
            return publish;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}
