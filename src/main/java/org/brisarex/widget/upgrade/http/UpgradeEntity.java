/*
 * Plain holder for one version-check answer; no setter checks or converts its input, so fields
 * never set stay null or 0.
 */
package org.brisarex.widget.upgrade.http;

/**
 * 版本更新信息，由检查版本接口返回的 JSON 填充
 */
public class UpgradeEntity {
    /** 版本名称 */
    private String versionName;
    /** 版本号 */
    private int versionCode;
    /** 安装包文件名 */
    private String apkFile;
    /** 版本说明（HTML） */
    private String versionDes;
    /** 更新级别：1-强制更新 */
    private int versionLevel;
    /** 版本标记 */
    private String versionTag;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkFile() {
        return apkFile;
    }

    public void setApkFile(String apkFile) {
        this.apkFile = apkFile;
    }

    public String getVersionDes() {
        return versionDes;
    }

    public void setVersionDes(String versionDes) {
        this.versionDes = versionDes;
    }

    /**
     * Stays 0 when the answer carries no level, so a missing level never counts as forced.
     */
    public int getVersionLevel() {
        return versionLevel;
    }

    public void setVersionLevel(int versionLevel) {
        this.versionLevel = versionLevel;
    }

    public void setVersionTag(String versionTag) {
        this.versionTag = versionTag;
    }
}
