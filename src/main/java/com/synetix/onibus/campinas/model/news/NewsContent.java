package com.synetix.onibus.campinas.model.news;

import java.util.List;
import java.util.Map;

/**
 * Abstraction to hold the minimum content needed to store data and return it back when needed.
 */

public class NewsContent {

    private Map<String, String> config;

    private List<NewsItem> items;

    private long timeStamp = 0;

    /**
     * Package-private, so code outside this package cannot call it directly. timeStamp stays 0
     * until set.
     */
    NewsContent() {}

    public Map<String, String> getConfig() {
        return config;
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
