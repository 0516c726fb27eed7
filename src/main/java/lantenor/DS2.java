/*
 * Dataset of z values on a grid, held in a Matrix whose rows form the M dimension and whose
 * columns form N. getZ reads one cell, writeMatrix saves the whole matrix, and getData copies it
 * into an array indexed by column first.
 */
package lantenor;

import java.io.BufferedWriter;
import java.io.IOException;

import utils.math.Matrix;

public class DS2 extends XYZDataset {

	private Matrix mat;


	public DS2( String name, Matrix mat ) {
		setName( name );
		this.mat = mat;
	}


	public DS2( String name, double [][] data ) throws Exception {
		setName( name );
		int rows = data[0].length;
		int cols = data[1].length;
		mat = new Matrix( rows, cols );
		
		throw( new Exception( "DS2 matrix is not done yet!" ));
	}

	
	@Override
	public int getM() { return mat.getRows(); }

	
	@Override
	public int getN() { return mat.getCols(); }


	@Override
	public double getZ( int row, int col ) { return mat.get( row, col ); }


	public void writeMatrix( BufferedWriter bw ) throws IOException {
		mat.saveMe( bw );
	}


	@Override
	public double[][] getData() {
		if ( mat == null ) System.out.println( "DS2.getData: mat is null!" );
		if ( mat == null ) return null;
		int rows = mat.getRows();
		int cols = mat.getCols();
		// Transposed copy: data[c][r] holds matrix cell (r, c), so the outer index is the column.
		double [][] data = new double[cols][rows];
		for ( int r = 0; r < rows; r++ ) {
			for ( int c = 0; c < cols; c++ ) {
				data[c][r] = mat.get( r, c );
			}
		}
		return data;
	}


} // end DS2
