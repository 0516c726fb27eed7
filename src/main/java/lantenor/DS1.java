/*
 * Dataset of (x, y) points held as DoublePoint objects, loaded from two columns of a Matrix or
 * from a two-row array whose row 0 is x and row 1 is y. Its range is built on first request and
 * then reused. getData turns the points back into a 2 × n array, and writeMatrix turns them into
 * an n × 2 matrix with x in column 0.
 */
package lantenor;

import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

import utils.math.Matrix;

public class DS1 extends XYDataset {

	private int npts;
	private DoublePoint [] pts;
	XYRange range;
	DSFFT fft;
	XYRange fftrange;



	public DS1( String name ) {
		setName( name );
	}


	public DS1( String name, Matrix buf, int xc, int yc ) {
		setName( name );
		npts = buf.getRows();
		pts = new DoublePoint[npts];
		range = null;
		fftrange = null;

		for (int i = 0; i < npts; i++) {
			double x = buf.get( i, xc );
			double y = buf.get( i, yc );
			DoublePoint dp = new DoublePoint( x,  y );
			pts[i] = dp;
		}
	}


	public DS1( String name, double [][] data ) {
		setName(  name );
		npts = 0;
		pts = null;
		range = null;
		fftrange = null;

		if ( data != null ) {
			// The point count comes from the x row, so the y row must be at least as long. Null
			// data leaves an empty set whose getData returns null.
			npts = data[0].length;
			pts = new DoublePoint[ npts ];
			for (int i = 0; i < npts; i++) {					
				double x = data[0][i];
				double y = data[1][i];
				DoublePoint dp = new DoublePoint( x,  y );
				pts[i] = dp;
			}
		}

	}


	@Override
	public int getN() { return npts; }


	@Override
	public double getX(int i) { return pts[i].x; }


	@Override
	public double getY(int i) { return pts[i].y; }


	public void setXY(int i, double x, double y) {
		pts[i].x = x;
		pts[i].y = y;
	}


	@Override
	public XYRange getRange() {
		// Built on the first call and returned from the range field afterwards.
		if ( range == null ) range = new XYRange( this );
		return range;
	}


	public XYDataset getFFT( XYRange range ) throws Exception {
		fft = new DSFFT( this );
		// A new transform is built on every call; fftrange is rebuilt from it only when a non-null
		// range is passed.
		if ( range != null ) {
			fftrange = new XYRange( fft );
			range = fftrange;
		}
		return fft.get();
	}


	public double[] getNormalizedData( double [] x ) {
		JOptionPane.showMessageDialog( null,
				"DS1.getNormalizedData is not needed. At least, I don't think it is" );
		return null;
	}


	public void writeMatrix( BufferedWriter bw ) throws IOException {
		Matrix mat = new Matrix( npts, 2 );
		for ( int i = 0; i < npts; i++ ) {
			mat.set( i, 0, pts[i].x );
			mat.set( i, 1, pts[i].y );
		}
		mat.saveMe( bw );
	}


	@Override
	public double[][] getData() {
		if ( pts == null ) return null;
		double [][] data = new double[2][npts];
		for (int i = 0; i < npts; i++) {
			data[0][i] = pts[i].x;
			data[1][i] = pts[i].y;
		}
		return data;
	}



} // end DS1
