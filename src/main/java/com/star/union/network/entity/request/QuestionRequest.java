/*
 * Asks for a questionnaire by its id.
 */
package com.star.union.network.entity.request;

public class QuestionRequest extends BaseRequest {
    public long account_id;
    public String questionnaire_id;

    public static QuestionRequest create(String questionnaireId) {
        QuestionRequest req = new QuestionRequest();
        // The current account's id, or 0 when no one is logged in.
        req.account_id = currentAccountId();
        req.questionnaire_id = questionnaireId;
        return req;
    }
}
