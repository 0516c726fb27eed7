package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import graph.COutputFrame;
import lantenor.YVarID;
import utils.math.Matrix;

/**
 * A parameter plot steps a parameter over a range and plots, against it, the values of each run
 * that are asked for.
 */
class ParameterPlotTest {

	/** Fills in the parameter plot dialog for k from 1 to 3 in 3 runs, x with these values, and runs. */
	static Matrix plot(Document doc, String... values) throws Exception {
		SwingUtilities.invokeLater(() -> ElviMex.app.parametersMenu.actionPerformed(new ActionEvent(ElviMex.app, 0, cn.parameterPlotStr)));
		ParameterPlotDialog dlg = SaveTest.waitFor(ParameterPlotDialog.class);
		EditTest.edt(() -> {
			dlg.get_paramsCBox().setSelectedItem("k");
			for (String[] f : new String[][] {{"nRunsTxt", "3"}, {"initValueTxt", "1"}, {"finalValueTxt", "3"}}) {
				Field tf = ParameterPlotDialog.class.getDeclaredField(f[0]);
				tf.setAccessible(true);
				((JTextField) tf.get(dlg)).setText(f[1]);
			}
			Field vl = ParameterPlotDialog.class.getDeclaredField("varList");
			vl.setAccessible(true);
			JList vars = (JList) vl.get(dlg);
			for (int i = 0; i < vars.getModel().getSize(); i++)
				if (vars.getModel().getElementAt(i).toString().equals("x"))
					vars.setSelectedIndex(i);
		});
		SaveTest.click(dlg.getContentPane(), cn.addArrowStr);
		for (String v : values)
			EditTest.edt(() -> ((JCheckBox) PreferencesTest.find(dlg.getContentPane(),
					c -> c instanceof JCheckBox && v.equals(((JCheckBox) c).getText()))).doClick());
		SaveTest.click(dlg, cn.runStr);
		COutputFrame[] g = new COutputFrame[1];
		for (int i = 0; i < 300 && (g[0] == null || g[0].get_runs().isEmpty() || ElviMex.app.curEngineProcess != null); i++) {
			Thread.sleep(100);
			EditTest.edt(() -> {
				for (Object o : doc.getAllGraphPanels())
					if (((COutputFrame) o).get_ivar() != null)
						g[0] = (COutputFrame) o;
			});
		}
		assertEquals("k", g[0].get_cview().get_xvar().get_name());
		return g[0].get_runs().lastElement().get_data();
	}

	@Test
	void finalValuesArePlottedAgainstTheParameter() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		Matrix m = plot(doc, cn.finalStr);
		assertEquals(3, m.getRows());
		for (int i = 0; i < 3; i++) {
			assertEquals(1 + i, m.get(i, 0), 1e-9);
			assertEquals(11 + 10 * i, m.get(i, 1), 1e-9);
		}
		assertEquals(2.0, doc.getModel().getparam(doc.getModel().findsym("k")));

		// saved and read with the document: the plot of x's final value against k comes back
		Document read = ParamTest.saveAndOpen(doc);
		COutputFrame g = null;
		for (Object o : read.getAllGraphPanels())
			if (((COutputFrame) o).get_ivar() != null)
				g = (COutputFrame) o;
		assertEquals(read.getModel().findsym("k"), g.get_ivar().symidx);
		YVarID y = g.get_cview().get_yvars().get(0);
		assertEquals("x", y.get_name());
		assertEquals(1, y.get_SymID().get_class());
	}

	/** Reopened on its graph, a run that the dialog refuses leaves the graph's parameter plot as it was. */
	@Test
	void refusedRunLeavesThePlot() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		plot(doc, cn.finalStr);
		COutputFrame g = doc.getTopGraph();
		Object ivar = g.get_ivar();
		SwingUtilities.invokeLater(() -> ElviMex.app.graphMenu.actionPerformed(new ActionEvent(ElviMex.app, 0, cn.chooseVariablesStr)));
		ParameterPlotDialog dlg = SaveTest.waitFor(ParameterPlotDialog.class);
		EditTest.edt(() -> dlg.set_finalValueTxt(dlg.get_settingsStrings()[1]));
		DocumentTest.clickLater(ParamTest.button(dlg, cn.runStr));
		SaveTest.optionPane();
		SaveTest.click(dlg, cn.cancelStr);
		assertSame(ivar, g.get_ivar());
	}

	/** Each kind of value asked for gets a column, in the order initial, final, min, max, mean, SD. */
	@Test
	void eachKindOfValueHasItsColumn() throws Exception {
		Document doc = EditTest.newDoc(ParamTest.EQS);
		Matrix m = plot(doc, cn.stddevStr, cn.initialStr, cn.maximumStr, cn.minimumStr, cn.meanStr, cn.finalStr);
		double ssq = 0;
		for (int i = 0; i <= 100; i++)
			ssq += Math.pow(i / 10.0 - 5, 2);
		double sdt = Math.sqrt(ssq / 100);
		for (int i = 0; i < 3; i++) {
			double k = 1 + i;
			double[] want = {k, 1, 1 + 10 * k, 1, 1 + 10 * k, 1 + 5 * k, k * sdt};
			for (int c = 0; c < want.length; c++)
				assertEquals(want[c], m.get(i, c), 1e-6, "row " + i + " column " + c);
		}
	}
}
