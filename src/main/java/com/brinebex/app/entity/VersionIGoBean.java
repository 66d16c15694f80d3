/*
 * Holds the client version reply, read from the top level: the version code and name, the update
 * notes, the download URL and whether the update is forced.
 */
package com.brinebex.app.entity;

/**
 * GET client_version 的回答 (顶层, 没有 data): version_code, version, content, url, force_update.
 */
public class VersionIGoBean {
    /**
     * The code is text, so it must be parsed to a number before comparing it with the installed
     * version.
     */
    private String version_code;
    private String version;
    private String content;
    private String url;
    /**
     * Defaults to false when the key is missing, so an absent flag reads as an optional update.
     */
    private boolean force_update;

    public String getVersion_code() {
        return version_code;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce_update() {
        return force_update;
    }
}
