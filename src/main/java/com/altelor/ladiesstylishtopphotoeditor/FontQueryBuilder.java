package com.altelor.ladiesstylishtopphotoeditor;

/**
 * Builds the query that asks the font provider for a family, e.g. "name=Dancing Script".
 */
public class FontQueryBuilder {
    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        // The family name goes in as given, with its spaces and case unchanged.
        return "name=" + familyName;
    }
}
