/*
 * Keeps a list of named parameter sets in step with a combo box of their names, and applies
 * whichever set is selected to the document's model. Each set carries an integration method name,
 * a note and a vector of parameter entries. Selecting a set does three things: it copies every
 * entry's dfl value into the model by symbol index, selects the set's method in the
 * ParameterPanel, and tells the panel the model changed. paramSets and the combo hold the same
 * names in the same order, and the add, replace and delete methods edit both. The rebuilding flag
 * mutes the item listener while the combo is refilled or cleared, so a set is applied only by the
 * final selection.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * A panel to show, select and edit the parameter sets of a document.
 */
public class ParameterSetsPanel extends JPanel implements ItemListener, ActionListener {
	/**
	 * Every set operation goes through this panel: it supplies the document, the integration
	 * method combo and the model-change notification.
	 */
	private ParameterPanel pp;
	private JComboBox paramSetCombo = new JComboBox();
	private JLabel nameLabel = new JLabel("Sets: ");
	private JTextField nameField = new JTextField( 20 );
	private JPanel buttonPanel = new JPanel();
	private JButton newSetButton = new MyButton("New");
	private JButton editSetButton = new MyButton("Edit");
	private JButton deleteSetButton = new MyButton("Del");		
	private JTextArea noteTextArea = new JTextArea( 3, 30 );
	private ElviMex app = ElviMex.app;
	/**
	 * Runs parallel to the combo items: index i here is the set named by combo item i, which
	 * deleteParamSet and replaceParamSet rely on.
	 */
	public Vector<ParamSet> paramSets = new Vector<ParamSet>();
	/**
	 * Name of the set that updateEquationParamSet rebuilds from the document's current parameters;
	 * findParamSet matches it ignoring case.
	 */
	public static String equationSetName = "Default parameter set";
	/**
	 * True while the combo is being refilled or cleared; itemStateChanged returns at once while it
	 * is set.
	 */
	boolean rebuilding;
	
	/**
	 * @param pp the ParameterPanel
	 */
	public ParameterSetsPanel(ParameterPanel pp) {
		this.pp = pp;
		buttonPanel.setVisible( true );
		noteTextArea.setEditable( false );
		nameLabel.setText("Sets:");
		nameField.setVisible( false );

		JPanel northPanel = new JPanel();
		setLayout(new BorderLayout());
		add( northPanel );
		northPanel.add( nameField );
		nameField.setVisible( false );
		nameField.setMinimumSize( new Dimension( 80, 21 ) );		
		paramSetCombo.setMinimumSize( new Dimension( 80, 20 ) );
		paramSetCombo.setPreferredSize( new Dimension( 150, 20 ) );
		paramSetCombo.addItemListener( this );
		northPanel.add( paramSetCombo, null );
		add( northPanel, BorderLayout.NORTH );
		buttonPanel.setLayout( new GridLayout( 1, 3, 0, 0 ) );

		buttonPanel.add( newSetButton, null );
		newSetButton.addActionListener( this );
		buttonPanel.add( editSetButton, null );
		editSetButton.addActionListener( this );
		buttonPanel.add( deleteSetButton, null );
     
		//set the margins to zero
		Insets insets = newSetButton.getMargin();
     		// Only the side margins are zeroed, and top and bottom keep the New button's values,
     		// so the three labels fit the one-row grid.
     		insets.left=0; insets.right=0;
     		newSetButton.setMargin(insets);
     		editSetButton.setMargin(insets);
     		deleteSetButton.setMargin(insets);
		
     		deleteSetButton.addActionListener( this );
		noteTextArea.setEditable( false );
		noteTextArea.setLineWrap( true );
		JScrollPane noteScrollPane = new JScrollPane( noteTextArea );
		noteScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		noteScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add( noteScrollPane, BorderLayout.CENTER );
		noteTextArea.setMinimumSize( new Dimension( 140, 21 ) );
		noteTextArea.setPreferredSize( new Dimension( 140, 168 ) );
		add( buttonPanel, BorderLayout.SOUTH );
	}
	
	/**
	 * A button with a small plain font.
	 */
	class MyButton extends JButton {
	     final Font plainFont = new Font("Dialog", Font.PLAIN, 10);
	     public MyButton(String text) {
	          super(text);
	          setFont(plainFont);
	     }
	}
	

