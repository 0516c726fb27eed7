/*
 * Panel for entering the scales of three axes, with rows 0 to 2 for X, left Y and right Y. Each
 * row has minimum, maximum and division fields plus auto and log checkboxes, and a fourth panel
 * holds the column headers. OnInitDialog, called at the end of the constructor, copies each axis's
 * auto and log settings into the checkboxes and fills the fields. In auto mode the fields are
 * disabled and show the scale the axis would compute; in manual mode they are editable.
 * OnKillActive parses and checks the manual rows into the scale array. OnOK applies that array and
 * the checkboxes to the axes only if that check passes.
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

public class AxisScales extends JPanel implements ActionListener {

	COutputView view;

	ScaleLabel labels[] = new ScaleLabel[3];
	FocusTextField [] fmin  = new FocusTextField[3];  // minimum
	FocusTextField [] fmax  = new FocusTextField[3];  // maximum
	FocusTextField [] fdiv  = new FocusTextField[3];  // number of divisions
	JCheckBox      [] fauto = new JCheckBox     [3];
	JCheckBox      [] flog  = new JCheckBox     [3];
	/**
	 * Parsed manual scales, one per row; OnOK hands these same objects to the axes.
	 */
	Scale	   [] scale = new Scale      [3];
	JPanel pans [] = new JPanel[4];
	axis_settings_dlg parent;


	public AxisScales( COutputView view, axis_settings_dlg okc ) {
		this.parent = okc;
		setLayout( new FlowLayout( FlowLayout.CENTER ));
		this.view = view;
		for ( int i = 0; i < 4; i++ ) {
			pans[i] = new JPanel();
			JPanel pan = pans[i];
			add( pan );
			if ( i < 3 ) {
				Dimension textDim = new Dimension( 70, 25 );

				labels[i] = new ScaleLabel();
				if ( i == 0 ) labels[i].setText( "X Axis:" );
				if ( i == 1 ) labels[i].setText( "Left Y Axis:" );
				if ( i == 2 ) labels[i].setText( "Right Y Axis:" );
				pan.add( labels[i] );
				fmin [i] = new FocusTextField( parent );
				fmin [i].setMinimumSize( textDim );
				fmin [i].setPreferredSize( textDim );
				pan.add( fmin [i] );
				fmax [i] = new FocusTextField( parent );
				fmax [i].setMinimumSize( textDim );
				fmax [i].setPreferredSize( textDim );
				pan.add( fmax [i] );
				fdiv [i] = new FocusTextField( parent );
				fdiv [i].setMinimumSize( textDim );
				fdiv [i].setPreferredSize( textDim );
				pan.add( fdiv [i] );
				fauto[i] = new JCheckBox("auto");
				fauto[i].addActionListener( this );
				pan.add( fauto[i] );
				flog [i] = new JCheckBox("log");
				flog [i].addActionListener( this );
				pan.add( flog [i] );
				scale[i] = new Scale();
			}
			if ( i == 3 ) { // header labels
				pan.setLayout( new FlowLayout( FlowLayout.LEFT ));
				pan.add( new ScaleLabel( "       "));  // 7 spaces
				pan.add( new ScaleLabel( "Minimum" ));
				pan.add( new ScaleLabel( "Maximum" ));
				pan.add( new ScaleLabel( "#Div"    ));
			}
		}
		OnInitDialog();

	} // end AxisScales()

	
	class ScaleLabel extends JLabel {
		Dimension dim = new Dimension( 70, 25 );
		public ScaleLabel()  { super(); setMinimumSize( dim ); setPreferredSize( dim );}
		public ScaleLabel( String str )  { super( str ); setMinimumSize( dim ); setPreferredSize( dim );}
	}

	
	public void actionPerformed( ActionEvent ae ) {
		Object source = ae.getSource();

		for ( int i = 0; i < 3; i++ ) {
			if ( source == fauto[i] ) {
				switch ( i ) {
				case 0 : OnXAuto (); break;
				case 1 : OnY1Auto(); break;
				case 2 : OnY2Auto(); break;
				}
			}
			else if ( source == flog[i] ) {
				switch ( i ) {
				case 0 : OnXLog (); break;
				case 1 : OnY1Log(); break;
				case 2 : OnY2Log(); break;
				}
			}
		}
	}

	private void update( int i, boolean sel) {
		Scale s;
		Axis a = view.get_axis( i );
		// m is true for a manual row, which simply shows the axis's current Scale.
		boolean m = !fauto[i].isSelected();
		if ( m )
			s = a.scale;
		else {
			// For the auto preview, the axis's log flag is switched to the checkbox state and then
			// put back. Because set_log clears the cached result, get_scale recomputes in the
			// chosen mode.
			boolean l = a.get_log();
			a.set_log( flog[i].isSelected() );
			if ( a.get_autoscale() )
				s = a.get_scale();
			else {
				// An axis that is not auto scaled is switched to auto for the preview, and
				// set_scale then turns auto scaling back off.
				Scale c = a.get_scale();
				a.set_autoscale();
				s = a.get_scale();
				a.set_scale( c );
			}
			a.set_log( l );
		}
		// An ndiv of 0 or less marks an unusable scale, such as inverted limits, and leaves the
		// fields empty.
		if ( s.ndiv > 0 ) {
			fmin[i].setText( WindowUtils.fmtdec( s.min , 6 ));
			fmax[i].setText( WindowUtils.fmtdec( s.max , 6 ));
			fdiv[i].setText( WindowUtils.fmtdec( s.ndiv, 0 ));
		}
		else {
			fmin[i].setText( "" );
			fmax[i].setText( "" );
			fdiv[i].setText( "" );
		}
		fmin[i].setEnabled( m );
		fmax[i].setEnabled( m );
		fdiv[i].setEnabled( m );
		// Only a user toggle into manual mode moves focus, selecting the text in the minimum
		// field.
		if ( sel && m ) {
			fmin[i].select( 0, Integer.MAX_VALUE );
			fmin[i].requestFocus();
		}
	}

	public boolean OnKillActive() {

		for ( int i = 0; i < 3; i++ ) { 
			// Only manual rows are read, in order; the first failure stops the loop, and earlier
			// rows stay parsed.
			if ( !fauto[i].isSelected() ) {
				try {
					scale[i].min  		  = input.float_input( fmin[i] );
					scale[i].max  		  = input.float_input( fmax[i] );
					// The division count is read as a number and rounded, so 4.6 becomes 5.
					scale[i].ndiv 		  = (int) Math.round( input.float_input( fdiv[i] ));
					if ( flog[i].isSelected() ) {
						// Log scales need both limits strictly positive; the !(x > 0) form also
						// rejects NaN.
						if ( !(scale[i].min > 0) ) throw( new InputError( fmin[i], "Minimum must be greater than zero." ));
						if ( !(scale[i].max > 0) ) throw( new InputError( fmax[i], "Maximum must be greater than zero." ));
					}
					if ( !(scale[i].min  < scale[i].max) ) throw( new InputError( fmax[i], "Maximum must be greater than minimum." ));                                             
					if ( scale[i].ndiv < 1 || scale[i].ndiv > 100 ) throw ( new InputError( fdiv[i], "Number of divisions must be between 1 and 100." ));
				}
				catch( InputError ex ) {
					// Brings this tab to the front so the reported field is visible, then returns
					// false.
					parent.jTabbedPane1.setSelectedComponent( this );
					ex.report();
					return false;
				}
			}
		}
		return true;
	}


	/////////////////////////////////////////////////////////////////////////////
	// AxisScales message handlers

	boolean OnInitDialog() {
		for ( int i = 0; i < 3; i++ ) {
			Axis a = view.get_axis( i );
			fauto[i].setSelected( a.get_autoscale() );
			flog [i].setSelected( a.get_log() );
			update( i, false );
		}
		return true; 
	} // end OnInitDialog

	void OnXAuto() {
		update( 0, true );
	}

	void OnY1Auto() {
		update( 1, true );
	}

	void OnY2Auto() {
		update( 2, true );
	}

	void OnXLog() {
		// A log toggle matters only for the auto preview; in manual mode the fields keep what was
		// typed.
		if ( fauto[0].isSelected() ) update( 0, false );
	}

	void OnY1Log() {
		if ( fauto[1].isSelected() ) update( 1, false );
	}

	void OnY2Log() {
		if ( fauto[2].isSelected() ) update( 2, false );
	}



	public boolean OnOK() {

		// Axes change only if every manual row passed validation. The log flag is applied to every
		// axis; a manual row then passes its parsed Scale, which ends auto scaling, while an auto
		// row clears the cache so the next get_scale recomputes.
		if ( OnKillActive() ) {
			int i;
			for ( i = 0; i < 3; i++ ) {
				Axis a = view.get_axis( i );
				a.set_log( flog[i].isSelected() );
				if ( !fauto[i].isSelected() )
					a.set_scale( scale[i] );
				else
					a.set_autoscale();
			}
			return true;
		} 
		return false;
	} // end OnOK()

} //end class AxisScales
