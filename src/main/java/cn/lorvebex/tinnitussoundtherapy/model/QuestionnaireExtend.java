/*
 * Pairs one DiagnosisTreatmen record with a list of Questionnaire items as a single Serializable
 * value built from JSON. toBean returns null for null or empty text. Otherwise it delegates to
 * GsonTool with a TypeToken for this class, so the nested record and list are parsed in the same
 * pass.
 */
package cn.lorvebex.tinnitussoundtherapy.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class QuestionnaireExtend implements Serializable {

    private DiagnosisTreatmen model;
    private List<Questionnaire> questions;

    public DiagnosisTreatmen getModel() {
        return model;
    }

    public void setModel(DiagnosisTreatmen model) {
        this.model = model;
    }

    public List<Questionnaire> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Questionnaire> questions) {
        this.questions = questions;
    }

    public static QuestionnaireExtend toBean(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        return GsonTool.fromJson(json, new TypeToken<QuestionnaireExtend>() {
        }.getType());
    }
}