	/**
	 * Used to pick up selections of a Parameter Set and to set the text note.
	 */
	public void itemStateChanged( ItemEvent ie ) {
		// Events caused by programmatic refills are ignored here; the explicit selection made
		// after the refill does the work.
		if (rebuilding)
			return;
		try {
			if ( ie.getSource().equals( paramSetCombo ) ) {
				String paramSetName = ( String ) paramSetCombo.getSelectedItem();
				ParamSet ps = findParamSet( paramSetName );
				// ps is null when nothing is selected or the name is unknown, because an index of
				// -1 gives a null item, which matches no name; then only the buttons are
				// refreshed.
				if (ps != null) {
					pp.imethodsComboBox.setSelectedItem( ps.getImethod() );
					noteTextArea.setText( ps.getNote() );
					Model model = pp.doc.getModel();
					int size = ps.getParamsSize();
					if (size > 0) {
						// Each entry writes its dfl value into the model at its symidx; model
						// parameters not listed in the set keep their current values.
						for (int k = 0; k < ps.getParamsSize(); k++) {
							parm_info param = ps.getParamAt( k );
							model.setParam( param.symidx, param.dfl );
						}
					}
					pp.notifyModelChanged();
				}
				updateButtons();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}


	/**
	 * Handles the New, Edit and Del buttons.
	 */
	public void actionPerformed( ActionEvent ae ) {
		try {
			if ( ae.getSource() == newSetButton ) {
				makeNewParamSet();
			} else if ( ae.getSource() == editSetButton ) {
				String name = ( String ) paramSetCombo.getSelectedItem();
				editParamSet( name );
			} else if ( ae.getSource() == deleteSetButton ) {
				String name = ( String ) paramSetCombo.getSelectedItem();
				// The selected index is passed along because deleteParamSet removes the combo item
				// by position, not by name.
				int idx = paramSetCombo.getSelectedIndex();
				deleteParamSet( name, idx );
			}
		} catch( Exception ex ) {
			app.debug.report(ex);
		}
	}

	
	/**
	 * Builds a set named equationSetName from the document's current parms and from the model's
	 * current integration method, looked up by index in ElviMex.integrationMethods. It then
	 * replaces the existing set of that name or adds a new one. Both paths end by selecting the
	 * set, so its values reach the model at once.
	 */
	public ParamSet updateEquationParamSet() {
		ParamSet oldEquationSet = findParamSet(equationSetName);
		String name = equationSetName;
		String note = "Parameter set for original equations."; 
		int imeth = pp.doc.getModel().getimethod(); 
		ElviMex app = ElviMex.app;
		String imethod = ElviMex.integrationMethods[ imeth ];
		Vector<parm_info> parms = pp.doc.getParms(); // Parm vector as currently in the doc
		ParamSet newEquationSet = new ParamSet( pp.doc, name, note, parms, imethod );
		if (oldEquationSet != null)
			replaceParamSet(newEquationSet);
		else
			addParamSet(newEquationSet);
		updateButtons();
		return newEquationSet;
	}

	
	/**
	 * Removes the first set whose name equals name exactly and whose canDelete is true; a set that
	 * cannot be deleted leaves both lists untouched. The combo item is removed at idx, then the
	 * first item is selected.
	 */
	private void deleteParamSet(String name, int idx) {
		for (int i = 0; i < paramSets.size(); i++) {
			ParamSet ps = paramSets.elementAt( i );
			if (ps.getName().equals( name ) && ps.canDelete()) {
				paramSets.remove(ps);
				paramSetCombo.removeItemAt( idx );
				paramSetCombo.setSelectedIndex( 0 );
				break;
			}
		}
	}


	/**
	 * Opens a ParamSetDialog on the set found by name, passing true; makeNewParamSet passes false
	 * for a set that is not yet in the list.
	 */
	public void editParamSet(String name) throws Exception {
		ParamSet ps = findParamSet( name );
		ParamSetDialog psd = new ParamSetDialog( pp.doc, this, ps, true );
		app.centerOnScreen( psd );
	}

	
	/**
	 * Static, so every panel shares one counter. It numbers new set names and the '.' suffixes
	 * that break name clashes, and it only grows.
	 */
	static int next = 1;
	
	/**
	 * A new parameter set uses the current pp imethod for its method and makes a copy of the
	 * parameter settings.
	 * @throws Exception
	 */
	public void makeNewParamSet() throws Exception {
		// Example: with next at 1 and ParameterSet1 already present, the loop tries ParameterSet1,
		// settles on ParameterSet2, and leaves next at 3.
		String name = "ParameterSet" + next++;
		while (null != findParamSet( name )) {	// pick a name that is not in use yet
			name = "ParameterSet" + next++;
		}
		String note = "<enter set description>";
		String imethod = ( String ) pp.imethodsComboBox.getSelectedItem();
		Vector<parm_info> params = pp.doc.getParms();	// Parm vector as currently in the doc
		// The set gets the vector returned by pp.makeCopy, not the document's own parms vector;
		// the set is not added to paramSets here, only handed to the dialog.
		Vector<parm_info> copyParams = pp.makeCopy( params, false); 
		ParamSet ps = new ParamSet( pp.doc, name, note, copyParams, imethod );
		ParamSetDialog psd = new ParamSetDialog( pp.doc, this, ps, false );
		app.centerOnScreen( psd );
	}


	/**
	 * Linear search, ignoring case, that returns the first match; a null name matches nothing, so
	 * the result is null, as when no set has the name.
	 */
	public ParamSet findParamSet(String name) {
		for (int i = 0; i < paramSets.size(); i++) {
			ParamSet tmps = paramSets.elementAt( i );
			if (tmps.getName().equalsIgnoreCase( name )) {
				return tmps;
			}
		}	
		return null;
	}


	/**
	 * Prints all parameter sets to standard output, for debugging.
	 */
	void dumpParamSets(String message) {
		System.out.println(message);
		Model model = pp.doc.getModel();
		for (int i = 0; i < paramSets.size(); i++) {
			ParamSet tmps = paramSets.elementAt( i );
			System.out.println(tmps.getName() + " " + tmps.getImethod() + " " + tmps.getNote());
			for (int k = 0; k < tmps.getParamsSize(); k++) {
				parm_info param = tmps.getParamAt( k );
				String name = model.getname( param.symidx );
				System.out.print(name + " " + param.dfl + " ");
			}
			System.out.println();
		}
	}

	
	/**
	 * Edit and Del share the canDelete test. When no set matches the selection, the buttons and
	 * note keep their previous state.
	 */
	void updateButtons() {
		String selected = ( String ) paramSetCombo.getSelectedItem();
		ParamSet ps = findParamSet( selected );
		if (ps != null) {
			deleteSetButton.setEnabled( ps.canDelete() );
			editSetButton.setEnabled( ps.canDelete() );
			noteTextArea.setText( ps.getNote() );
		}
	}

	/**
	 * Finds old by name, with the last match winning, and puts ps in its slot. If another set
	 * already has ps's name, ps takes a suffix first: replacing 'A' by a set named 'B' while 'B'
	 * exists, with next at 4, stores 'B.4'. Because of the else-if, the slot being replaced never
	 * counts as a clash, so a set can keep its own name. If old is absent, false is returned and
	 * neither list changes, though ps may already be renamed.
	 */
	public boolean replaceParamSet(ParamSet old, ParamSet ps) {
		int replace = paramSets.size();
		for (int i = 0; i < paramSets.size(); i++) {
			if (paramSets.elementAt(i).getName().equalsIgnoreCase( old.getName() )) {
				replace = i;
			} else if (paramSets.elementAt(i).getName().equalsIgnoreCase( ps.getName() )){
				ps.setName(ps.getName() + "." + next++);	
			}
		}
		if (replace == paramSets.size()) return false;
		DefaultComboBoxModel mod = ( DefaultComboBoxModel ) paramSetCombo.getModel();
		// Adding to an emptied DefaultComboBoxModel selects the first element and fires events;
		// the flag keeps those from applying sets in the middle of the rebuild.
		rebuilding = true;
		mod.removeAllElements();
		for (int i = 0; i < paramSets.size(); i++) {
			if (i == replace) {
				mod.addElement( ps.getName() );
			} else {
				mod.addElement( paramSets.elementAt( i ).getName() );
			}
		}
		paramSetCombo.setSelectedIndex( -1 );
		rebuilding = false;
		// ps is stored before the final selection so that itemStateChanged finds it by its new
		// name and applies its values.
		paramSets.setElementAt( ps, replace );
		paramSetCombo.setSelectedIndex( replace );
		return true;
	}

	
	/**
	 * Replaces the set that has ps's name, in place; returns false with no change when none
	 * matches, so the caller can add ps instead.
	 */
	public boolean replaceParamSet(ParamSet ps) {
		for (int i = 0; i < paramSets.size(); i++) {
			ParamSet tmps = paramSets.elementAt( i );
			if (tmps.getName().equalsIgnoreCase( ps.getName() )) {
				paramSets.setElementAt( ps, i );
				// Clearing the selection first makes the selection actually change, because a JComboBox
				// only fires an ItemEvent when the selection changes. The replaced set is then
				// applied again.
				rebuilding = true;
				paramSetCombo.setSelectedIndex( -1 );
				rebuilding = false;
				paramSetCombo.setSelectedIndex( i );
				return true;
			} 
		} 
		return false;
	}

	
	/**
	 * Renames ps on a name clash, then appends it. The loop keeps comparing against the new name,
	 * so a name such as 'X.5' is checked against the remaining sets too. Always returns true.
	 */
	public boolean addParamSet(ParamSet ps) {
		for (int i = 0; i < paramSets.size(); i++) {
			ParamSet tmps = paramSets.elementAt( i );
			if (tmps.getName().equalsIgnoreCase( ps.getName() )){
				ps.setName(ps.getName() + "." + next++);	
			}
		}
		paramSets.add( ps );
		rebuilding = true;
		// addItem on an empty combo selects the new item. The flag and the reset to -1 make the
		// final setSelectedItem a real change, which fires and applies ps.
		paramSetCombo.addItem( ps.getName() );
		paramSetCombo.setSelectedIndex( -1 );
		rebuilding = false;
		paramSetCombo.setSelectedItem( ps.getName() );
		return true;
	}


}
