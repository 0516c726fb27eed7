/*
 * An interactive loop reads expressions from standard input. For each line it prints the tokens
 * Parser.parse returns, then the number Parser.evaluate returns. The two steps have separate try
 * blocks, so a failure in one is reported and the other still runs. Q in either case, or end of
 * input, stops the loop.
 */
package test;

import WellaVan.ParseException;
import WellaVan.Parser;
import WellaVan.Token;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class testv {
	public static void main(final String[] args) {
		System.loadLibrary("WellaVan");
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		new Parser();
		while (true) {
			System.out.print("\nEnter an expression (or Q to quit): ");
			System.out.flush();
			String str;
			try {
				str = in.readLine();
			} catch (IOException e) {
				System.out.println(e);
				break;
			}
			// end of input also quits
			if (str==null || str.equalsIgnoreCase("Q")) break;
			try {
				Token[] tokens=Parser.parse(str);
				for (int i=0;i<tokens.length;i++) {
					System.out.print("token ");
					System.out.print(i+1);
					System.out.print(" = ");
					System.out.println(tokens[i]);
				}
			} catch (ParseException ex) {
				// ParseException is caught before Exception so the offending token can be printed.
				System.out.println("parse failed: "+ex+" ("+ex.getToken()+")");
			} catch (Exception ex) {
				System.out.println("parse failed: "+ex);
			}
			try {
				double value=Parser.evaluate(str);
				System.out.println("Value of '"+str+"' = "+value);
			} catch (ParseException ex) {
				System.out.println("evaluate failed: "+ex+" ("+ex.getToken()+")");
			} catch (Exception ex) {
				System.out.println("evaluate failed: "+ex);
			}
		}
	}
}
