package com.altelor.ladiesstylishtopphotoeditor.util;

/**
 * The network's id of one ad unit of the publisher's configuration.
 */
public class AdUnitInfo {
    private final String id;

    public AdUnitInfo(String id) {
        // A null id is stored as "", so getId never returns null.
        this.id = id == null ? "" : id;
    }

    public String getId() {
        return id;
    }
}
