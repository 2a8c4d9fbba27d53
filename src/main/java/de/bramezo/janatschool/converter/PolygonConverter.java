/*
 * Stores a Polygon as a flat comma-separated list of its coordinates, x before y for each point,
 * and rebuilds it from that string. For example, (0,0),(10,0),(5,8) becomes "0,0,10,0,5,8".
 */
package de.bramezo.janatschool.converter;

import de.bramezo.awt.Polygon;
import de.bramezo.opa.AbstractConverter;

import java.util.StringTokenizer;

public class PolygonConverter extends AbstractConverter {
	
	@Override
	public Object fromObject(Object object) {
		Polygon polygon = (Polygon) object;
		StringBuilder spolygon = new StringBuilder();
		// A null polygon gives an empty string, not null, and an empty string reads back as a
		// polygon with no points.
		if(polygon != null) {
			for(int i = 0; i < polygon.npoints; i++) {
				if(i > 0 ) {
					spolygon.append(",");
				}
				spolygon.append(polygon.xpoints[i]);
				spolygon.append(",");
				spolygon.append(polygon.ypoints[i]);
			}
		}
		return spolygon.toString();
	}
	
	@Override
	public Object toObject(Object object) {
		Polygon poly = null;
		if(object != null) {
			StringTokenizer tokenizer = new StringTokenizer((String) object, ",");
			poly = new Polygon();
			while(tokenizer.hasMoreTokens()) {
				// Tokens are consumed two at a time, so a non-numeric token makes parseInt throw.
				poly.addPoint(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()));
			}
			return poly;
		}
		return poly;
	}

}
