/*
 * Multiple-choice task read from an XML element: after the base Task fields it takes an answer
 * attribute and builds WrongAnswer and RightAnswer objects from the answer children of the
 * wrongAnswers and rightAnswers elements. Each built answer points back to this task, and the
 * getters return the lists themselves, which the panel reads to assemble its choices.
 */
package de.bramezo.janatschool.multiplechoice;

import de.bramezo.janatschool.Task;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class MultipleChoiceTask extends Task
{
    private String answer;
    private List<WrongAnswer> wrongAnswers = new ArrayList<WrongAnswer>();
    private List<RightAnswer> rightAnswers = new ArrayList<RightAnswer>();

    @Override
    public void parse(Element element)
    {
        // Base fields are read first; the answer elements are then appended, so each parse call
        // adds to any entries already in the lists.
        super.parse(element);
        answer = element.attributeValue("answer");
        Element wrongAnswersElement = element.element("wrongAnswers");
        List list;
        int i;
        Element el;
        // A missing wrongAnswers element leaves the list empty, which makes the panel borrow
        // distractors from other tasks.
        if (wrongAnswersElement != null) {
            list = wrongAnswersElement.elements("answer");
            for (i = 0; i < list.size(); i++) {
                el = (Element) list.get(i);
                WrongAnswer wa = new WrongAnswer();
                wa.setAnswer(el.attributeValue("answer"));
                wa.setImageName(el.attributeValue("answerimage"));
                wa.setTask(this);
                wrongAnswers.add(wa);
            }
        }
        Element rightAnswersElement = element.element("rightAnswers");
        if (rightAnswersElement != null) {
            list = rightAnswersElement.elements("answer");
            for (i = 0; i < list.size(); i++) {
                el = (Element) list.get(i);
                RightAnswer ra = new RightAnswer();
                ra.setAnswer(el.attributeValue("answer"));
                ra.setImageName(el.attributeValue("answerimage"));
                ra.setTask(this);
                rightAnswers.add(ra);
            }
        }
    }

    public String getAnswer()
    {
        return answer;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public List<WrongAnswer> getWrongAnswers()
    {
        return wrongAnswers;
    }

    public List<RightAnswer> getRightAnswers()
    {
        return rightAnswers;
    }

}
