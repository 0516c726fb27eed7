/*
 * These tests open the slider dialog from the Parameters menu and add a slider for k, then check
 * its stored range, step and visibility. They then move the JSlider and confirm that the model
 * parameter and the next run follow it. A second test types a limit that overflows a double and
 * expects the refusal message, with no slider created. The third builds SliderPanel objects
 * directly and checks the mapping from positions to values, both linear and logarithmic. It also
 * checks the range that a SliderPanel fills in when its SliderInfo has none.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import graph.SliderDialog;
import graph.SliderPanel;
import lantenor.SliderInfo;

/**
 * Sliders defined in their dialog set their parameter and run the model again as they move.
 */
class SliderTest {

	@Test
	void definedSliderSetsItsParameterAndRuns() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		// Compiling before the dialog opens gives the document a model whose parameters the
		// dialog's list can show.
		EditTest.edt(() -> doc.compile_model(false));
		// The dialog is opened with invokeLater so that this thread is free while it shows;
		// waitFor then returns it once it is on screen.
		SwingUtilities.invokeLater(() -> ElviMex.app.parametersMenu.actionPerformed(new ActionEvent(this, 0, cn.defineSlidersStr)));
		SliderDialog dlg = SaveTest.waitFor(SliderDialog.class);
		JList params = (JList) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JList);
		EditTest.edt(() -> {
			// Selects the entry whose text is k; if several entries matched, the last one would
			// stay selected.
			for (int i = 0; i < params.getModel().getSize(); i++)
				if (params.getModel().getElementAt(i).toString().equals("k"))
					params.setSelectedIndex(i);
		});
		SaveTest.click(dlg.getContentPane(), cn.addArrowStr);
		SaveTest.click(dlg, cn.okStr);
		assertEquals(1, doc.get_nsliders());
		SliderInfo si = doc.get_slider(0);
		assertEquals("k", si.getName());
		// The new slider runs from 0 to 4 in steps of 0.1, which makes 40 positions.
		assertEquals(0, si.min);
		assertEquals(4, si.max);
		assertEquals(0.1, si.inc, 1e-12);
		assertTrue(doc.slidersVisible());

		SliderPanel sp = (SliderPanel) PreferencesTest.find(doc.slidersPanel, c -> c instanceof SliderPanel);
		JSlider slider = (JSlider) PreferencesTest.find(sp, c -> c instanceof JSlider);
		String prev = ParamTest.lastRun(doc);
		// Position 30 maps to 0 + 30 × 0.1 = 3.0, which the next line expects in the model.
		EditTest.edt(() -> slider.setValue(30));
		assertEquals(3.0, doc.getModel().getparam(si.getSymIdx()), 1e-9);
		// prev is the last run before the move, so finalX reads a run that began after it.
		assertEquals(31, ParamTest.finalX(doc, prev), 1e-9);

		// 10x spreads a tenth of the range over the slider, around the value it had
		JCheckBox x10 = (JCheckBox) PreferencesTest.find(sp, c -> c instanceof JCheckBox);
		EditTest.edt(() -> x10.doClick());
		// The new range is a tenth of 4, that is 0.4 wide, centred on 3.0. The slider therefore
		// sits at the middle of its 40 positions, with each position worth 0.01.
		assertEquals(20, slider.getValue());
		assertEquals(2.8, sp.pos2num(0), 1e-9);
		assertEquals(3.2, sp.pos2num(40), 1e-9);
		// Its result goes unchecked; the call only waits out the run that the 10x change started.
		ParamTest.finalX(doc, ParamTest.lastRun(doc));
	}

	@Test
	void aLimitThatIsNotFiniteIsRefused() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		EditTest.edt(() -> doc.compile_model(false));
		SwingUtilities.invokeLater(() -> ElviMex.app.parametersMenu.actionPerformed(new ActionEvent(this, 0, cn.defineSlidersStr)));
		SliderDialog dlg = SaveTest.waitFor(SliderDialog.class);
		JList params = (JList) PreferencesTest.find(dlg.getContentPane(), c -> c instanceof JList);
		EditTest.edt(() -> params.setSelectedIndex(params.getModel().getSize() - 1));
		SaveTest.click(dlg.getContentPane(), cn.addArrowStr);
		// max_field is not reachable from this package, so reflection gets at it.
		java.lang.reflect.Field max = SliderDialog.class.getDeclaredField("max_field");
		max.setAccessible(true);
		// 1e999 is beyond the largest double, so parsing it as a double gives infinity.
		EditTest.edt(() -> ((javax.swing.JTextField) max.get(dlg)).setText("1e999"));
		// The click is queued because the message pane it raises blocks until it is answered.
		DocumentTest.clickLater((JButton) PreferencesTest.find(dlg, c -> c instanceof JButton && cn.okStr.equals(((JButton) c).getText())));
		assertEquals(cn.IDS_EXPR_NONFINITE, SaveTest.optionPane());
		assertEquals(0, doc.get_nsliders());
		// Cancel closes the dialog and leaves the document with no slider.
		SaveTest.click(dlg, cn.cancelStr);
	}

	/** Positions map onto the range: linearly, or for a log slider by equal factors. */
	@Test
	void sliderPositionsMapOntoTheRange() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		EditTest.edt(() -> doc.compile_model(false));
		// Here the range is -1 to 3 in steps of 0.5, so pos2num(6) = -1 + 6 × 0.5 = 2 and
		// num2pos(1) = (1 + 1) / 0.5 = 4.
		SliderInfo lin = new SliderInfo(doc);
		lin.setName("x0");
		lin.min = -1;
		lin.max = 3;
		lin.inc = 0.5;
		SliderInfo log = new SliderInfo(doc);
		log.setName("k");
		log.log = true;
		log.min = 0;
		// A log slider keeps min, max and inc as logarithms. With steps of ln 2 from ln 1 to ln
		// 16, position p stands for 2^p: position 2 gives 4, position 0 gives 1, and 8 maps to
		// position 3.
		log.max = Math.log(16);
		log.inc = Math.log(2);
		SliderPanel[] sp = new SliderPanel[2];
		EditTest.edt(() -> {
			sp[0] = new SliderPanel(doc, lin);
			sp[1] = new SliderPanel(doc, log);
		});
		assertEquals(2.0, sp[0].pos2num(6), 1e-12);
		assertEquals(4, sp[0].num2pos(1));
		assertEquals(4.0, sp[1].pos2num(2), 1e-9);
		assertEquals(1.0, sp[1].pos2num(0), 1e-9);
		assertEquals(3, sp[1].num2pos(8));
		// a range with no steps is fitted around the value: 0 to twice it in 20 steps
		SliderInfo flat = new SliderInfo(doc);
		flat.setName("k");
		// Building the panel writes the fitted range back into flat. A max of 4 in 20 steps gives
		// inc 0.2, which means k's value here is 2.
		EditTest.edt(() -> new SliderPanel(doc, flat));
		assertEquals(4, flat.max);
		assertEquals(0.2, flat.inc, 1e-12);
	}
}
