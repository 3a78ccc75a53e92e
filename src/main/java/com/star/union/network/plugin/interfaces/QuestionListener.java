/*
 * Receives a questionnaire's id once its page reports it filled in.
 */
package com.star.union.network.plugin.interfaces;

public interface QuestionListener {
    void onQue(String question_id);
}
