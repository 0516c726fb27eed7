/*
 * Runs the Engine.test drivers through run and row from DriversTest and checks their printed
 * results against closed-form values.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static test.DriversTest.row;
import static test.DriversTest.run;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Engine.test drivers, which reach the Java engine through ModelParent.
 */
class EngineDriversTest {

	@Test
	void testpReportsTheNaNOfANegativePower() {
		String out = run(Engine.test.testp::main, "");
		// The run reports a floating-point error at TIME = 3.5 and row 7 is NaN, while row 2 still
		// holds sin(1)^cos(1).
		assertTrue(out.contains("Errors occurred during run: Floating point exception (mask 1) in c at TIME = 3.5"), out);
		assertTrue(Double.isNaN(row(out, 7)[2]));
		assertEquals(Math.pow(Math.sin(1), Math.cos(1)), row(out, 2)[2], 1e-3);
	}

	@Test
	void testeFindsTheFrequencyOfAFileModel(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("eqns.txt");
		// Here a' = 2b and b' = −2a, so a = sin 2t and b = cos 2t. The angular frequency is 2, so
		// the frequency is 2/(2π) = 1/π, and the FFT peak must fall within 1/64 of it.
		Files.writeString(f, "init a = 0\ninit b = 1\nflow a = 2*b\nflow b = -2*a\n");
		String out = run(Engine.test.teste::main, "", f.toString());
		String fft = out.substring(out.indexOf("---------\t"));
		double peak = 0, at = 0;
		for (String line : fft.split("\n"))
			if (Character.isDigit(line.charAt(0))) {
				String[] p = line.split("\t");
				if (Double.parseDouble(p[1]) > peak) {
					peak = Double.parseDouble(p[1]);
					at = Double.parseDouble(p[0]);
				}
			}
		assertTrue(out.contains("Fast-Fourier Transform: 32 data points"), out);
		assertEquals(1 / Math.PI, at, 1 / 64.);
	}
}
