/*
 * Carries a questionnaire id and its answer list for submission. The values are gathered in the
 * nested Builder and copied into public fields by the private constructor.
 */
package com.vellalia.sdk.core.gameData.bean;

import java.util.List;

public class LeyoQuestionnaireParam {
    public int mQuestionnaireId;
    public List<LeyoQuestionnaireAnswerItem> mAnswers;

    public static class Builder {
        /**
         * Stays 0 if never set, and 0 is then sent as the questionnaire id.
         */
        private int questionnaireId = 0;//问卷id
        private List<LeyoQuestionnaireAnswerItem> answers;//问卷答案列表

        public Builder setQuestionnaireId(int questionnaireId) {
            this.questionnaireId = questionnaireId;
            return this;
        }
        public Builder setAnswers(List<LeyoQuestionnaireAnswerItem> answers) {
            this.answers = answers;
            return this;
        }

        /**
         * Each call creates a new object, but all such objects hold the same answer list reference
         * as this Builder.
         */
        public LeyoQuestionnaireParam build() {
            return new LeyoQuestionnaireParam(this);
        }
    }

    private LeyoQuestionnaireParam(Builder builder) {
        mQuestionnaireId = builder.questionnaireId;
        mAnswers = builder.answers;
    }
}
