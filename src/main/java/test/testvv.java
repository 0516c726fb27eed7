/*
 * Compiles a model whose equations read #vector and #matrix, with the data held in memory by
 * TestModelClient, which is handed to the Model constructor. getDataset prints each call, so the
 * output shows when and how datasets are requested. After listing parameters, variables and the
 * client's dataset names, it runs with dt and stoptime taken from the equations and prints time,
 * f, a, b and y in fixed-width columns.
 */
package test;

import WellaVan.Model;
import WellaVan.ModelClient;

public class testvv {
	static final String eqns = new StringBuilder()
	.append("stoptime = 1\n").append("dt = 0.1\n")
	.append("a = #vector(time)\n")
	.append("f = 5 - 5 * time\n")
	.append("b = #matrix(a,f)\n")
	.append("init y = 0\n")
	.append("d/dt(y) = 2*a")
	.toString();
	double[][] data;
	
	public static class TestModelClient implements ModelClient {
		/**
		 * Only the two known name and dimension pairs return data; anything else returns null,
		 * such as "#vector" with is2D true.
		 */
		public double[][] getDataset(String name, boolean is2D) {
			System.out.println("test.testvv.getDataset("+name+", "+is2D+")");
			if (name.equals("#vector") && !is2D) {
				// Both rows hold 11 entries that pair up by index with y equal to 5x, so index 3
				// gives (0.3, 1.5).
				double[] xval = new double[] {0,0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9,1};
				double[] yval = new double[] {0,0.5,1,1.5,2,2.5,3,3.5,4,4.5,5};
				double[][] ar = new double[][] {xval,yval};
				return ar;
			} else if (name.equals("#matrix") && is2D) {
				// A 7x7 grid: row 0 past its first entry holds 0 to 5, column 0 below row 0 holds
				// 0 to 5, and the other 36 entries lie between.
				double[][] ar = new double[][] {
						new double[] {0,0,1,2,3,4,5},
						new double[] {0,0,1,2,3,4,5},
						new double[] {1,11,12,13,14,15,16},
						new double[] {2,18,21,22,24,25,27},
						new double[] {3,28,30,31,33,34,36},
						new double[] {4,37,39,40,42,43,45},
						new double[] {5,46,48,49,51,52,54}};
				return ar;
			}
			return null;
		}
		/**
		 * Must agree with getDatasetName, which names indices 0 and 1 and returns null for any
		 * other index.
		 */
		public int length() {
			return 2;
		}
		public String getDatasetName(int i) {
			String name = null;
			if (i==0)
				name = "#vector";
			else if (i==1)
				name = "#matrix";
			return name;
		}
	}

	public static void main(final String[] args) {
		boolean success;
		System.loadLibrary("WellaVan");
		TestModelClient tmc = new TestModelClient();
		Model m=new Model(tmc);
		success=m.compile(eqns);
			if (!success) {
			System.out.println("Compile failed: "+m.error());
			return;
		}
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
		// The dataset list comes from the client itself rather than from the model.
		int nds = tmc.length();
		for (int i=0;i<nds;i++) {
			System.out.println(tmc.getDatasetName(i));
		}
		System.out.println();
		// The order of this array sets the row order of data and the column order of the printed
		// table.
		int[] vars=new int[] {m.findsym("time"),m.findsym("f"),m.findsym("a"),m.findsym("b"), m.findsym("y")};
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
