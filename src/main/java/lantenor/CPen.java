package lantenor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class CPen {
	 
	public static final int PS_SOLID              =      0; //Line style, solid pen.
	public static final int PS_DASH               =      1; //Line style, dashed pen.
	public static final int PS_DOT                =      2; //Line style, dotted pen.
	public static final int PS_DASHDOT            =      3; //Line style, alternating dash and dot pen.
	public static final int PS_DASHDOTDOT         =      4; //Line style, alternating dash and double dot pen.
	public static final int PS_NULL               =      5; //Line style, null pen.
	public static final int PS_INSIDEFRAME        =      6; //Line style, pen to draw lines inside frame.
	public static final int PS_USERSTYLE          =      7; //Line style, user-defined style. 
	public static final int PS_ALTERNATE          =      8; //Line style, set only every other pixel.
	/**
	 * The masks split the value into separate fields: 15 for style, 3840 for end caps, 61440 for
	 * joins and 983040 for pen type.
	 */
	public static final int PS_STYLE_MASK         =     15; //Style mask
	public static final int PS_COSMETIC           =      0; //Cosmetic pen.
	public static final int PS_GEOMETRIC          =  65536; //Geometric pen.
	public static final int PS_TYPE_MASK          = 983040; //Type mask
	public static final int PS_ENDCAP_ROUND       =      0; //End cap style, end caps are round. 
	public static final int PS_ENDCAP_SQUARE      =    256; //End cap style, end caps are square. 
	public static final int PS_ENDCAP_FLAT        =    512; //End cap style, end caps are flat. 
	public static final int PS_ENDCAP_MASK        =   3840; //End cap mask
	public static final int PS_JOIN_ROUND         =      0; //Join style, joins are round. 
	public static final int PS_JOIN_BEVEL         =   4096; //Join style, joins are beveled. 
	public static final int PS_JOIN_MITER         =   8192; //Join style, joins are mitered.
	public static final int PS_JOIN_MASK          =  61440; //Join mask

	private Color color;
	private int style;
	private float width;
	private int [] sa = new int[2];

	public CPen( Color color, int style, float width, int [] sa ) {
		this.color = color;
		this.style = style;
		this.width = width;
		this.sa = sa;
	}
	
	public CPen( Color color, int style, float width ) {
		this.color = color;
		this.style = style;
		this.width = width;
		this.sa = null;
	}
	
	// Any non-solid style is drawn with the same dash pattern.
	public Stroke select( Graphics2D g2d ) {
		Stroke oldStroke = g2d.getStroke();
		g2d.setColor( color );
		if ( style != PS_SOLID ) {
			float[] dashPattern = { 4, 4, 4, 4 }; 
			// Dashes 4 units on and 4 off, with butt caps.
			g2d.setStroke( new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashPattern, 0 ));
		}
		else {
			g2d.setStroke( new BasicStroke( width ));
		}

		return oldStroke;
	}

}
