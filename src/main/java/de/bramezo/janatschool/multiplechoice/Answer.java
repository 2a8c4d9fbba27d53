/*
 * Holds one answer option of a multiple-choice task: its text, an optional image file name, the
 * owning task and an identifier created with each instance. The image is not kept but read from
 * disk on every getImage call.
 */
package de.bramezo.janatschool.multiplechoice;

import de.bramezo.awt.Image;
import de.bramezo.janatschool.Task;
import de.bramezo.janatschool.Utilities;
import de.bramezo.log.Log;
import de.bramezo.util.GUID;

import java.io.File;
import java.io.IOException;

public class Answer
{
    private static final Log LOG = Log.getLogger(Answer.class);
    private String answer;
    private String imageName;
    private MultipleChoiceTask task;
    private GUID id = new GUID();

    public GUID getId()
    {
        return id;
    }

    /**
     * Reads the named file under Task.taskBaseDir through Utilities.readScaledForDevice; returns
     * null when no image name is set or reading throws IOException.
     */
    public Image getImage()
    {
        Image image = null;
        if(getImageName() != null) {
            try {
                image = Utilities.readScaledForDevice(new File(Task.taskBaseDir, getImageName()));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }
    public String getImageName()
    {
        return imageName;
    }
    public MultipleChoiceTask getTask()
    {
        return task;
    }
    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    public void setTask(MultipleChoiceTask task)
    {
        this.task = task;
    }

    public String getAnswer()
    {
        return answer;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

}
