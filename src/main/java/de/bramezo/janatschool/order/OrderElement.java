/*
 * One image of an ordering task: its file name, its position in the correct order, the owning task
 * and an identifier created with each instance.
 */
package de.bramezo.janatschool.order;

import de.bramezo.awt.Image;
import de.bramezo.imageio.ImageIO;
import de.bramezo.janatschool.Task;
import de.bramezo.log.Log;
import de.bramezo.util.GUID;

import java.io.File;
import java.io.IOException;

public class OrderElement
{
    private static final Log LOG = Log.getLogger(OrderElement.class);
    private String imageName;
    /**
     * Position in the correct sequence; elements may share one, and the panel then shows only one
     * of them.
     */
    private int orderIndex;
    private OrderElementsTask task;
    private GUID id = new GUID();

    public GUID getId()
    {
        return id;
    }

    /**
     * Reads the image file under Task.taskBaseDir with ImageIO, unscaled, on every call; returns
     * null when no name is set or reading throws IOException.
     */
    public Image getImage()
    {
        Image image = null;
        if (getImageName() != null) {
            try {
                image = ImageIO.read(new File(Task.taskBaseDir, getImageName()));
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

    public OrderElementsTask getTask()
    {
        return task;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    public void setTask(OrderElementsTask task)
    {
        this.task = task;
    }

    public int getOrderIndex()
    {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex)
    {
        this.orderIndex = orderIndex;
    }

}
