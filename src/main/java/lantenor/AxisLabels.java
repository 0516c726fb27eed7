/*
 * Panel for editing three axis labels, with rows 0, 1 and 2 for X, left Y and right Y, each
 * holding a text field and a default checkbox. The constructor builds the rows and then calls
 * OnInitDialog, which reads each checkbox state from the view and fills that row. Toggling a
 * checkbox refreshes its row through update. OnOK writes every row back to the view by the same
 * index.
 */
package lantenor;

import graph.COutputView;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AxisLabels extends JPanel implements ActionListener {

	COutputView view;
	JLabel labels[] = new JLabel[3];
	FocusTextField [] label = new FocusTextField[3];  // Axis label text
	JCheckBox [] dflt = new JCheckBox[3]; 
	JPanel panels[] = new JPanel[3];
		
	
	public AxisLabels( COutputView view, OkCancelDialog okc ) {
		this.view = view;
		setLayout( new FlowLayout( FlowLayout.CENTER ));
		this.view = view;
		for ( int i = 0; i < 3; i++ ) {
			panels[i] = new JPanel();
			JPanel pan = panels[i];
			add( pan );

			Dimension textDim = new Dimension( 70, 25 );

			labels[i] = new LabelLabel();
			if ( i == 0 ) labels[i].setText( "X Axis:" );
			if ( i == 1 ) labels[i].setText( "Left Y Axis:" );
			if ( i == 2 ) labels[i].setText( "Right Y Axis:" );
			pan.add( labels[i] );
			label [i] = new FocusTextField( okc );
			label [i].setMinimumSize( textDim );
			label [i].setPreferredSize( textDim );
			pan.add( label [i] );
			dflt[i] = new JCheckBox("default");
			dflt[i].addActionListener( this );
			pan.add( dflt[i] );
		}
		OnInitDialog();
				
	} // end AxisLabels()
	
	
	/**
	 * Maps the event source back to its row; only the checkboxes are registered with this
	 * listener.
	 */
	public void actionPerformed( ActionEvent ae ) {
		Object source = ae.getSource();

		for ( int i = 0; i < 3; i++ ) {
			if ( source == dflt[i] ) {
				switch ( i ) {
				case 0 : OnXDefault (); break;
				case 1 : OnY1Default(); break;
				case 2 : OnY2Default(); break;
				}
			}
		}
	}
	
	class LabelLabel extends JLabel {
		Dimension dim = new Dimension( 70, 25 );
		public LabelLabel()  { super(); setMinimumSize( dim ); setPreferredSize( dim );}
		public LabelLabel( String str )  { super( str ); setMinimumSize( dim ); setPreferredSize( dim );}
	}



	/////////////////////////////////////////////////////////////////////////////
	// AxisLabels message handlers

	boolean OnInitDialog() {

		for ( int i = 0; i < 3; i++ ) {
			dflt[i].setSelected( view.get_autolabel( i ));
			update( i, false );
		}
		return true;  
	}

	void OnXDefault() {
		update( 0, true );
	}

	void OnY1Default() {
		update( 1, true );
	}

	void OnY2Default() {
		update( 2, true );
	}

	void update( int i, boolean sel )
	{
		// A checked box shows the view's default text in a disabled field; an unchecked box shows
		// the custom label. When the user unchecks it, the whole text is selected and focused for
		// editing.
		boolean cust = !dflt[i].isSelected();
		label[i].setText( view.get_label( i, !cust ));
		label[i].setEnabled( cust );
		if ( sel && cust ) 	{
			label[i].select( 0, Integer.MAX_VALUE ); 
			label[i].requestFocus();
		}
	}




	public boolean OnOK() {
		int i;

		// Checked rows go back to automatic labels and their field text is ignored; the other rows
		// pass the field text to setLabel, even if it is empty.
		for ( i = 0; i < 3; i++ ) { 
			if ( dflt[i].isSelected() ) {
				view.set_autolabel( i );
			}
			else {
				String str = label[i].getText();
				view.setLabel( i, str );
			}
		}  	

		return true;
	} // end OnOK

} //end class AxisLabels
