/*
 * Swing dialog that lets the user pick model parameters to vary in a Monte Carlo run, give each
 * one a distribution with limits and, where the distribution uses them, a mean and standard
 * deviation, and then start the run through MonteCarloBase. Names move between a left list of
 * available parameters and a right list of chosen ones; the right list's highlighted entry decides
 * which MParam the distribution fields show and edit. Every key release in a numeric field, and
 * every distribution change, goes through updateCurParam, which validates the inputs and writes
 * them into that parameter's distribution. updateGUI refreshes visibility, selections, buttons and
 * field values, and sets updatingGUI while it does so, so the combo changes it makes are ignored
 * by itemStateChanged. The Run button copies the run count and histogram flag into MonteCarloBase,
 * calls its run, and sets ok when the dialog closes after a clean run.
 */
package MonteCarlo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.cn;

import utils.MyWindowAdapter;

/**
 * Serves as the item listener for the distribution combo and as the action listener for the add,
 * remove, run and cancel buttons and the mode radio buttons.
 */
public class MonteCarloDialog extends ButtonDialog
implements ItemListener, ActionListener   {
    /**
     * Taken from ElviMex.app when the dialog is constructed.
     */
    private 	ElviMex     app = ElviMex.app;

 	/**
 	 * Field initializers run before this body, so every list, field and button already exists
 	 * except runsTF, which is built here. updateGUI is called last so that both lists start with a
 	 * highlighted entry and the numeric fields are filled.
 	 */
 	public MonteCarloDialog(JFrame parentFrame, Document doc)   {
        super(parentFrame, cn.monteCarlo);

        // initialize MonteCarloBase class
        mcb = new MonteCarloBase(doc);

        // update the parameter list with all the parameters from MonteCarloBase
        // minus the omitted parameters
        for (int i = 0; i < mcb.params.size(); i++)   {
            MParam param = mcb.params.elementAt(i);
            // The displayed string added here is the one later passed to mcb.findParam when the
            // entry is moved or selected.
            if (!omitParamFromParamList (param.getName())) {
                String name = ModelUtils.parm_name(doc.getModel(), param.idx);
                paramListModel.addElement(name);
            }
        }

		setTitle(cn.monteCarlo);
		setSize(700, 350);
		addWindowListener(new MyWindowAdapter());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		mainPanel.setLayout(new GridLayout(1,4,10,10));		// 1 row, 4 cols

		JPanel pan1 = new JPanel();
		mainPanel.add(pan1);
		pan1.setLayout(new BorderLayout());
		pan1.add(new JLabel("Parameters:"), BorderLayout.NORTH);
		pan1.add(paramScrollPane);
		pan1.add(new JLabel(" "), BorderLayout.SOUTH);
		paramList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// change the buttons when an item is selected
		paramList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent e)   {
            	updateButtons();
            }
        });

		// an item is added when double clicked
		paramList.addMouseListener(new MouseAdapter() {
			// The name is read on every click, but only a double click (click count above 1) moves
			// it to the right list.
			public void mouseClicked (MouseEvent me)   {
				String name = (String)paramList.getSelectedValue();
				if (me.getClickCount() > 1)   {
					moveParamToSelected(name);
				}
			}
		});

		JPanel pan2a = new JPanel();
		pan2a.setLayout(new FlowLayout(FlowLayout.CENTER));
		pan2a.add(addButton);
		addButton.addActionListener(this);
		pan2a.add(removeButton);
		removeButton.addActionListener(this);
		JPanel pan2b = new JPanel();
		pan2b.setLayout(new FlowLayout());
		pan2b.add(runsLabel);
		runsTF = new IntTextField(this);
		pan2b.add(runsTF);
		// Starts with 10 runs, which updateCurParam accepts because it is above 0.
		runsTF.setText("10");
		pan2a.add(pan2b);

		// The flag is a local constant set to true, so the histogram checkbox is always laid out.
		boolean showHistogramPanel = true;
		if (showHistogramPanel)   {
			JPanel pan2c = new JPanel();
			pan2c.setLayout(new FlowLayout());
			pan2c.add(histogramCB);
			histogramCB.setText("Histogram");
			histogramCB.setSelected(false);
			pan2a.add(pan2c);
		}

		// With this flag false the mode radio buttons are never laid out or grouped, but the
		// listeners and the selection below still run.
		boolean showModePanel = false;
		if (showModePanel)   {
			modePanel.setBorder(new TitledBorder(""));
			modePanel.setLayout(new GridLayout(4,1));
			separateRB.setText(cn.keepRunsSeparateStr);
			meanRB.setText(cn.computeMeanStr);
			meansdRB.setText(cn.computeMeanSDStr);
			modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
			modeLabel.setText(cn.modeStr);
			modePanel.add(modeLabel, null);
			modePanel.add(separateRB, null);
			modePanel.add(meanRB, null);
			modePanel.add(meansdRB, null);
			modeGroup.add(separateRB);
			modeGroup.add(meanRB);
			modeGroup.add(meansdRB);
			pan2a.add(modePanel);
		}

		separateRB.addActionListener(this);
		meanRB.addActionListener(this);
		meansdRB.addActionListener(this);
		// meansdRB is the only selected radio button, so actionPerformed passes mode 2 to
		// runMonteCarlo unless the mode panel is shown and changed.
		meansdRB.setSelected(true);

		JPanel pan2 = new JPanel();
		pan2.setLayout(new BorderLayout());
		pan2.add(new JPanel(), BorderLayout.NORTH);
		pan2.add(pan2a, BorderLayout.CENTER);
		pan2.add(new JLabel(" "), BorderLayout.SOUTH);
		mainPanel.add(pan2);

		JPanel pan3 = new JPanel();
		mainPanel.add(pan3);
		pan3.setLayout(new BorderLayout());
		pan3.add(new JLabel("Selected:"), BorderLayout.NORTH);
		pan3.add(selectedScrollPane);
		selectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A change of highlight in the right list reruns updateGUI, which reloads the numeric
		// fields from the newly highlighted parameter.
		selectedList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged (ListSelectionEvent e)   {
				selectedList_valueChanged(e);
			}
		});

		selectedList.addMouseListener(new MouseAdapter() {
			public void mouseClicked (MouseEvent me)   {
				if (me.getClickCount() > 1)   {
					String name = (String)selectedList.getSelectedValue();
					moveItemFromSelected(name);
				}
			}
		});
		pan3.add(new JLabel(" "), BorderLayout.SOUTH);

		JPanel pan4 = new JPanel();
		pan4.setLayout(new BorderLayout());
		pan4.add(new JLabel(" "), BorderLayout.NORTH);
		mainPanel.add(pan4);

		JPanel pan4a = new JPanel();
		pan4a.setLayout(new FlowLayout(FlowLayout.CENTER));
		JPanel distPan = new JPanel();
		distPan.add(distChoice);
		pan4a.add(distPan);

		for (int k = 0; k < mcb.dists.size(); k++)   {
			Distribution dist = mcb.dists.elementAt(k);
			distChoice.addItem(dist.name);
		}
		// The initial index 1 needs at least two distributions in mcb.dists; JComboBox rejects an
		// index past the end. The item listener is attached only after this, so the initial choice
		// does not trigger itemStateChanged.
		distChoice.setSelectedIndex(1);
		distChoice.addItemListener(this);

		JPanel meanPanel = new JPanel();
		meanPanel.setLayout(new GridLayout(1,2));
		meanPanel.add(meanLabel);
		meanPanel.add(meanTF);
		pan4a.add(meanPanel);

		JPanel stdPanel = new JPanel();
		stdPanel.setLayout(new GridLayout(1,2));
		stdPanel.add(stdDevLabel);
		stdPanel.add(stdDevTF);
		pan4a.add(stdPanel);

		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new GridLayout(1,2));
		lowerPanel.add(lowerLabel);
		lowerPanel.add(lowerTF);
		pan4a.add(lowerPanel);

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new GridLayout(1,2));
		upperPanel.add(upperLabel);
		upperPanel.add(upperTF);
		pan4a.add(upperPanel);

		// errorField holds the single message set by displayError; word wrapping keeps long
		// validation messages inside the column.
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new BorderLayout());
		errorPanel.setMinimumSize(new Dimension(200,200));
		errorField.setLineWrap(true);
		errorField.setWrapStyleWord(true);
		errorPanel.add(errorField, BorderLayout.CENTER);
		pan4a.add(errorPanel);

		pan4.add(pan4a);

		cancelButton.addActionListener(this);
		runButton.addActionListener(this);
        addButton(runButton);
        addButton(cancelButton);

		updateGUI();
	}

		// Should this parameter be in the parameter list?
    private boolean omitParamFromParamList (String name) {
        // The comparison ignores case, so "dt" or "StopTime" is omitted just as "DT" or "STOPTIME"
        // is.
        for (int i = 0; i < omitParams.length; i++) {
            if (name.equalsIgnoreCase(omitParams[i])) {
                return true;
            }
        }
        return false;
    }

	/**
	 * The distribution whose fields are shown is the highlighted right-list parameter's own one if
	 * there is a parameter, otherwise the one named in the combo. updatingGUI is raised for the
	 * whole refresh so the combo changes made by updateNumericTextFields return early in
	 * itemStateChanged.
	 */
	private void updateGUI ()   {
		Distribution curDist = null;
    	updatingGUI = true;

		// selectedParam is the instance of MParam which corresponds to the
		// highlighted item in the right list
		MParam param = getSelectedParam();
		String distName = (String)distChoice.getSelectedItem();
		if (param != null)   {
			curDist = param.dist;
		} else	{
			// look up the distribution named in distChoice
			curDist = mcb.findDistribution(distName);
		}

		// show or hide the limit and mean/std fields depending on the distribution
		boolean distTruncated = curDist.isTruncated;
		lowerLabel.setVisible(distTruncated);
		lowerTF.setVisible(distTruncated);
		upperLabel.setVisible(distTruncated);
		upperTF.setVisible(distTruncated);

		boolean showMeanAndStd = curDist.showMeanAndStd;
		meanLabel.setVisible(showMeanAndStd);
		meanTF.setVisible(showMeanAndStd);
		stdDevLabel.setVisible(showMeanAndStd);
		stdDevTF.setVisible(showMeanAndStd);

			// make sure each list has a selection
		Object[] paramNames = paramList.getSelectedValues();		// in left list
		// Each non-empty list is given a highlight, so getSelectedParam returns a parameter
		// whenever the right list has entries. Setting the right list's index here fires
		// selectedList_valueChanged, which runs updateGUI again from inside this call.
		if (paramNames.length == 0 && paramListModel.getSize() > 0)   {
			paramList.setSelectedIndex(0);
		}
		Object[] selectedNames = selectedList.getSelectedValues();	// in right list
		if (selectedNames.length == 0 && selectedListModel.getSize() > 0)   {
			selectedList.setSelectedIndex(0);
		}
		updateButtons(); 				// from the selection
		updateNumericTextFields();
		updatingGUI = false;
	  }

  	/**
  	 * Add needs something on the left, Remove and Run need something on the right. Run is also
  	 * switched off by displayError whenever a message is showing.
  	 */
  	private void updateButtons ()   {
		addButton.setEnabled(paramListModel.getSize() > 0);
		removeButton.setEnabled(selectedListModel.getSize() > 0);
		runButton.setEnabled(selectedListModel.getSize() > 0);
  	}

		// validate all the values and copies them to curParam
	private boolean updateCurParam ()   {
		double mean = 0;
		double stdev = 1.0;
		double lower = -1.0E99;
		double upper = 1.0E99;

		// selected param from the right list box
		MParam curParam = getSelectedParam();
		// Distribution info for the current param; based on distribution currently selected
		Distribution curDist = mcb.findDistribution((String)distChoice.getSelectedItem());
		// An empty message also re-enables Run through displayError; any later failure disables it
		// again.
		displayError("");				// clear out the message window
		// which records the field being parsed, so the catch below can name the field whose text
		// was not a number.
		int which = 0;
		try   {
			which = NUMRUNS;
			int value = runsTF.getIntValue();
			runsLabel.setForeground(Color.black);
			// A run count of zero or less shows an error and stops validation.
			if (value <= 0)   {
				displayError("Number of runs must be greater than 0.");
				runsLabel.setForeground(Color.red);
				return false;
			}
			if (curParam != null)   {
				which = LOWER;
				lower = lowerTF.getDoubleValue();
				// The absolute limits come from the distribution named in the combo, not from the
				// parameter's stored distribution.
				if (lower < curDist.absLowerLimit)   {
					displayError("Minimum value for " + curParam.getName()
									+ " must be at least " + curDist.absLowerLimit);
					lowerLabel.setForeground(Color.red);
					return false;
				}

				which = UPPER;
				upper = upperTF.getDoubleValue();
				if (upper > curDist.absUpperLimit)   {
					displayError("Maximum value for " + curParam.getName()
									+ " must be less than " + curDist.absUpperLimit);
					upperLabel.setForeground(Color.red);
					return false;
				}
				// Equal limits fail too; for example minimum 5 and maximum 5.
				if (lower >= upper)   {
					displayError("Minimum value (" + lower +
								") for " + curParam.getName() + " must be less than " +
								 "maximum value (" + upper + ")");
					lowerLabel.setForeground(Color.red);
					return false;
				}
				if (curParam.dist.showMeanAndStd)   {
					which = MEAN;
					mean = meanTF.getDoubleValue();
					if (mean <= lower || mean >= upper)   {
						displayError("Mean for " + curParam.getName()
								 + " must be between minimum (" + lower + ") " + "and maximum (" + upper + ")");
						 meanLabel.setForeground(Color.red);
						return false;
					}
					which = STDDEV;
					stdev = stdDevTF.getDoubleValue();
					if (stdev <= 0)   {
						displayError("Standard deviation for " + curParam.getName()
									+ " must be greater than 0.");
					 	stdDevLabel.setForeground(Color.red);
						return false;
					}
				}
				// Ensures the parameter has a distribution before the limits are stored; an
				// existing one is kept and only overwritten field by field.
				addDistributionToParam(curParam);
				curParam.dist.lower = lower;
				curParam.dist.upper = upper;
				if (curParam.dist.showMeanAndStd)   {
					curParam.dist.mean = mean;
					curParam.dist.stdDev = stdev;
				}
			}

		} catch (NumberFormatException nfe) {
			String badStr = "";
			switch (which)   {
			case MEAN:
				badStr = meanTF.getText();
				meanLabel.setForeground(Color.red);
				break;
		 	case STDDEV:
		 		badStr = stdDevTF.getText();
		 		stdDevLabel.setForeground(Color.red);
				break;
		 	case LOWER:
				badStr = lowerTF.getText();
				lowerLabel.setForeground(Color.red);
				break;
		 	case UPPER:
		 		badStr = upperTF.getText();
		 		upperLabel.setForeground(Color.red);
			 	break;
			case NUMRUNS:
				badStr = runsTF.getText();
				runsLabel.setForeground(Color.red);
				break;
			}
			displayError("Invalid number (" + badStr + ") for " + whichDescription[which]);
			 return false;
		}
		// Labels are reset to black only after a fully successful pass, so a red label stays red
		// until all values validate.
		stdDevLabel.setForeground(Color.black);
		meanLabel.setForeground(Color.black);
		upperLabel.setForeground(Color.black);
		lowerLabel.setForeground(Color.black);
		runButton.setEnabled(true);
		return true;
	}

	/* close the dialog */
	public void windowClosing (WindowEvent e)   {
		setVisible (false);
	}

  	// handles item state changes
  	public void itemStateChanged (ItemEvent event)   {
    	Object source = event.getSource();
		if (updatingGUI) return;

		if (source.equals(distChoice))   {
			String newDistName = (String)distChoice.getSelectedItem();
			MParam curParam = getSelectedParam();
			if (curParam != null && newDistName != curParam.dist.name)   {
				mcb.updateParamDist(curParam, newDistName);
			}
		}
		updateCurParam();
		updateGUI();
    }

    /**
     * Fills the fields from the highlighted parameter's distribution, or else with mean 0, std.
     * dev. 1.0 and the combo distribution's default limits. The fields are editable only while a
     * right-list entry is highlighted. The combo's setSelectedItem fires itemStateChanged, which
     * the caller's updatingGUI flag makes return early.
     */
    private void updateNumericTextFields()   {
		boolean on = false;
		String name = null;
  		int sel = selectedList.getSelectedIndex();
		if (sel >= 0)   {
	  		on = true;
	  		name = (String)selectedList.getSelectedValue();
		}

		MParam param = mcb.findParam(name);
  		if (param != null)   {
	    	meanTF.setValue(param.dist.mean);
	    	stdDevTF.setValue(param.dist.stdDev);
	    	lowerTF.setValue(param.dist.lower);
	    	upperTF.setValue(param.dist.upper);
		    distChoice.setSelectedItem(param.dist.name);
  		}  else	{	// use the default undefined distribution from selected distribution
			String distName = (String)distChoice.getSelectedItem();
	  		Distribution curDist = mcb.findDistribution(distName);
	    	meanTF.setValue(0);
	    	stdDevTF.setValue(1.0);
	    	lowerTF.setValue(curDist.defaultLowerLimit);
	    	upperTF.setValue(curDist.defaultUpperLimit);
		    distChoice.setSelectedItem(curDist.name);
  		}

   	meanTF.setEnabled(on);
    stdDevTF.setEnabled(on);
    lowerTF.setEnabled(on);
    upperTF.setEnabled(on);
	}

	private void showLimits (boolean on)   {
		lowerLabel.setVisible(on);
		lowerTF.setVisible(on);
		upperLabel.setVisible(on);
		upperTF.setVisible(on);
	}

	/**
	 * Any exception from a button action is reported through app.debug rather than propagated, and
	 * updateGUI runs after every handled action, including plain radio button clicks.
	 */
	public void actionPerformed (ActionEvent event)   {
		try   {
			Object source = event.getSource();

			if (source.equals(addButton))   {
				Object[] names = paramList.getSelectedValues();
				for (int i = 0; i < names.length; i++)   {
					moveParamToSelected((String)names[i]);
				}
			}  else if (source.equals(removeButton))   {
				Object[] names = selectedList.getSelectedValues();
				for (int i = 0; i < names.length; i++)   {
					moveItemFromSelected((String)names[i]);
				}
			}  else if (source.equals(cancelButton))   {
				ok = false;
				setVisible(false);
			}  else if (source.equals(runButton))   {
				// Mode 0 keeps runs separate, 1 computes the mean and 2 the mean and standard
				// deviation, matching the radio button labels; 2 is the fallback when none is
				// selected.
				int mode = 2;
				if (separateRB.isSelected())   {
					mode = 0;
				}	else if (meanRB.isSelected())   {
					mode = 1;
				}	else if (meansdRB.isSelected())   {
					mode = 2;
				}
				runMonteCarlo(mode);
			}
			updateGUI();
		}  catch (Exception ex)   {
			app.debug.report(ex);
		}
	}

  	// user changed right list selection
	void selectedList_valueChanged (ListSelectionEvent e)   {
		updateGUI();
	}

	/**
	 * Returns null when the right list has no highlight; otherwise the parameter is looked up by
	 * its displayed name.
	 */
	private MParam getSelectedParam ()   {
		int idx = selectedList.getSelectedIndex();
		if (idx < 0)   {		// nothing selected
			return null;
		}
		return mcb.findParam((String)selectedList.getSelectedValue());
	}

	/**
	 * Places dlg so its centre matches this dialog's centre. Example: this dialog at (100,100)
	 * sized 700x350 and dlg sized 200x100 gives (100+350-100, 100+175-50) = (350,225).
	 */
	private void centerDialog (JDialog dlg)   {
		Dimension dim = getSize();
		Point pt = getLocation();
		Dimension dlgDim = dlg.getSize();
		dlg.setLocation(pt.x + dim.width / 2 - dlgDim.width / 2,
				pt.y + dim.height / 2 - dlgDim.height / 2);
  	}

  	/**
  	 * Run is enabled only when the message is empty, so the button's state follows the last
  	 * validation result.
  	 */
  	private void displayError (String str)   {
  		runButton.setEnabled(str.equals(""));
  		errorField.setText(str);
  	}

    public void runMonteCarlo(int mode) {
		boolean error = false;
        // A fresh Random on each run gives a new random sequence instead of continuing the
        // previous one.
        mcb.rand = new Random();  //use a new set of random numbers
        // The highlighted parameter's current inputs are validated and stored first; if they fail,
        // nothing is run.
        if (updateCurParam())   {			// extract and validate info on the current param
            try   {
                for (int i = 0; i < mcb.params.size(); i++)   {
                    MParam param = mcb.params.elementAt(i);
                    if (param.inSelectedList)   {
                    	app.debug.logln(param.getName() + ": "
                    		+ "mean: " + param.dist.mean +
                    		" stdDev: " + param.dist.stdDev +
                    		" minimum: " + param.dist.lower +
                    		" maximum: " + param.dist.upper);

    				    // Each selected truncated parameter is checked for a minimum at or above
    				    // its maximum; such a case sets error, and the dialog then stays open with
    				    // the message instead of closing with ok set.
    				    if (param.dist.lower >= param.dist.upper && param.dist.isTruncated)   {
    					    displayError(param.getName() + " maximum must be greater than its minimum.");
    					    error = true;
    					}
                    }
                }
                // The run count is parsed the same way as in IntTextField.getIntValue; unparsable
                // text ends in the NumberFormatException branch below.
                mcb.numberOfRuns = Integer.valueOf(runsTF.getText()).intValue();
                mcb.showHistogram = histogramCB.isSelected();
                mcb.runMonteCarlo(mode);
				if (!error)   {
					ok = true;
					setVisible(false);
				}
			} catch (NumberFormatException nfe) {
				displayError("Invalid Number of runs: " + runsTF.getText());
			} catch (Exception ex)   {
				app.debug.report(ex);
			}
		}
    }

    /**
     * The parameter keeps its distribution, so adding it back later restores its previous values.
     * The moved name goes to the end of the left list and is highlighted there, and the right
     * list's last entry is highlighted if any remain.
     */
    private void moveItemFromSelected (String name)   {
		MParam param = mcb.findParam(name);
		if (param != null)   {
	    	param.inSelectedList = false;
	    	selectedListModel.removeElement(name);
	    	paramListModel.addElement(name);
		        // highlight the last item in the added list
	    	paramList.setSelectedIndex(paramListModel.getSize()-1);
	    	if (selectedListModel.getSize() > 0)
			selectedList.setSelectedIndex(selectedListModel.getSize()-1);
		}
    }

    /**
     * Creates a distribution only when the parameter has none, using the combo's current choice;
     * an existing one is left alone.
     */
    private void addDistributionToParam(MParam param)   {
    	if (param.dist == null)   {
    		String distName = (String)distChoice.getSelectedItem();
    		param.dist = mcb.createDistribution(distName);
    	}
	}

	/**
	 * Highlighting the new last entry of the right list fires selectedList_valueChanged and so
	 * updateGUI before the distribution is ensured and the inputs are validated.
	 */
	private void moveParamToSelected (String name)   {
    	MParam param = mcb.findParam(name);
    	if (param != null)   {
	    	param.inSelectedList = true;
	    	paramListModel.removeElement(name);
	    	selectedListModel.addElement(name);
	    	selectedList.setSelectedIndex(selectedListModel.getSize()-1);	// move the highlight
	    	addDistributionToParam(param);		// make sure the dist is created and a pointer is copied to it
	    	updateCurParam();					// copies and validates input from current param
		}
	}

	/**
	 * Four-column text field for the run count; value caches the last number parsed or set.
	 */
	class IntTextField extends JTextField   {
		int value;

		// IntTextField constructor
        public IntTextField (MonteCarloDialog mcd)   {
            setColumns(4);
	  	    addKeyListener(new MyKeyAdapter());
		}

		/**
		 * Text that is not a plain integer, such as "1.5" or an empty field, throws
		 * NumberFormatException, which updateCurParam reports against the runs field.
		 */
		public int getIntValue ()   throws NumberFormatException   {
		    String str = getText();
			value = Integer.valueOf(str).intValue();
			return value;
		}

		public void setValue (int value)   {
			this.value = value;
			setText("" + value);
		 }

	    /**
	     * Revalidating on every key release makes errors appear and clear while the user types.
	     */
	    class MyKeyAdapter extends KeyAdapter   {
		    public void keyReleased (KeyEvent event)   {
		  	    updateCurParam();
	    	}
	  	}
    }

    /**
     * Text field for mean, std. dev. and limits; like IntTextField it revalidates on each key
     * release.
     */
    class DoubleTextField extends JTextField   {
		double value;

        public DoubleTextField()   {
	  	    addKeyListener(new MyKeyAdapter());
		}

		/**
		 * Double.valueOf ignores leading and trailing whitespace, so " 2.5" parses as 2.5, while
		 * an empty field throws.
		 */
		public double getDoubleValue ()   throws NumberFormatException   {
	  	    double oldValue = value;
	  	    String str = getText();
			value = Double.valueOf(str).doubleValue();
			return value;
    	}

    	/**
    	 * The text is the Java string form of the number, e.g. 1.0 becomes "1.0" and -1.0E99
    	 * becomes "-1.0E99".
    	 */
    	public void setValue (double value)   {
			this.value = value;
			setText("" + value);
	 	}

		class MyKeyAdapter extends KeyAdapter   {
			public void keyReleased (KeyEvent event)   {
				updateCurParam();	// called on keyReleased
    		}
  		}
	}

	/**
	 * Parameter names kept out of the left list; compared without regard to case.
	 */
	private String[] omitParams = {"DT", "DTMIN", "DTMAX", "DTOUT", "TOLERANCE", "ROOTTOL", "STARTTIME", "STOPTIME"};
	/**
	 * These codes index whichDescription, so its entries must stay in the same order.
	 */
	public static final int MEAN = 0;
	public static final int STDDEV = 1;
	public static final int LOWER = 2;
	public static final int UPPER = 3;
	public static final int NUMRUNS = 4;
	String[] whichDescription = { "mean", "standard deviation", "minimum", "maximum", "number of runs"};

	/**
	 * The 30-pixel top inset leaves space above the four columns; the other sides get 10.
	 */
	class MainPanel extends JPanel   {
	    public Insets getInsets ()   {
			return new Insets (30,10,10,10);
	    }
    }

  	private MainPanel mainPanel = new MainPanel();

	private DefaultListModel paramListModel = new DefaultListModel();
	private JList paramList = new JList(paramListModel);
	private JScrollPane paramScrollPane = new JScrollPane(paramList);
	private JButton addButton = new JButton(" >> Add >> ");
	private JButton removeButton = new JButton("<< Remove <<");
	private IntTextField runsTF;
	private JLabel runsLabel = new JLabel("Runs: ");
	private JCheckBox histogramCB = new JCheckBox();
	private JPanel modePanel = new JPanel();
	private ButtonGroup modeGroup = new ButtonGroup();
	private JRadioButton separateRB = new JRadioButton();
	private JRadioButton meanRB = new JRadioButton();
	private JRadioButton meansdRB = new JRadioButton();
	private JLabel modeLabel = new JLabel("Mode");

	private DefaultListModel selectedListModel = new DefaultListModel();
	private JList selectedList = new JList(selectedListModel);
	private JScrollPane selectedScrollPane = new JScrollPane(selectedList);
	private JCheckBox updateCB = new JCheckBox("update all parameters");

	private JComboBox distChoice = new JComboBox();
	private JLabel lowerLabel = new JLabel("Minimum");
	private JLabel upperLabel = new JLabel("Maximum");
	private JLabel meanLabel = new JLabel("Mean");
	private JLabel stdDevLabel = new JLabel("Std. Dev.");

	private JButton cancelButton = new JButton(cn.cancelStr);
	private JButton runButton = new JButton(cn.runStr);

	private DoubleTextField meanTF = new DoubleTextField();
	private DoubleTextField stdDevTF = new DoubleTextField();
  	private DoubleTextField lowerTF = new DoubleTextField();
  	private DoubleTextField upperTF = new DoubleTextField();
	private JTextArea errorField = new JTextArea();

	/**
	 * True while updateGUI is running; itemStateChanged returns early when it is set.
	 */
	private boolean updatingGUI;
	/**
	 * Set true only when a run finishes without a limit error and the dialog closes; Cancel sets
	 * it false.
	 */
	public boolean ok = false;
    public  MonteCarloBase   mcb;

}
