/*
 * Builds a show-on-image task from its XML element: the answer image name plus a target area,
 * taken from listed points or else as a square around a centre point; ShowOnImageTaskPanel tests
 * clicks against that area.
 */
package de.bramezo.janatschool.showonimage;

import de.bramezo.awt.Polygon;
import de.bramezo.janatschool.Task;

import java.util.List;

import org.dom4j.Element;

public class ShowOnImageTask extends Task
{
	private Polygon targetArea;
	
	@Override
	public void parse(Element element)
	{
		super.parse(element);
		setAnswerImageName(element.element("image").attributeValue("name"));
		// Points win over a rect; with neither, targetArea is not assigned here.
		List<Element> list = element.selectNodes("image/area/point");
		if(list.size() > 0)
		{
			Polygon poly = new Polygon();
			for(int i = 0; i < list.size(); i++)
			{
				Element node = list.get(i);
				poly.addPoint(Integer.parseInt(node.attributeValue("x")), Integer.parseInt(node.attributeValue("y")));
			}
			targetArea = poly;
		}
		else if(element.selectSingleNode("image/rect" ) != null)
		{
			Element node = (Element) element.selectSingleNode("image/rect" );
			int width = Integer.parseInt(node.attributeValue("width")); 
			// The square has side width centred on x,y, and height is not read: x=100, y=50,
			// width=20 gives corners (90,40) to (110,60).
			int x = Integer.parseInt(node.attributeValue("x")) - width / 2;
			int y = Integer.parseInt(node.attributeValue("y")) - width / 2;
			Polygon poly = new Polygon();
			poly.addPoint(x, y);
			poly.addPoint(x + width, y);
			poly.addPoint(x + width, y + width);
			poly.addPoint(x, y + width);
			targetArea = poly;
		}
	}

	public Polygon getTargetArea()
	{
		return targetArea;
	}
}
