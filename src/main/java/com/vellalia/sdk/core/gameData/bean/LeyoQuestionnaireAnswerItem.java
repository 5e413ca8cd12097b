/*
 * Holds one answer to one question: the question id, the chosen option ids and any free text.
 * Submission turns it into one JSON entry.
 */
package com.vellalia.sdk.core.gameData.bean;

import java.util.List;

public class LeyoQuestionnaireAnswerItem {
    public int questionId;
    /**
     * May be null; submission then sends an empty answers_id array.
     */
    public List<Integer> answersId;
    public List<String> content;

    public LeyoQuestionnaireAnswerItem(){

    }

    public LeyoQuestionnaireAnswerItem(int questionId, List<Integer> answersId, List<String> content) {
        this.questionId = questionId;
        this.answersId = answersId;
        this.content = content;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setAnswersId(List<Integer> answersId) {
        this.answersId = answersId;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
