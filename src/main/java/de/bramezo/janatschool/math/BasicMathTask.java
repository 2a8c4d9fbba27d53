/*
 * Holds the settings of a math exercise, which are its operation mode and the largest value
 * allowed. After the common task fields, parse reads both from the XML element's attributes. A
 * missing attribute makes parseInt throw, and maxValue stays 10 until parse runs.
 */
package de.bramezo.janatschool.math;

import de.bramezo.janatschool.Task;

import org.dom4j.Element;

public class BasicMathTask extends Task {
	
	private int mode;
	private int maxValue = 10;
	
	@Override
	public void parse(Element element) {
		super.parse(element);
		this.mode = Integer.parseInt(element.attributeValue("mode"));
		this.maxValue = Integer.parseInt(element.attributeValue("maxValue"));
	}

	protected int getMode() {
		return mode;
	}

	protected void setMode(int mode) {
		this.mode = mode;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
}
