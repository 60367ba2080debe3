/*
 * Gson model of one news item's full details: publish date, id, title, body, image id,
 * description, keywords and redirect URL. The JSON key "h1" is read into heading.
 */
package com.mirotra.customer.core.news.network.model;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NewsDetails implements Labeled {
    @SerializedName(value = "publishDate")
    public Date publishDate;

    @SerializedName(value = "newsId")
    public String newsId;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "body")
    public String body;

    @SerializedName(value = "imageId")
    public String imageId;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "h1")
    public String heading;

    @SerializedName(value = "keywords")
    public String keywords;

    @SerializedName(value = "redirectUrl")
    public String redirectUrl;

    /**
     * The Labeled text is the news id, not the title.
     */
    @Override
    public String getText() {
        return newsId;
    }
}
