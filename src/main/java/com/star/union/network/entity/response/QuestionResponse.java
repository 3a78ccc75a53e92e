/*
 * A questionnaire's uuid, title and link; StarUnionSDK serializes these fields to JSON for its
 * callback.
 */
package com.star.union.network.entity.response;

public class QuestionResponse {
    private String uuid;
    private String title;
    private String link;

    public String getLink() {
        return link;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }
}
