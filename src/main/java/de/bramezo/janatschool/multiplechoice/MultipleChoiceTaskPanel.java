/*
 * Shows a multiple-choice question with one button per choice, reporting the task finished when
 * the correct choice is pressed and failed otherwise. Building the views first builds the choice
 * list: rightAnswer is drawn at random, distractors are gathered, and the list is sized from the
 * user's difficulty and shuffled. Each choice is an Object[3] of text, loaded image and image
 * name, and two choices count as the same when their texts or their image names are equal.
 */
package de.bramezo.janatschool.multiplechoice;

import de.bramezo.awt.Font;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Image;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;
import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.janatschool.AbstractTaskPanel;
import de.bramezo.janatschool.Task;
import de.bramezo.janatschool.Utilities;
import de.bramezo.log.Log;
import de.bramezo.swing.ImageIcon;
import de.bramezo.swing.JButton;
import de.bramezo.swing.JLabel;
import de.bramezo.swing.SwingUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleChoiceTaskPanel extends AbstractTaskPanel implements ActionListener
{
    private static final Log LOG = Log.getLogger(MultipleChoiceTaskPanel.class);
    /**
     * Choice triple that counts as correct, set on the first addAnswers call.
     */
    private Object[] rightAnswer;
    /**
     * Button texts in button order, spoken by readText.
     */
    private List<String> answers = new ArrayList<String>();

    public MultipleChoiceTaskPanel(Task task)
    {
        super(task);
        createViews();

    }

    /**
     * Appends the task's own answer and its wrong answers, skipping choices that contains reports
     * as present. On the first call only, while rightAnswer is null, the right answers are added
     * as well, the list is shuffled, its first entry becomes rightAnswer and the list is cleared,
     * so no other right answer stays among the distractors. Later calls add a borrowed task's own
     * answer as a distractor.
     */
    private void addAnswers(List answers, MultipleChoiceTask task) throws IOException
    {
        boolean firstCall = false;
        if (rightAnswer == null) {
            firstCall = true;
        }
        Object[] obj = new Object[3];
        String text = task.getAnswer();
        String iname = task.getAnswerImageName();
        Image image = null;
        if (iname != null) {
            image = task.getAnswerImage();
        }
        obj[0] = text;
        obj[1] = image;
        obj[2] = iname;
        if (!contains(answers, obj)) {
            answers.add(obj);
        }
        int i;
        if (firstCall) {
            for (i = 0; i < task.getRightAnswers().size(); i++) {
                RightAnswer ra = task.getRightAnswers().get(i);
                obj = new Object[3];
                text = ra.getAnswer();
                image = ra.getImage();
                obj[0] = text;
                obj[1] = image;
                obj[2] = ra.getImageName();
                if (!contains(answers, obj)) {
                    answers.add(obj);
                }
            }
            Collections.shuffle(answers);
            rightAnswer = (Object[]) answers.get(0);
            answers.clear();
        }
        for (i = 0; i < task.getWrongAnswers().size(); i++) {
            WrongAnswer wa = task.getWrongAnswers().get(i);
            obj = new Object[3];
            text = wa.getAnswer();
            image = wa.getImage();
            obj[0] = text;
            obj[1] = image;
            obj[2] = wa.getImageName();
            if (!contains(answers, obj)) {
                answers.add(obj);
            }
        }
    }

    @Override
    public void readText()
    {
        super.readText();
        // Each non-null button text is spoken in button order after the base text.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i) != null) {
                Utilities.speak(answers.get(i));
            }
        }
    }

    /**
     * Checks rightAnswer first, then the list; a match needs an equal non-null text or an equal
     * non-null image name, so a distractor reading "cat" is rejected when the correct choice also
     * reads "cat", whatever its image.
     */
    private boolean contains(List answers, Object[] answer)
    {
        boolean contains = false;
        if (rightAnswer != null
            && (  ( rightAnswer[0] != null && rightAnswer[0].equals(answer[0]) )
                || ( rightAnswer[2] != null && rightAnswer[2].equals(answer[2]) )
                )
            ) {
            contains = true;
        }
        else {
            Object[] obj;
            for (int i = answers.size() - 1; i >= 0; i--) {
                obj = (Object[]) answers.get(i);
                if ( ( obj[0] != null && obj[0].equals(answer[0]) )
                || ( obj[2] != null && obj[2].equals(answer[2]) )){
                    contains = true;
                }
            }
        }
        return contains;
    }

    private void createViews()
    {

        try {
            // The list is shuffled, so the column count follows whether a random choice has an
            // image; rightAnswer keeps the list non-empty.
            List sol = getSolutionList();
            Object[] obj = (Object[]) sol.get(0);
            int colCount = 1;
            if (obj[1] != null) {
                colCount = 2;
            }
            PartitionedPanel ppanel = new PartitionedPanel(colCount);
            ppanel.setIndentSize(0);
            setLayout(new GridLayout(1, 1));
            add(ppanel);
            JLabel question = new JLabel();
            Font font = question.getFont();
            font = font.deriveFont(font.getSize2D());
            question.setText(task.getDescription());
            question.setFont(font);
            Image image = null;
            try {
                image = task.getQuestionImage();
            }
            catch (IOException e) {
                Log.getRootLogger().error(e);
            }
            if (image != null) {
                question.setIcon(new ImageIcon(image));
                question.setIconTextGap(15);
                question.setHorizontalTextPosition(JLabel.LEFT);
            }
            ppanel.add(question, 2, colCount, 1);
            Object[] obj1;
            JButton bt;
            for (int i = 0; i < sol.size(); i++) {
                obj1 = (Object[]) sol.get(i);
                bt = new JButton();
                bt.setFont(font);
                bt.setText((String) obj1[0]);
                answers.add((String) obj1[0]);
                bt.setActionCommand((String) obj1[0]);
                // Image choices are also matched by image name in actionPerformed, so the image
                // name replaces the text as command.
                if (obj1[1] != null) {
                    bt.setIcon(new ImageIcon((Image) obj1[1]));
                    bt.setActionCommand((String) obj1[2]);
                }
                ppanel.add(bt, 2, 1, 1);
                bt.addActionListener(this);
            }
        }
        catch (IOException ex) {
            LOG.error("", ex);
        }
    }

    private void getMoreAnswers(List answers) throws IOException
    {
        // The drawn task must be a MultipleChoiceTask; rightAnswer is already set, so only that
        // task's answer and wrong answers are offered.
        MultipleChoiceTask t = (MultipleChoiceTask) Utilities.getRandomTask(task);
        addAnswers(answers, t);
    }

    private List getSolutionList() throws IOException
    {
        List sol = new ArrayList();
        MultipleChoiceTask mtask = (MultipleChoiceTask) task;
        addAnswers(sol, mtask);
        // count is the number of buttons: with an image right answer 4 up to difficulty 4, else 6;
        // without one 3 up to 4, 4 up to 6, else 5. A user without a difficulty entry gets 20.
        int count = 5;
        Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
        String user = config.getString("user");
        int difficulty = config.getInt("difficulty.user."+user, 20);

        if (rightAnswer[1] != null) {
            if (difficulty <= 4) {
                count = 4;
            }
            else {
                count = 6;
            }
        }
        else {
            if (difficulty <= 4) {
                count = 3;
            }
            else if (difficulty <= 6) {
                count = 4;
            }
        }
        // Only tasks without their own wrong answers borrow distractors from random other tasks,
        // until count of them are gathered or count * 10 draws found no more different ones.
        int draws = 0;
        while (sol.size() < count && mtask.getWrongAnswers().size() == 0 && draws++ < count * 10) {
            getMoreAnswers(sol);
        }
        Collections.shuffle(sol);
        // Inserting rightAnswer in front after shuffling means truncation keeps it plus a random
        // pick; count 4 with seven distractors gives rightAnswer and three others, shuffled again
        // for display.
        sol.add(0, rightAnswer);
        if (sol.size() > count) {
            sol = sol.subList(0, count);
        }
        Collections.shuffle(sol);
        return sol;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Correct when the command equals the right text or image name; a wrong button is disabled
        // so it cannot be failed twice.
        String text = (String) rightAnswer[0];
        String iname = (String) rightAnswer[2];
        JButton bt = (JButton) evt.getSource();
        if (evt.getActionCommand().equals(text)
            || evt.getActionCommand().equals(iname)) {
            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {
                    fireTaskFinished();
                }
            });
        }
        else {
            fireTaskFailed();
            bt.setEnabled(false);
        }

    }
}
