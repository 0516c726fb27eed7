/*
 * Runs each driver's main method with standard input and output redirected, then checks the
 * printed results against closed-form values. run captures all output as one string. row picks a
 * numbered result line after "Results" and parses its tab-separated fields, so each test indexes
 * columns by position.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test driver on the engine stand-in library, as the README starts them, and checks
 * what it prints against the analytic solution.
 */
class DriversTest {

	static String run(Consumer<String[]> main, String stdin, String... args) {
		// The original streams are saved and restored in finally, so later tests print and read
		// normally even if a driver throws.
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bs, true));
		System.setIn(new ByteArrayInputStream(stdin.getBytes()));
		try {
			main.accept(args);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return bs.toString();
	}

	/** The result line "i:" as numbers; null when there is none. */
	static double[] row(String out, int i) {
		String results = out.substring(out.indexOf("Results"));
		for (String line : results.split("\n"))
			if (line.startsWith(i + ":")) {
				// Field 0 is the "i:" label and is dropped, so "5:\t0.5\t2.5" gives {0.5, 2.5}.
				String[] f = line.trim().split("\t");
				double[] d = new double[f.length - 1];
				for (int k = 1; k < f.length; k++)
					d[k - 1] = Double.parseDouble(f[k].trim());
				return d;
			}
		return null;
	}

	@Test
	void testncFollowsSineAndCosine() {
		String out = run(testnc::main, "");
		assertTrue(out.contains("New integration method = 2"), out);
		// There is no row 61, so the run ends at row 60. At rows 0 to 60 in steps of 15, r[2] is
		// 0.5·i and r[0] and r[1] follow its sine and cosine.
		assertEquals(null, row(out, 61));
		for (int i = 0; i <= 60; i += 15) {
			double[] r = row(out, i);
			assertEquals(0.5 * i, r[2], 1e-9);
			assertEquals(Math.sin(r[2]), r[0], 0.03);
			assertEquals(Math.cos(r[2]), r[1], 0.03);
		}
	}

	@Test
	void testpReadsAFileAndReportsNaN(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("eqns.txt");
		// With c = a ^ b + 1, row 1 at time 0.5 should read sin(0.5)^cos(0.5) + 1, while row 8 is
		// NaN and an error is reported.
		Files.writeString(f, testp.eqns.replace("c = a ^ b", "c = a ^ b + 1"));
		String out = run(testp::main, "", f.toString());
		assertTrue(out.contains("Errors occurred during run"), out);
		double[] r = row(out, 1);
		assertEquals(Math.pow(Math.sin(0.5), Math.cos(0.5)) + 1, r[2], 1e-3);
		assertTrue(Double.isNaN(row(out, 8)[2]));
	}

	@Test
	void testvPrintsTokensAndValue() {
		// The input gives one expression and then Q.
		String out = run(testv::main, "1+2*3\nQ\n");
		assertTrue(out.contains("token 1 = 1\ntoken 2 = +\ntoken 3 = 2\ntoken 4 = *\ntoken 5 = 3\n"), out);
		assertTrue(out.contains("Value of '1+2*3' = 7.0"), out);
	}

	@Test
	void testvvInterpolatesDatasets() {
		String out = run(testvv::main, "");
		assertFalse(out.contains("failed"), out);
		// time, f, a, b, y
		double[] r = row(out, 5);
		assertEquals(0.5, r[0], 1e-9);
		assertEquals(2.5, r[1], 1e-9);
		assertEquals(2.5, r[2], 1e-9);
		assertEquals(27.5, r[3], 1e-9);
		assertEquals(1.25, r[4], 0.01);
		assertEquals(5, row(out, 10)[3], 1e-9);
	}

	@Test
	void testaFillsEachArrayElement() {
		String out = run(Engine.test.testa::main, "");
		// The header starts at '#'. Label k maps to last[k - 1] because row drops the label field.
		String[] labels = out.substring(out.indexOf("#")).split("\n")[0].split("\t");
		assertEquals(14, labels.length);
		double[] last = row(out, 10);
		assertEquals(1, last[0], 1e-9);
		for (int k = 2; k < labels.length; k++) {
			String[] ij = labels[k].replaceAll("[^0-9,]", "").split(",");
			double x = Math.E - 1;
			// Labels from index 2 carry indices i,j. At row 10, where last[0] is 1, each element
			// should read e − 1 + 10i + j; for example "2,3" gives e − 1 + 23.
			assertEquals(x + 10 * Integer.parseInt(ij[0]) + Integer.parseInt(ij[1]), last[k - 1], 1e-3, labels[k]);
		}
	}
}
