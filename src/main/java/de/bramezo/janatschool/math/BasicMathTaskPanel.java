/*
 * Shows one arithmetic exercise for a BasicMathTask. The constructor builds a text label, an icon
 * area and three or five answer buttons, then createAufgabe draws operands within the task's
 * maxValue for the addition, subtraction, multiplication or division mode. It also fills the icon
 * area and labels the buttons. actionPerformed compares the pressed button's index with
 * correctIndex and fires task finished or failed, and readText speaks the label text through
 * Utilities.
 */
package de.bramezo.janatschool.math;

import de.bramezo.awt.Font;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.janatschool.AbstractTaskPanel;
import de.bramezo.janatschool.Task;
import de.bramezo.janatschool.Utilities;
import de.bramezo.log.Log;
import de.bramezo.swing.Icon;
import de.bramezo.swing.ImageIcon;
import de.bramezo.swing.JButton;
import de.bramezo.swing.JLabel;
import de.bramezo.swing.SwingUtilities;
import de.bramezo.util.Localizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BasicMathTaskPanel extends AbstractTaskPanel implements
		ActionListener {

	private static final Log LOG = Log.getLogger(BasicMathTaskPanel.class);

	private int mode;

	/**
	 * Index of the button showing expectedResult; it is drawn anew for every exercise.
	 */
	private int correctIndex;
	private int number2;
	private Random random = new Random();
	private List<JButton> buttons = new ArrayList<JButton>();
	private int number1;
	private int expectedResult;
	/**
	 * Holds the exercise as text, such as "7 + 3", which readText also speaks.
	 */
	private JLabel aufgabe;
	/**
	 * Icon illustration of the operands, rebuilt by each createAufgabe call.
	 */
	private PartitionedPanel graphical;

	public static final int PLUS_MODE = 1;

	public static final int MINUS_MODE = 2;

	public static final int MULTIPLICATION_MODE = 3;

	public static final int DIVIDE_MODE = 4;

	public static final String ID = "de.bramezo.janatschool.BasicMath";
	int count = 0;

	public BasicMathTaskPanel(BasicMathTask task) {
		super(task);
		mode = task.getMode();

		aufgabe = new JLabel();
		Font f = aufgabe.getFont();
		f = f.deriveFont(20.0f);
		aufgabe.setFont(f);

		setLayout(new GridLayout(1, 1, 0, 0));
		PartitionedPanel panel = new PartitionedPanel(1);
		panel.setIndentSize(0);
		panel.add(aufgabe, 2, 1, 1);

		graphical = new PartitionedPanel(10);
		graphical.setIndentSize(0);
		panel.add(graphical, 2, 1, 1);

		add(panel);
		// Tasks with difficulty above 4 get five answer buttons, the others get three.
		int resultCount = 3;
		if(task.getDifficulty() > 4) {
			resultCount = 5;
		}
		for (int i = 0; i < resultCount; i++) {
			JButton button = new JButton();
			panel.add(button, 2, 1, 1);
			buttons.add(button);
			button.addActionListener(this);
		}

		createAufgabe();
	}

	@Override
	public void readText() {
		// Operator symbols are replaced by words so the speech engine reads them, in German when
		// that is the default language and in English otherwise.
		String text = aufgabe.getText();
		if (Locale.GERMAN.getLanguage().equals(
				Locale.getDefault().getLanguage())) {
			text = "Wieviel ist " + text;
			text = text.replace("+", "plus");
			text = text.replace("-", "minus");
			text = text.replace("*", "mal");
			text = text.replace("/", "geteilt durch");
		} else {
			text = "How much is " + text;
			text = text.replace("+", "plus");
			text = text.replace("-", "minus");
			text = text.replace("*", "by");
			text = text.replace("/", "divided by");
		}
		Utilities.speak(text);
	}

	private void createAufgabe() {
		count++;
		int max = ((BasicMathTask) task).getMaxValue();
		// number1 lies in 1..max-1, so max must be at least 2. With max 10 it is 1..9.
		number1 = random.nextInt(max - 1) + 1;
		String str = "";
		graphical.removeAll();
		Font f = graphical.getFont();
		f = f.deriveFont(30.0f);
		JLabel label = new JLabel();
		label.setFont(f);
		switch (mode) {
		case PLUS_MODE:
			str = str
					+ " + ";
			// number2 lies in 1..max-number1, which keeps the sum at most max. For example, with
			// max 10 and number1 7, number2 is 1..3.
			number2 = random.nextInt(max - number1) + 1;
			expectedResult = number1 + number2;
			label.setText(" + ");
			PartitionedPanel p1 = new PartitionedPanel(5);
			p1.setIndentSize(0);
			graphical.add(p1);
			graphical.add(label);
			PartitionedPanel p2 = new PartitionedPanel(5);
			graphical.add(p2);
			// Icons are drawn only for max up to 20, with one icon per unit of each operand.
			if (max <= 20) {
				String iconname = getString("de.bramezo.janatschool.math.summanden.icon");
				File ifile = new File(Task.taskBaseDir, iconname);
				try {
					Icon icon = new ImageIcon(Utilities.readScaledForDevice(ifile));
					for (int i = 0; i < number1; i++) {
						p1.add(new JLabel(icon));
					}
					for (int i = 0; i < number2; i++) {
						p2.add(new JLabel(icon));
					}
				} catch (IOException e) {
					LOG.error("", e);
				}
			}
			break;

		case MINUS_MODE:
			str = str
					+ " - ";
			// Raising 1 to 2 keeps the bound of nextInt positive. number2 is then 1..number1-1, so
			// the result is at least 1.
			if (number1 == 1) {
				number1 = 2;
			}
			number2 = random.nextInt(number1 - 1) + 1;
			expectedResult = number1 - number2;
			label.setText(" - ");
			if (max <= 20) {
				String iconname = getString("de.bramezo.janatschool.math.summanden.icon");
				File ifile = new File(Task.taskBaseDir, iconname);
				// p1 was declared in the addition case; the switch block shares that scope, so
				// this case assigns a fresh panel to it.
				p1 = new PartitionedPanel(5);
				p1.setIndentSize(0);
				graphical.add(p1);
				try {
					Icon icon = new ImageIcon(Utilities.readScaledForDevice(ifile));
					// Remaining items are drawn first with the normal icon, then number2 items
					// with the subtrahend icon, so number1 icons appear in all.
					for (int i = number2; i < number1; i++) {
						p1.add(new JLabel(icon));
					}
					iconname = getString("de.bramezo.janatschool.math.subtrahend.icon");
					ifile = new File(Task.taskBaseDir, iconname);
					icon = new ImageIcon(Utilities.readScaledForDevice(ifile));
					for (int i = 0; i < number2; i++) {
						p1.add(new JLabel(icon));
					}
				} catch (IOException e) {
					LOG.error("", e);
				}
			}
			break;
		case MULTIPLICATION_MODE:
			str = str
					+ " * ";
			// number1 lies in 1..max/2 and number2 in 1..max/number1, so the product never exceeds
			// max. With max 10 and number1 3, number2 is 1..3.
			number1 = random.nextInt(max / 2) + 1;
			number2 = random.nextInt(max / number1) + 1;
			expectedResult = number1 * number2;
			label.setText(" * ");
			if (number1 < 6) {
				String iconname = getString("de.bramezo.janatschool.math.summanden.icon");
				File ifile = new File(Task.taskBaseDir, iconname);
				try {
					Icon icon = new ImageIcon(Utilities.readScaledForDevice(ifile));
					// Draws number1 rows of number2 icons; only the first row has no indent.
					for (int i = 0; i < number1; i++) {
						p1 = new PartitionedPanel(5);
						if(i == 0) {
							p1.setIndentSize(0);
						}
						graphical.add(p1);
						for (int x = 0; x < number2; x++) {
							p1.add(new JLabel(icon));
						}
					}
				} catch (IOException e) {
					LOG.error("", e);
				}
			}
			break;
		case DIVIDE_MODE:
			str = str
					+ " / ";
			// Operands are drawn as for multiplication. For example, 3 and 2 give the exercise "6
			// / 3" with the answer 2.
			number1 = random.nextInt(max / 2) + 1;
			number2 = random.nextInt(max / number1) + 1;
			expectedResult = number1 * number2;
			// the product becomes the dividend, the old factors divisor and result
			int tmp = number1;
			number1 = expectedResult;
			expectedResult = number2;
			number2 = tmp;
			label.setText(" / ");
			if (number2 < 6) {
				String iconname = getString("de.bramezo.janatschool.math.summanden.icon");
				File ifile = new File(Task.taskBaseDir, iconname);
				try {
					Icon icon = new ImageIcon(Utilities.readScaledForDevice(ifile));
					// Draws one row per unit of the divisor, each holding quotient icons.
					for (int i = 0; i < number2; i++) {
						p1 = new PartitionedPanel(5);
						if(i == 0) {
							p1.setIndentSize(0);
						}
						graphical.add(p1);
						for (int x = 0; x < expectedResult; x++) {
							p1.add(new JLabel(icon));
						}
					}
				} catch (IOException e) {
					LOG.error("", e);
				}
			}
			break;
		}
		// Buttons to the left of the correct one count down from expectedResult by 1 to 3 each,
		// and buttons to the right count up. Values therefore increase strictly from left to right
		// and no distractor equals the answer. For example, 7 at index 1 might give 5, 7, 8.
		correctIndex = random.nextInt(buttons.size());

		buttons.get(correctIndex).setText(expectedResult + "");

		int res = expectedResult;
		for (int i = correctIndex - 1; i >= 0; i--) {
			int diff = random.nextInt(3) + 1;
			res -= diff;
			buttons.get(i).setText(res + "");
		}

		res = expectedResult;
		for (int i = correctIndex + 1; i < buttons.size(); i++) {
			int diff = random.nextInt(3) + 1;
			res += diff;
			buttons.get(i).setText(res + "");
		}
		str = "" + number1 + str + number2;
		aufgabe.setText(str);
	}

	/**
	 * Looks up a localized string, here the icon file names, from the application's localization
	 * bundle.
	 */
	public String getString(String key) {
		Localizer loc = Localizer
				.getInstance("/localization/de.bramezo.janatschool");
		return loc.getString(key);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A source that is not one of the buttons gives -1 and counts as a wrong answer. A right
		// answer fires its event later on the UI thread, while a wrong one fires at once.
		int index = buttons.indexOf(e.getSource());
		if (index == correctIndex) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					BasicMathTaskPanel.this.fireTaskFinished();
				}
			});
		} else {
			fireTaskFailed();
		}
	}

}
