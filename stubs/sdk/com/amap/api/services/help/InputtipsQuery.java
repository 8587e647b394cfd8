// Stand-in for AMap's InputtipsQuery (com.amap.api.services.help): the words to find places for.
// Android's Geocoder searches everywhere, so the city and the city limit change nothing.
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }

    public void setCityLimit(boolean cityLimit) {
    }

    public String getKeyword() {
        return keyword;
    }
}
