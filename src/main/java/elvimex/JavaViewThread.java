package elvimex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;

import jv.object.PsMainFrame;

import vgp.tutor.model.PaModel;

// JavaViewThread: the thread for viewing x-y-z-t data in 3D
public class JavaViewThread extends Thread
{
	private MadonnaTable mt;
	private String jvxFile;
	private String tableFile;

	/**
	 * Starts the thread as soon as it is constructed, and the setup frame for the given table file
	 * is built on that thread. Field initializers such as the axes and Axes run before this body, so
	 * they already exist when run() uses them.
	 */
	public JavaViewThread(String tableFile) throws Exception
	{
		super();

		this.tableFile = tableFile;

		// start() comes last so that tableFile is set before run() reads it.
		start();
	}
	
	
	public void run()
	{
		JvInfoFrame jvif = new JvInfoFrame();
		jvif.setVisible(true);
	}


	// The JvInfoFrame: custom dialog for user to set up and push button to
	// show the JavaView plot
	class JvInfoFrame extends Frame implements ActionListener, ItemListener
	{
		public JvInfoFrame()
		{
			super("JavaView parameters");

			// Six rows, one for each panel added below, in the order they are added.
			setLayout(new GridLayout(6, 1));

			// pan1: maximum points in plot
			Panel pan1 = new Panel();
			pan1.setLayout(new FlowLayout(FlowLayout.LEFT));
			pan1.add(maxPointsTF);
			pan1.add(new Label("maximum points"));
			add(pan1);

			// pan3: scale?
			Panel pan3 = new Panel();
			pan3.setLayout(new FlowLayout(FlowLayout.LEFT));
			pan3.add(doScaleCB);
			doScaleCB.setState(true);
			add(pan3);

			// pan4,5,6: x,y,z choices
			Panel pan4 = new Panel();
			pan4.setLayout(new FlowLayout(FlowLayout.LEFT));
			pan4.add(xAxis.label); pan4.add(xAxis.choice);
			add(pan4);
			Panel pan5 = new Panel();
			pan5.setLayout(new FlowLayout(FlowLayout.LEFT));
			pan5.add(yAxis.label); pan5.add(yAxis.choice);
			add(pan5);
			Panel pan6 = new Panel();
			pan6.setLayout(new FlowLayout(FlowLayout.LEFT));
			pan6.add(zAxis.label); pan6.add(zAxis.choice);
			add(pan6);

			// fill in x,y,z choices
			updateAxes();

			// pan2: OK
			Panel pan2 = new Panel();
			pan2.setLayout(new FlowLayout(FlowLayout.LEFT));
			pan2.add(okButton, BorderLayout.CENTER);
			okButton.setSize(40, 23);
			okButton.addActionListener(this);
			add(pan2);

			addWindowListener(new MyWindowAdapter());
			pack();
		}

		// adds the name as a choice on every axis
		private void addToAllAxes(String name)
		{
			xAxis.choice.add(name);
			yAxis.choice.add(name);
			zAxis.choice.add(name);
		}
		// reads the table header and fills the axis choices with its variables
		private void updateAxes() {
			try {
				// mt is replaced only when the file passes isMadonnaTable; otherwise the earlier
				// table, if any, is kept.
				if (MadonnaTable.isMadonnaTable(tableFile))
				{
					mt = new MadonnaTable(tableFile);
					mt.parseHeader();
				}
				if (mt == null) {
					System.out.println("not a table: " + tableFile);
					return;
				}

				String varName;

				for(int i = 0; i < mt.vars.size(); i++){
					varName = mt.vars.elementAt(i);

					addToAllAxes(varName);
				}

				// The index entry "[i]" comes after every table variable on each axis.
				addToAllAxes("[i]");

				xAxis.choice.select("TIME");
				yAxis.choice.select("[i]");
				// The default z axis is the table's second variable, so the header must give at
				// least two.
				zAxis.choice.select(mt.vars.elementAt(1));

				// set the "oldValue" of each axis so that we can tell a
				// user changing the value of an axis.
				xAxis.update();
				// Each listener is attached only after that axis's oldValue is recorded, so the
				// first change has a value to compare against.
				xAxis.choice.addItemListener(this);
				yAxis.update();
				yAxis.choice.addItemListener(this);
				zAxis.update();
				zAxis.choice.addItemListener(this);
			}
			catch (FileNotFoundException fnf)
			{
				System.out.println(fnf.toString());
			}

			catch (ParseException pe)
			{
				System.out.println(pe.toString());
			}
			catch (IOException io)
			{
				System.out.println(io.toString());
			}
		}

