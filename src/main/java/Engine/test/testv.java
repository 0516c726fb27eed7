/*
 * Reads one expression per line from standard input and prints the tokens from the model's Parser,
 * then the evaluated value, until Q or end of input. The model is created but never compiled; it
 * only supplies the parser. Parsing and evaluation each have their own try, so a failed parse
 * still lets evaluation run. A ParseException also shows the token where it failed.
 */
package Engine.test;

import Engine.ModelParent;
import Engine.ParseException;
import Engine.Parser;
import Engine.Token;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class testv {
	
    public static void main(String args[]) { 
	    ModelParent.init(true);

	    ModelParent m = null;

	    try {
	         
	    	// With init(true) set above, createModel returns a model rather than null.
	    	m = ModelParent.createModel(null);
	    } catch (Exception ex) {
	    	System.out.println("model creation failed: " + ex);
	    	return;
	    	    	
	    }		
        int i;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        Parser parser = m.getParser();
        try {

            while (true) {
                System.out.print("\nEnter an expression (or Q to quit): ");
                System.out.flush();
                String str = in.readLine();
                // end of input also quits
                if (str == null || str.equalsIgnoreCase("Q"))
                    break;
                try {
                    Token[] tokens = parser.parse(str);
                    for (i = 0; i < tokens.length; ++i) {
                        System.out.print("token ");
                        System.out.print(i + 1);
                        System.out.print(" = ");
                        // Printing a Token shows the substring of its text at its position and
                        // length.
                        System.out.println(tokens[i]);
                    }
                }
                catch (ParseException ex) {
                    // getToken is printed through Token.toString, so the message shows the
                    // offending piece of input.
                    System.out.println("parse failed: " + ex +
                                       " (" + ex.getToken() + ")");
                }
                catch (Exception ex) {
                    System.out.println("parse failed: " + ex);
                }
                try {
                    double value = parser.evaluate(str);
                    System.out.println("Value of '" + str +
                                       "' = " + value);
                }
                catch (ParseException ex) {
                    System.out.println("evaluate failed: " + ex +
                                       " (" + ex.getToken() + ")");
                }
                catch (Exception ex) {
                    System.out.println("evaluate failed: " + ex);
                }
            }

        }
        catch (IOException e) {
            // Only an IOException from reading standard input ends the loop this way.
            System.out.println(e);
        }
    }

}
