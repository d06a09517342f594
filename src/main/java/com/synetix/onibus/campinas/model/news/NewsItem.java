/*
 * One news entry read by Gson: the SerializedName annotations bind the compact JSON keys t, s, i,
 * ts and l to the title, source, image URL, timestamp and link fields.
 */
package com.synetix.onibus.campinas.model.news;

import com.google.gson.annotations.SerializedName;

public class NewsItem {

    @SerializedName("t")
    public String title;
    @SerializedName("s")
    public String source;
    @SerializedName("i")
    public String imageUrl;
    @SerializedName("ts")
    public long timeStamp;
    @SerializedName("l")
    public String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }
}
