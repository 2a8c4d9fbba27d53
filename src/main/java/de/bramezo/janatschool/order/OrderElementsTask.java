/*
 * Ordering task read from XML: besides the base Task fields, every image node under elements
 * becomes an OrderElement that points back to this task.
 */
package de.bramezo.janatschool.order;

import de.bramezo.janatschool.Task;
import de.bramezo.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class OrderElementsTask extends Task
{
    private static final Log LOG = Log.getLogger(OrderElementsTask.class);
    private List<OrderElement> elements = new ArrayList<OrderElement>();

    @Override
    public void parse(Element element)
    {
        super.parse(element);
        List<Element> list = element.selectNodes("elements/image");
        Element node;
        OrderElement oe;
        String tmp;
        int index;
        for (int i = 0; i < list.size(); i++) {
            node = list.get(i);
            oe = new OrderElement();
            oe.setImageName(node.attributeValue("name"));
            tmp = node.attributeValue("index");
            // Without an index attribute the document position is used, so both kinds can collide:
            // an unindexed first image and a second with index "0" both get 0. A non-numeric index
            // makes parseInt throw NumberFormatException.
            index = i;
            if (tmp != null) {
                index = Integer.parseInt(tmp);
            }
            oe.setOrderIndex(index);
            oe.setTask(this);
            elements.add(oe);
        }
    }

    public List<OrderElement> getElements()
    {
        return elements;
    }

}
