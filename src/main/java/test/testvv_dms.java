/*
 * Loads a table of 11 x,y pairs and a 7x7 grid into a DatasetManager as #vector and #matrix, then
 * reads #vector back and prints its points. It then compiles a model built on that manager whose
 * equations call both datasets, and lists its parameters, variables and dataset names. Finally it
 * runs the model and prints time, f, a, b and y per point. Any failure prints the model's error
 * and ends main.
 */
package test;

import WellaVan.Model;

import elvimex.DatasetManager;

import lantenor.DS1;

import utils.math.Matrix;

public class testvv_dms {
	static final String eqns = new StringBuilder()
	.append("stoptime = 1\n").append("dt = 0.1\n")
	.append("a = #vector(TIME)\n")
	.append("f = 5 - 5 * time\n")
	.append("b = #matrix(a,f)\n")
	.append("init y = 0\n")
	.append("d/dt(y) = 2*a\n")
	.toString();
	double[][] data;

	/**
	 * xval and yval must have equal length, since the loop that fills vctr indexes both with the
	 * same i.
	 */
	static final double[] xval = new double[] {0,0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9,1};
	static final double[] yval = new double[] {0,0.5,1,1.5,2,2.5,3,3.5,4,4.5,5};
	static final double[][] ar = new double[][] {xval,yval};
	static final double[][] ar2 = new double[][] {
		{0,0},
		{0.1,0.5},
		{0.2,1},
		{0.3,1.5},
		{0.4,2},
		{0.5,2.5},
		{0.6,3},
		{0.7,3.5},
		{0.8,4},
		{0.9,4.5},
		{1,5}};
	/**
	 * A square 7x7 grid: its first row after the leading 0 holds 0 to 5, as does its first column
	 * below row 0.
	 */
	static final double[][] mat = new double[][] {
		new double[] {0,0,1,2,3,4,5},
		new double[] {0,0,1,2,3,4,5},
		new double[] {1,11,12,13,14,15,16},
		new double[] {2,18,21,22,24,25,27},
		new double[] {3,28,30,31,33,34,36},
		new double[] {4,37,39,40,42,43,45},
		new double[] {5,46,48,49,51,52,54}};

	public static void main(final String[] args) {
		boolean success;
		System.loadLibrary("WellaVan");
		DatasetManager dsm = new DatasetManager();
		// 11 rows by 2 columns, with x in column 0 and y in column 1.
		Matrix vctr = new Matrix(xval.length,2,0);
		for (int i=0;i<xval.length;i++) {
			vctr.set(i,0,xval[i]);
			vctr.set(i,1,yval[i]);
		}
		// copy the matrix transposed
		Matrix mtx = new Matrix(mat.length,mat[1].length,0);
		// mat is square, so mat.length and mat[1].length are both 7; set(i,j,mat[j][i]) swaps the
		// indices, so mtx at (2,0) gets mat[0][2], which is 1.
		for (int i=0;i<mat.length;i++)
			for (int j=0;j<mat[1].length;j++)
				mtx.set(i,j,mat[j][i]);
		// The 0 and 1 passed match the columns where x and y were stored above.
		dsm.import1D("#vector", vctr, 0, 1);
		dsm.import2D("#matrix", mtx);
		dsm.getDataset("#vector", false);
		// The cast assumes the entry found under "#vector" is a DS1; its points are printed by
		// index from 0 to getN()-1.
		DS1 ds = (DS1)dsm.find("#vector");
		for (int i=0;i<ds.getN();i++)
			System.out.println("#vector("+i+"): ("+ds.getX(i)+","+ds.getY(i)+")");
		// The manager holding both imported datasets is handed to the model before compile.
		Model m=new Model(dsm);
		success=m.compile(eqns);
		if (!success) {
			System.out.println("Compile failed: "+m.error());
			return;
		}
		System.out.println();
		System.out.println("Parameters");
		System.out.println("----------");
		for (int i=0;i<m.countsym();i++)
			if (m.isparam(i))
				System.out.println(i+": "+m.getname(i)+" = "+m.getparam(i));
		System.out.println();
		System.out.println("Variables");
		System.out.println("---------");
		for (int i=0;i<m.countsym();i++)
			if (m.isvar(i))
				System.out.println(i+": "+m.getname(i));
		System.out.println();
		System.out.println("Datasets");
		System.out.println("---------");
		// Dataset names come from the manager by index, from 0 to length()-1.
		int nds = dsm.length();
		for (int i=0;i<nds;i++) {
			System.out.println(dsm.getDatasetName(i));
		}
		System.out.println();
		int[] vars=new int[] {m.findsym("time"),m.findsym("f"),m.findsym("a"),m.findsym("b"), m.findsym("y")};
		// A count of zero or less means the run failed; otherwise the count sets the length of
		// every row of data.
		int npts=m.run(vars,true);
		if (npts<=0) {
			System.out.println("Run failed: "+m.error());
			return;
		}
		String e=m.error();
		if (e!=null) {
			System.out.println("Errors occurred during run: "+e);
		}
		double[][] data=new double[vars.length][npts];
		for (int i=0;i<vars.length;i++) {
			if (!m.getdata(vars[i],data[i])) {
				System.out.println("Get data failed: "+m.error());
				return;
			}
		}
		System.out.println("Results");
		System.out.println("-------");
		System.out.print("#");
		for (int i=0;i<vars.length;i++)
			System.out.printf("\t%5s",m.getname(vars[i]));
		System.out.println();
		for (int i=0;i<npts;i++) {
			System.out.print(i+":");
			for (int j=0;j<vars.length;j++)
				System.out.printf("\t%5.2f",data[j][i]);
			System.out.println();
		}
	}

}