		// an axis choice changed: keep the other axes consistent
		public void itemStateChanged(ItemEvent ie) {
			Choice choice = (Choice)ie.getSource();
			String newValue = choice.getSelectedItem();
			// Only the three axis choices register this listener, so getAxisIdx finds a match
			// here.
			updateChoices(getAxisIdx(choice), newValue);
		}
		// true if varName is not a reserved name for an axis
		private boolean isVariable(String varName) {
			if (varName.equalsIgnoreCase("TIME") ||
					varName.equalsIgnoreCase("[i]")) {
				return false;
			}
			return true;
		}
		// user customization for which plot axes choices do
		private void updateChoices(int axisIdx, String newValue) {
			// Keeps the two reserved names TIME and "[i]" from being shared between axes by
			// swapping values. For example, with x=TIME, y=[i], z=A, picking [i] on x moves TIME
			// to y.
			Axis changedAxis = Axes[axisIdx];
			String oldValue = changedAxis.oldValue;
			// Selecting the same item again, in any letter case, changes nothing.
			if (oldValue.equalsIgnoreCase(newValue)) {
				return;
			}
			if (isVariable(oldValue) && isVariable(newValue)) {
				// changing between variables is just fine
				changedAxis.oldValue = newValue;
			}
			else if (!isVariable(newValue)) {
				// now a user wants a keyword like "i" or "time"
				// on a named axis--make sure that no other axis
				// has this choice, and change other axis to the
				// old value of this one if so
				for (int i = 0; i < Axes.length; i++) {
					Axis testAxis = Axes[i];
					if (testAxis != changedAxis) {
						if (testAxis.oldValue.equalsIgnoreCase(newValue)) {
							// A programmatic select does not produce an ItemEvent, so oldValue is
							// updated here by hand.
							testAxis.choice.select(oldValue);
							testAxis.oldValue = oldValue;
							changedAxis.oldValue = newValue;
						}
					}
				}
			}
			else {
				// now a user wants a variable on an index
				// (either "i" or "time"); need to make sure no other
				// axis has a variable already--if so, change
				// other axis to the old values of this one
				for (int i = 0; i < Axes.length; i++) {
					Axis testAxis = Axes[i];
					if (testAxis != changedAxis) {
						if (isVariable(testAxis.oldValue)) {
							testAxis.choice.select(oldValue);
							testAxis.oldValue = oldValue;
							changedAxis.oldValue = newValue;
						}
					}
				}
			}
		}
		public void actionPerformed(ActionEvent ae) {
			String text = maxPointsTF.getText();
			try {
				// Any integer is passed on, including zero or negatives. Non-numeric text only
				// prints a message, and no graph is shown.
				int maxPoints = Integer.valueOf(text);
				boolean doScale = doScaleCB.getState();
				showGraph(maxPoints, doScale);
			}
			catch (NumberFormatException nfe) {
				System.out.println("bad number: " + text);
			}
		}
		TextField maxPointsTF = new TextField("500", 6);
		Checkbox doScaleCB = new Checkbox("scale axes");
		Button okButton = new Button("Show JavaView 3D Graph");
	}

	// showGraph: one needs to interface MadonnaTable data with jv3d
	// display classes now that the user has defined the scene
	public void showGraph(int maxPoints, boolean doScale) {
		try {
			// Values are parsed again on every OK press. The axes come from oldValue, which
			// follows the user's last accepted selection.
			mt.parseValues();
			jvxFile =
				mt.writeJvxFile(maxPoints,
						doScale,
						xAxis.oldValue,
						yAxis.oldValue,
						zAxis.oldValue);
			PaModel paModel = new PaModel();
			Frame frame = new PsMainFrame(paModel, null);
			frame.pack();
			frame.setBounds(new Rectangle(420, 5, 640, 550));
			frame.setVisible(true);
			paModel.init();
		}
		catch (Exception ex) {
			// Any failure while writing or showing the graph is only printed to the console.
			System.out.println(ex.toString());
		}
	}

	private class Axis {
		String name;
		Label label;
		// so we know if all changes must be pushed
		String oldValue;

		public Axis (String name) {
			this.name = name;
			this.label = new Label(name + " axis: ");
		}
		public void update() {
			this.oldValue = choice.getSelectedItem();
		}

		Choice choice = new Choice();
	}
	/**
	 * Returns -1 when the choice belongs to none of the three axes.
	 */
	private int getAxisIdx(Choice choice) {
		for (int i = 0; i < Axes.length; i++) {
			if (Axes[i].choice == choice) {
				return i;
			}
		}
		return -1;
	}

	// components for user setup of the 3d graph
	private Axis xAxis = new Axis("x");
	private Axis yAxis = new Axis("y");
	private Axis zAxis = new Axis("z");
	/**
	 * The order x, y, z gives the index that getAxisIdx returns and updateChoices uses.
	 */
	private Axis[] Axes = new Axis[] {xAxis, yAxis, zAxis};

}
