/*
 * Carries one flag that is false until setNewVersion(true) is called.
 */
package org.brisarex.widget.upgrade.http;

/**
 * 通过 EventBus 发出的事件：是否有新版本
 */
public class VersionUpdate {
    private boolean newVersion;

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }
}
