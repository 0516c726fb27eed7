/*
 * Models one plot axis: the data range accumulated by add_range, the chosen scale (limits and
 * division count), linear or log mode, label and title text, and pixel endpoints. Auto scaling is
 * lazy. reset, add_range, set_log and set_autoscale clear auto_calc, and get_scale reruns
 * calc_scale on the range only when auto scaling is on and auto_calc is false. set_scale fixes the
 * scale by hand, as does setMinMax when auto scaling is off. tick_label and max_tick_width read
 * the current scale. getDouble and getInteger map between values and pixels once setEndpoints has
 * supplied the endpoints.
 */
package lantenor;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class Axis {
	// Some static definitions.
	static double[] inc = {   2.0,   1.0,   0.5,   0.2,   0.1  };
	/**
	 * Upper limit on linear divisions; calc_scale also starts its search at inc[MAXDIV - 6], so
	 * changing this value moves that start index too.
	 */
	static final int MAXDIV = 10;
	static final int HORIZONTAL = 0;
	static final int VERTICAL   = 1; 

	static final int LEFT   = 2;
	static final int RIGHT  = 3;
	static final int TOP    = 4;
	static final int BOTTOM = 5;

	private Range range;
	public Scale scale = new Scale();
	private boolean auto_scale;
	/**
	 * True once get_scale has computed the scale from the current range; every change to the
	 * range, log mode or auto mode clears it so the next get_scale recomputes.
	 */
	private boolean auto_calc;
	boolean log;
	String label = new String("");
	private String id; // identifier as in "X" or "Left Y" or "Right Y" or "Top X".
	private boolean useDefaultLabel;
	private String defaultTitle;
	private String titleText;
	private int ndig = 4;
	public Point amin, amax;
	protected int orientation;
	protected int position;
	private VarID varid;
	private double factor;

	// Vertical by default, horizontal when the id names an X axis.
	public Axis( String id ) {
		auto_scale = true;
		log = false;
		auto_calc = false;
		this.id = id;
		label = new String("");
		setPosition( VERTICAL );
		// Any id containing X, such as "X" or "Top X", makes the axis horizontal at the bottom;
		// setPosition(HORIZONTAL) leaves the id unchanged.
		if ( id.contains("X") ) setPosition( HORIZONTAL ); 
		reset();
	}


	// Copy constructor.
	public Axis( Axis src ) {
		// Runs the normal constructor first so orientation and position follow the id, then
		// overwrites the copied state; the scale is copied field by field, so the two axes do not
		// share a Scale object.
		this( src.id );
		auto_scale = src.auto_scale;
		log = src.log;
		auto_calc = src.auto_calc;
		id = new String( src.id );
		label = new String( src.label );
		range = new Range( src.range );
		scale.min = src.scale.min; scale.max = src.scale.max; scale.ndiv = src.scale.ndiv;
	}

	
	public boolean getAutoScale() {
		return auto_scale;
	}

	public void setAutoScale( boolean on ) {
		auto_scale = on;
	}

	public void setMinMax( double min, double max ) {
		// With auto scaling on, the limits are rounded outward by calc_scale; otherwise they are
		// stored as given and ndiv keeps its old value.
		if ( auto_scale ) {
			calc_scale( min, max );
		} else {
			scale.min = min;
			scale.max = max;
		}
	} // end setMinMax

	public void setEndpoints( int xmin, int ymin, int xmax, int ymax ) {
		amin = new Point( xmin, ymin );
		amax = new Point( xmax, ymax );
	}

	// HORIZONTAL and VERTICAL pick a default bottom or left placement;
	// LEFT, RIGHT, TOP and BOTTOM also set the id.
	public void setPosition(int p) {
		position = p;
		switch ( position ) {
			case HORIZONTAL : orientation = HORIZONTAL; position = BOTTOM; break;
			case VERTICAL   : orientation = VERTICAL  ; position = LEFT  ; break;
			case LEFT   : orientation = VERTICAL  ; setId( "Left Y" ); break;
			case RIGHT  : orientation = VERTICAL  ; setId( "Right Y" ); break;
			case TOP    : orientation = HORIZONTAL; setId( "Top X" ); break;
			case BOTTOM : orientation = HORIZONTAL; setId( "X" ); break;
			default     : orientation = HORIZONTAL; position = BOTTOM; setId( "X" ); break;
		}
	}

	
	public String getTitleText() { return titleText; }
	
	
	public void setTitleText( String text ) { titleText = text; }

	
	public String getId() { return id; }

	
	public void setId( String Id ) { id = Id; }

	
	public void setUseDefaultLabel( boolean on ) { useDefaultLabel = on; }

	
	public boolean getUseDefaultLabel() { return useDefaultLabel; }

	
	public void setDefaultTitleText( String s ) { defaultTitle = s; }

	
	public String getDefaultTitleText() { return defaultTitle; }

	
	public void set_label( String label ) {
		if ( label == null ) label = "";
		this.label = label;
	}

	
	public String get_label() { return label; }

	
	public Scale get_scale() {
		// Recomputes only when auto scaling is on and the cached result is stale; a manual scale
		// is returned untouched. Log mode takes its limits from range.amin() and amax() instead of
		// min() and max(). The live Scale object is returned.
		if ( auto_scale && !auto_calc ) {
			if ( log )
				calc_scale( range.amin(), range.amax() );
			else
				calc_scale( range.min(), range.max() );
			auto_calc = true;
		}
		return scale;
	}

	
	public void set_scale( Scale s ) {
		// A scale with ndiv of 1 or more is kept as the given object; otherwise only its limits
		// are used and calc_scale picks the divisions in the current mode. Either way, auto
		// scaling ends.
		if ( s.ndiv > 0 ) 
			scale = s;
		else 
			calc_scale( s.min, s.max );
		auto_scale = false;

	}

	
	public boolean get_autoscale() { return auto_scale; }

	
	public void set_autoscale() {
		auto_scale = true;
		auto_calc = false;
	}

	
	public boolean get_log() { return log; }

	
	public void set_log(boolean l) {
		log = l;
		auto_calc = false;
	}

	
	public void reset() {
		range = new Range();
		auto_calc = false;
	}

	
	public void add_range(Range r) {
		range.add(r);
		auto_calc = false;
	}

	
	public void calc_scale( double min, double max ) {
		double a,b,mag;
		int n,i,r;
		// Inverted limits set ndiv to 0 and leave min and max unchanged; AxisScales treats ndiv 0
		// as no usable scale.
		if ( min > max ) {
			scale.ndiv = 0;
			return;
		}
		if ( !log )  {  // Linear scale.
			// Flat data is widened to include zero: 5..5 becomes 0..10, -5..-5 becomes -10..0, and
			// 0..0 becomes -1..1.
			if ( min == max ) { // Flat data.
				if ( min < 0.0 ) {
					min *= 2.0;
					max = 0.0;
				} else if ( min > 0.0 ) {
					min = 0.0;
					max *= 2.0;
				} else {
					min = -1.0;
					max =  1.0;
				}
			}
			// mag is the power of ten at or below the span, so the scaled span lies in [1, 10);
			// for example, 3..47 has span 44 and mag 10, giving 0.3..4.7.
			mag = Math.pow( 10.0, Math.floor( Math.log10( max - min )));
			min /= mag;
			max /= mag;
			// Because subtracting fmod truncates toward zero, these offsets turn it into rounding
			// min down and max up to a multiple of the increment, with a small tolerance so a
			// value already on a multiple stays put.
			double sa = min >= 0.0 ? 0.001 : -0.999; // Scale for rounding min.
			double sb = max >= 0.0 ? 0.999 : -0.001; // Scale for rounding max.
			// Moves from the finest increment to coarser ones while there are more than MAXDIV
			// divisions. For 0.3..4.7: 0.1 gives 44 divisions; 0.2 gives 0.2..4.8 and 23
			// divisions; 0.5 gives 0..5 and 10 divisions. The result is therefore 0..50 in 10
			// divisions.
			i = MAXDIV - 6;
			do {
				a = min + sa * inc[i];
				b = max + sb * inc[i];
				a -= fmod( a, inc[i] );  // Round based on increment.
				b -= fmod( b, inc[i] );
				n = Math.round((float) (( b - a ) / inc[i] )); // Number of divisions.
			} while ( n > MAXDIV && --i >= 0 );

			scale.min = a * mag;  // Rescale range.
			scale.max = b * mag;
			scale.ndiv = n;
		}
		else { // Logarithmic scale.
			// a is the decade at or below min, and n is the number of decades needed to reach max;
			// the 1E-6 tolerance stops an exact power of ten from gaining an extra decade. Both
			// limits must be positive for the logarithms to be finite.
			a = Math.round((float) Math.floor( Math.log10( min ) + 1E-6 ));
			n = Math.round((float) Math.ceil (  Math.log10( max ) - 1E-6 )) - (int) a;
			if ( n == 0 )
				n = 1;

			// i is the number of decades per division, chosen so there are at most MAXDIV
			// divisions, and n is padded up to a multiple of i. Example: 1e-5..1e10 gives a = -5
			// and n = 15, so i = 2 and n is padded to 16, producing 1e-5..1e11 in 8 divisions.
			i = ( n + MAXDIV - 1 ) / MAXDIV;
			r = n % i;
			if ( r > 0 ) 
				n += i - r;
			scale.min = Math.pow( 10,   a     );
			scale.max = Math.pow( 10, ( a + n ) );
			scale.ndiv = n / i;
		}
	}// end calc_scale

	
	public void set_ndigits(int n) { ndig = n; }

	// Returns the label for tick mark i (zero-based).
	public String tick_label(int i) {
		String str;
		double x,d,m;
		if ( log ) {
			// Log ticks are evenly spaced in the logarithm; for 1..1000 with 3 divisions, tick 2
			// is exp(2 * ln 1000 / 3) = 100.
			m = Math.log( scale.min );
			x = Math.exp( m + i * ( Math.log( scale.max ) - m ) / scale.ndiv );
		} else {
			d = ( scale.max - scale.min ) / scale.ndiv;
			// r lies ndig decimal places below the step's leading digit; adding half of r and
			// removing the remainder rounds x to a multiple of r, which clears floating-point
			// noise. For 0..50 with 10 divisions and ndig 4, d is 5, r is 0.0001, and tick 3 is
			// 15.
			double r = Math.pow( 10, Math.floor( Math.log10( d )) - ndig );
			x = scale.min + i * d;
			x += r * ( x >= 0.0 ? 0.5 : -0.5 );  // Round.
			x -= fmod( x, r );
		}

		str = WindowUtils.fmtdec( x, ndig );
		return str;
	} // end tick_label


	public int max_tick_width(Graphics gr) {
		int i,w,maxw;
		FontMetrics tm = gr.getFontMetrics();
		maxw = 0;
		i = 0;
		// Measures ndiv + 1 labels, ticks 0 through ndiv; the do-while measures tick 0 even when
		// ndiv is 0.
		do {
			w = tm.stringWidth( tick_label(i) );
			if ( w > maxw ) maxw = w;
		} while ( ++i <= scale.ndiv );

		return maxw;
	}


	/**
	 * Java's % keeps the sign of a, so a - fmod(a, b) truncates toward zero to a multiple of b.
	 */
	public double fmod( double a, double b ) {
		return a % b;
	}

	public void dump( String str ) {
		System.out.println( "start dump Axis " + str + " +++++++++++++++++++++++++++++++++" );
		System.out.println( "label: " + label );
		System.out.println( "Minimum: " + scale.min );
		System.out.println( "Maximum: " + scale.max );
		if ( range != null ) {
			System.out.println( "DataMin: " + range.amin() );
			System.out.println( "DataMax: " + range.amax() );
		}
		System.out.println( "auto_scale: " + auto_scale );
		System.out.println( "auto_calc: " + auto_calc );
		System.out.println( "end dump axis " + str + " --------------------------------\n" );
	}

	// Converts a pixel coordinate to a value on this axis.
	public double getDouble( int i ) {

		// Needs setEndpoints first, since amin and amax start null. Horizontally, amin.x maps to
		// scale.min; vertically, amin.y maps to scale.max, so values rise as pixel y falls.
		double maximum = scale.max;
		double minimum = scale.min;
		double sdiff = maximum - minimum;
		double xdiff = amax.x - amin.x;
		double ydiff = amax.y - amin.y;

		double result = 0;
		if ( orientation == HORIZONTAL ) {
			double myscale = sdiff / xdiff; 
			result =  minimum + ( i - amin.x ) * myscale;
		} else {
			double myscale = sdiff / ydiff; 
			result = maximum  +  ( amin.y - i )  * myscale;
		}
		return result;
	}


	// Converts a value on this axis to a pixel coordinate.
	public int getInteger( double v ) {

		// Inverse of getDouble: vertically, scale.max lands on amin.y and scale.min on amax.y. The
		// (int) cast truncates toward zero instead of rounding.
		double maximum = scale.max;
		double minimum = scale.min;

		if ( orientation == HORIZONTAL ) {
			double myscale = (amax.x - amin.x) / ( maximum - minimum ); 
			int value = amin.x + (int)(( v - minimum ) * myscale );
			return value;
		} else {
			double myscale = ( amax.y - amin.y ) / ( maximum - minimum ); 
			int value = amin.y + (int)(( maximum - v ) * myscale );
			return value;
		}


	}


} // end class Axis
