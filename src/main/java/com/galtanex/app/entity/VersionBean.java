/*
 * Parses the version-check answer: the BaseBean envelope plus a version_info block with the newest
 * version id, its change text, the forced flag and the APK path. All four are strings, so any
 * check on them is a string comparison.
 */
package com.galtanex.app.entity;

/**
 * 版本更新
 *  的实体类
 */
public class VersionBean extends BaseBean {

    /**
     * Null when the answer lacks the block, so callers must check before reading it.
     */
    private VersionInfoBean version_info;

    public VersionInfoBean getVersion_info() {
        return version_info;
    }

    public static class VersionInfoBean {

        /**
         * Compared with the installed versionName.
         */
        private String version_id;
        /**
         * Text describing the changes, shown as sent.
         */
        private String update_content;
        /**
         * "1" means a forced update.
         */
        private String is_update;
        /**
         * The APK to download.
         */
        private String download_path;

        public String getDownload_path() {
            return download_path;
        }

        public String getIs_update() {
            return is_update;
        }

        public String getUpdate_content() {
            return update_content;
        }

        public String getVersion_id() {
            return version_id;
        }
    }
}
