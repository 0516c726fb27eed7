/*
 * Loads a whitespace-delimited table file whose first line names the columns and whose remaining
 * lines hold numbers, then exports it as a JVX XML 3D surface. parseHeader must run before
 * parseValues (doParse does both in order): the header pass creates the MtColumn list that each
 * data row fills. writeJvxFile then needs the parsed columns. It picks which axes carry time,
 * index and value, derives a sampling step and value ranges, and optionally rescales the columns.
 * It writes a point set and then a face set, whose quad indices depend on the row and column
 * counts the point pass records. All writing goes through the shared bw writer and indentLevel.
 */
package elvimex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/** Class representing a Madonna Table, a tab delimited spreadsheet-like structure with near arbitrary
    headings. */
public class MadonnaTable {

   /**
    * Taken from the static ElviMex.app when the table is built; used here only for debug logging.
    */
   private ElviMex app = ElviMex.app;

   public MadonnaTable() {
   }

   public MadonnaTable(String fileName) {
      // Only stores the path; nothing is read until doParse or parseHeader runs.
      tableFileName = fileName;
   }

   /** Return true if the file is a (tab delimited) plot file.  We attempt to
    determine if the file is a Madonna plot file by checking to see if the
    first line starts with "<".  Return true if it does not. */

   public static boolean isMadonnaTable(String filename) throws FileNotFoundException, IOException {
      // Only the first line is examined: a table is any file with a first line that does not begin
      // with "<".
      BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
      String line;
      try {
         line = br.readLine();
      } finally {
         br.close();
      }

      // An empty file, whose first line is null, is not treated as a table.
      if (line == null || line.startsWith("<")) {
         return false;
      }

      return true;
   }

   /**
    * Order matters: parseValues calls parseLine, which walks rawColumns, and rawColumns is null
    * until parseHeader creates it.
    */
   public void doParse() throws ParseException, IOException, FileNotFoundException {
      parseHeader();
      parseValues();
   }

   public void parseValues() throws ParseException, IOException, FileNotFoundException {
      boolean done = false;

      File ff = new File(tableFileName);
      BufferedReader br = new BufferedReader(new FileReader(ff));
      try {

      lineNumber = 0;
      // parseHeader has already taken the column names from this line; parsing it here as numbers
      // would make new Double fail on the first name.
      br.readLine();  // skip header

      while (!done) {
         lineNumber++;
         String line = br.readLine();
         if (line == null) {
            done = true;
         } else {
            parseLine(line);
         }
      }
      } finally {
         br.close();
      }
   }

   /**
    * Starts an empty table with no columns and no values, so updateVars leaves vars empty.
    */
   public MadonnaTable(Vector params) {
      rawColumns = new Vector<MtColumn>();
      vars = new Vector<String>();
      numValues = 0;

      updateVars();

   }

   /**
    * Returns the text between the first occurrence of start and the first occurrence of end, or
    * "0" if either is missing. Only one character is skipped past start. For example,
    * parse("x[3]", "[", "]") gives startIdx 2 and endIdx 3, so the result is "3".
    */
   private String parse(String token, String start, String end) throws ParseException {

      int startIdx = 0;
      if (start != null) {
         startIdx = token.indexOf(start);
         if (startIdx < 0) {
            return "0";
         }
         startIdx++;             // skip past start
      }

      int endIdx = token.length();
      if (end != null) {
         endIdx = token.indexOf(end);
      }

      if (endIdx < 0) {
         return "0";
      }

      return token.substring(startIdx, endIdx);
   }


   /** Parse the header line for the names of all of the columns in the file. Also do some other
    parsing of each column to determine whether the column is an array element or a
    scalar, and handle a description of the variable. */

   public void parseHeader() throws ParseException, FileNotFoundException, IOException {
      // Fresh vectors, so parsing the header again replaces the earlier columns instead of
      // appending to them.
      rawColumns = new Vector<MtColumn>();
      vars = new Vector<String>();


      File ff = new File(tableFileName);
      BufferedReader br = new BufferedReader(new FileReader(ff));

      lineNumber = 0;
      // Adds every line, header included, to numValues. The columns later treat numValues - 1 as
      // their data row count, so a header plus 100 rows gives 100 values per column.
      while (br.readLine() != null) {
         numValues++;
      }

      br.close();
      br = new BufferedReader(new FileReader(ff));
      String line = br.readLine();   // read first line for the header
      br.close();

      int columnId = 0;
      // StringTokenizer's default delimiters are spaces, tabs and line breaks, so a column token
      // can never contain a space.
      StringTokenizer st = new StringTokenizer(line);
      while (st.hasMoreTokens()) {
         String description = null;
         int columnRun = 0;
         int columnType = MtColumn.BATCH_RUNS;
         int arrayIdx = 0;

         String fullToken = st.nextToken();

         String tok = new String(fullToken);
         String columnName;

         // The first column is the time column: its token is kept whole as the name, with run 0,
         // index 0 and type BATCH_RUNS.
         if (columnId == 0) {
            columnName = tok;
         } else {

            int lparen = tok.indexOf("(");    // find the start location of the comment description.
            int rparen = tok.indexOf(")");    // find end location of comment description.
            // The colon position comes from the whole token before the description is cut off, so
            // a ":run" suffix must come before any "(description)".
            int colon = tok.indexOf(":");     // find colon, indicating column run id

            // Worked example "conc[2]:3(mM)": the description becomes "mM" and tok becomes
            // "conc[2]:3". The colon step then gives run 3 and "conc[2]", and the bracket step
            // gives index 2 and name "conc".
            if ((lparen >= 0) && (rparen >= 0)) {
               description = tok.substring(lparen + 1, rparen);
               tok = tok.substring(0, lparen);
            }

            String columnRunStr = "0";
            if (colon >= 0) {
               columnRunStr = tok.substring(colon + 1);
               tok = tok.substring(0, colon);
            }

            // Without a colon the run is 0; a non-numeric run text throws NumberFormatException.
            columnRun = (new Integer(columnRunStr)).intValue();

            int lbrack = tok.indexOf("[");
            int rbrack = tok.indexOf("]");
            // "lbrack > 0" needs at least one name character before "[", so a token starting with
            // "[" stays a scalar; columnType ARRAY_RUNS marks an array element.
            if ((lbrack > 0) && (rbrack > 0)) {
               columnType = MtColumn.ARRAY_RUNS;
               String str = tok.substring(lbrack + 1, rbrack);
               // The bracket contents must be a decimal integer, or NumberFormatException is
               // thrown.
               arrayIdx = (new Integer(str)).intValue();
               columnName = tok.substring(0, lbrack);
            } else {
               columnName = tok;
            }

         }

         rawColumns.addElement(new MtColumn(
                 columnType,
                 fullToken,
                 columnName,
                 columnRun,
                 arrayIdx,
                 description,
                 numValues));
         columnId++;
      }

      // Array elements that share a base name, such as x[1] and x[2], add only one "x" to vars.
      updateVars();
   }

   /**
    * Appends each column name not yet listed, in first-seen order; contains uses equals, so the
    * match is case-sensitive.
    */
   private void updateVars() {
      for (int i = 0; i < rawColumns.size(); i++) {
         MtColumn col = rawColumns.elementAt(i);
         if (!vars.contains(col.name)) {
            vars.addElement(col.name);
         }
      }
   }

   public void dump() {
      // vars is null only while no parse or list-based constructor has run.
      if (vars == null) {
         app.debug.logln("No table to dump.");
      } else {
         for (int k = 0; k < vars.size(); k++) {
            app.debug.log(vars.elementAt(k));
            app.debug.logln("");
         }

         for (int i = 0; i < rawColumns.size(); i++) {
            MtColumn col = rawColumns.elementAt(i);
            col.dump(i);
            app.debug.logln("");
         }
      }
   }

   /**
    * Reads one token per header column, in header order. A short row throws
    * NoSuchElementException, extra tokens are ignored, and a non-numeric token throws
    * NumberFormatException.
    */
   void parseLine(String line) {
      StringTokenizer st = new StringTokenizer(line);

      for (int i = 0; i < rawColumns.size(); i++) {

         String str = st.nextToken();

         MtColumn col = rawColumns.elementAt(i);
         Double value = new Double(str);

         col.addValue(value.doubleValue());
      }
   }

   /**
    * The last of x, y and z that is neither "TIME" nor "[i]" (ignoring case) becomes plotVariable.
    * plotType records which axis has time and which has the index, so x=TIME, y=[i] gives TIV. If
    * no axis is TIME, plotType keeps its earlier value, which starts at 0 (TIV).
    */
   private void findPlotVariable() {
      if ((!xaxis.equalsIgnoreCase(MadonnaTable.timeStr)) && (!xaxis.equalsIgnoreCase(MadonnaTable.indexStr))) {
         plotVariable = xaxis;
      }
      if ((!yaxis.equalsIgnoreCase(MadonnaTable.timeStr)) && (!yaxis.equalsIgnoreCase(MadonnaTable.indexStr))) {
         plotVariable = yaxis;
      }
      if ((!zaxis.equalsIgnoreCase(MadonnaTable.timeStr)) && (!zaxis.equalsIgnoreCase(MadonnaTable.indexStr))) {
         plotVariable = zaxis;
      }

      if (xaxis.equalsIgnoreCase(MadonnaTable.timeStr)) {
         if (yaxis.equalsIgnoreCase(MadonnaTable.indexStr)) {
            plotType = TIV;
         } else {
            plotType = TVI;
         }
      } else if (yaxis.equalsIgnoreCase(MadonnaTable.timeStr)) {
         if (xaxis.equalsIgnoreCase(MadonnaTable.indexStr)) {
            plotType = ITV;
         } else {
            plotType = VTI;
         }
      } else if (zaxis.equalsIgnoreCase(MadonnaTable.timeStr)) {
         if (xaxis.equalsIgnoreCase(MadonnaTable.indexStr)) {
            plotType = IVT;
         } else {
            plotType = VIT;
         }
      }
   }


   public String writeJvxFile(int maxPoints, boolean doScale, String xaxis, String yaxis, String zaxis) throws IOException {

      app.debug.logln("writeJvxFile: " + maxPoints + " " + doScale);
      app.debug.logln("xaxis: " + xaxis);
      app.debug.logln("yaxis: " + yaxis);
      app.debug.logln("zaxis: " + zaxis);

      this.xaxis = xaxis;
      this.yaxis = yaxis;
      this.zaxis = zaxis;

      findPlotVariable();

      // create file name and start of jvx file from tableFileName
      int lastDot = tableFileName.lastIndexOf(".");
      // The name must contain a dot, because lastIndexOf returns -1 otherwise and substring
      // throws. For example, "run.txt" becomes "run.jvx".
      String jvxFileName = tableFileName.substring(0, lastDot) + ".jvx";

      indentLevel = 0;

      File ff = new File(jvxFileName);
      // Kept in a field because writeln and the point and face writers all write through it; the
      // finally block closes it even when a write fails.
      bw = new BufferedWriter(new FileWriter(ff));
      try {

      writeln("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
      writeln("<jvx-model>");
      indentLevel++;
      writeln("<meta generator=\"Madonna\"/>");
      Date date = new Date();
      writeln("<meta date=\"" + date.toString() + "\"/>");
      writeln("<title>Madonna 3D Graph</title>");
      writeln("<geometries>");

      indentLevel++;

      // Both run on the raw columns before any scaling. modulo drives sampling in writePointSet,
      // and the minima and maxima feed scaleColumns.
      calcTotalPoints(rawColumns, maxPoints);
      calcMinMax(rawColumns);

      if (doScale) {
         scaledColumns = scaleColumns(rawColumns);
         writeDataGeometry(scaledColumns);
      } else {
         writeDataGeometry(rawColumns);
      }

      indentLevel--;
      writeln("</geometries>");
      writeln("</jvx-model>");

      // Returns indentLevel to 0 after the outer elements close.
      indentLevel--;
      } finally {
         bw.close();
         bw = null;
      }

      return jvxFileName;
   }

   /**
    * Stretches each axis so its range matches the largest of the three, keeping each axis minimum
    * fixed. An axis with zero range keeps scale 1. For example, ranges x=10, y=2, z=5 give yScale
    * 5 and zScale 2. Column 0 is always mapped as X, indexValue as Y and the other values as Z.
    */
   private Vector scaleColumns (Vector columns) {
      Vector retColumns = new Vector();

      double xRange = maxX - minX;
      double yRange = maxY - minY;
      double zRange = maxZ - minZ;

      double maxRange = Math.max(xRange, yRange);
      maxRange = Math.max(maxRange, zRange);

      double xScale = (xRange > 0) ? maxRange / xRange : 1;
      double yScale = (yRange > 0) ? maxRange / yRange : 1;
      double zScale = (zRange > 0) ? maxRange / zRange : 1;

      for (int i = 0; i < columns.size(); i++) {
         MtColumn col = (MtColumn) columns.elementAt(i);
         MtColumn rcol = new MtColumn(col.columnType, col.fullName, col.name, col.run, col.arrayIdx,
                 col.description, col.numValues);
         // scale indexValue
         rcol.indexValue = minY + (rcol.indexValue - minY) * yScale;
         rcol.indexValid = true;
         // scale valArray, depending on which column
         if (i == 0) {
            // time values
            for (int k = 0; k < col.numValues - 1; k++) {
               rcol.addValue(minX + (col.valArray[k] - minX) * xScale);
            }
         } else {
            // other values
            for (int k = 0; k < col.numValues - 1; k++) {
               rcol.addValue(minZ + (col.valArray[k] - minZ) * zScale);
            }
         }

         retColumns.addElement(rcol);
      }
      return retColumns;
   }

   void writeln(String line) throws IOException {
      // Two spaces per level; lines end with "\n" on every platform.
      for (int i = 0; i < indentLevel; i++) {
         bw.write("  ");
      }

      bw.write(line + "\n");
   }

   /**
    * Writes the points in column-major order, keeping only columns whose name matches plotVariable
    * (ignoring case). writeFaceSet depends on this order to turn rows and columns into point
    * indices.
    */
   private void writePointSet(Vector columns) throws IOException {
      int row;
      numFinalRows = 0;
      numFinalCols = 0;
      boolean foundNumFinalRows = false;
      indentLevel++;

      MtColumn timeColumn = (MtColumn) columns.elementAt(0);
      int col = 0;

      writeln("<pointSet point=\"show\" dim=\"3\">");
      indentLevel++;
      writeln("<points>");
      indentLevel++;

      for (int i = 1; i < columns.size(); i++) {
         // numFinalRows is counted during the first kept column only; once it is nonzero, later
         // columns are assumed to give the same count.
         if (numFinalRows > 0) {
            foundNumFinalRows = true;
         }
         MtColumn varcol = (MtColumn) columns.elementAt(i);
         if (varcol.name.equalsIgnoreCase(plotVariable)) {
            col++;
            // Keeps the first matching column plus every modulo-th one. With modulo 2 and matches
            // numbered 1 to 5, columns 1, 2 and 4 are kept; with modulo 1, every match is kept.
            if ((col == 1) || (col % modulo == 0)) {
               numFinalCols++;
               for (row = 0; row < varcol.numValues - 1; row++) {
                  // Keeps row 0 and every modulo-th row: 5 rows with modulo 2 gives rows 0, 2 and
                  // 4, so numFinalRows is 3.
                  if ((row == 0) || (row % modulo == 0)) {
                     // write out the X, Y, Z coords, depending on plot type
                     // i=0, row=0 is first point
                     double time = timeColumn.valArray[row];
                     double index = varcol.indexValue;
                     double value = varcol.valArray[row];

                     switch (plotType) {
                        case TIV:
                           writePoint(time, index, value);
                           break;
                        case TVI:
                           writePoint(time, value, index);
                           break;
                        case IVT:
                           writePoint(index, value, time);
                           break;
                        case ITV:
                           writePoint(index, time, value);
                           break;
                        case VTI:
                           writePoint(value, time, index);
                           break;
                        case VIT:
                           writePoint(value, index, time);
                           break;
                     }

                     if (!foundNumFinalRows) {
                        numFinalRows++;
                     }
                  }
               }
            }
         }

      }

      writeln("<thickness>1.0</thickness>");
      writeln("<color type=\"rgb\">255 0 0</color>");
      writeln("<colorTag type=\"rgb\">255 0 255</colorTag>");
      indentLevel--;
      writeln("</points>");
      indentLevel--;
      writeln("</pointSet>");

      indentLevel--;
   }

   /**
    * Builds one quad for each pair of adjacent rows in each pair of adjacent kept columns, using
    * the counts set by writePointSet. With numFinalRows 3, colIdx 1 and k 0, the quad is 0, 1, 4,
    * 3. Fewer than two kept columns or rows produce no faces.
    */
   private void writeFaceSet(Vector columns) throws IOException {
      indentLevel++;

      writeln("<faceSet face=\"show\" edge=\"hide\">");
      indentLevel++;
      writeln("<faces>");
      indentLevel++;

      // now write out each face
      for (int colIdx = 1; colIdx < numFinalCols; colIdx++) {
         for (int k = 0; k < numFinalRows - 1; k++) {
            int first = (colIdx - 1) * numFinalRows + k;
            int second = first + 1;
            int third = colIdx * numFinalRows + k + 1;
            int fourth = third - 1;
            writeFace(first, second, third, fourth);
         }
      }


      writeln("<color type=\"rgb\">63 63 255</color>");

      indentLevel--;
      writeln("</faces>");
      indentLevel--;
      writeln("</faceSet>");
      indentLevel--;
   }

   /**
    * Needs at least two columns. If the full grid exceeds maxPoints, modulo grows until
    * (rows/modulo)*(columns/modulo) fits. For example, 100 rows, 20 columns and maxPoints 500 stop
    * at modulo 2 (50*10 = 500). The count covers every non-time column, not only those matching
    * plotVariable.
    */
   private void calcTotalPoints(Vector columns, int maxPoints) {
      MtColumn timeColumn = (MtColumn) columns.elementAt(0);
      MtColumn column = (MtColumn) columns.elementAt(1);

      int numCols = columns.size() - 1;
      int numRows = timeColumn.numValues - 1;

      int rawTotalPoints = numCols * numRows;

      modulo = 1;

      if (rawTotalPoints > maxPoints) {
            // looks like we're going to have to start skipping some table entries
            while (true) {
               int totalPoints = (numRows / modulo) * (numCols / modulo);
               if (totalPoints <= maxPoints) {
                  break;
               }
               modulo++;
            }
      }
   }

   private void calcMinMax(Vector columns) {
      // Maxima start at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is the smallest
      // positive double, so negative data still replaces them.
      minX = Double.MAX_VALUE;
      minY = Double.MAX_VALUE;
      minZ = Double.MAX_VALUE;
      maxX = -Double.MAX_VALUE;
      maxY = -Double.MAX_VALUE;
      maxZ = -Double.MAX_VALUE;

      // X is from time column
      MtColumn xcol = (MtColumn) columns.elementAt(0);
      for (int k = 0; k < xcol.numValues - 1; k++) {
         double x = xcol.valArray[k];
         minX = Math.min(minX, x);
         maxX = Math.max(maxX, x);
      }

      // now gather values from other columns
      for (int i = 1; i < columns.size(); i++) {
         MtColumn col = (MtColumn) columns.elementAt(i);

         // Y ranges over the index values of all non-time columns, whatever their name.
         double y = col.indexValue;
         minY = Math.min(minY, y);
         maxY = Math.max(maxY, y);

         for (int k = 0; k < col.numValues - 1; k++) {
            double z = col.valArray[k];
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
         }
      }

   }

   private void writeDataGeometry(Vector columns) throws IOException {
      MtColumn column = (MtColumn) columns.elementAt(1);
      writeln("<geometry name=\"" + column.name + "\">");
      // The point set must come first, because writeFaceSet reads the numFinalRows and
      // numFinalCols it sets.
      writePointSet(columns);
      writeFaceSet(columns);
      writeln("</geometry>");
   }

   private void writePoint(double x, double y, double z) throws IOException {
      // Coordinates use Double.toString, so very small or large values appear in scientific form
      // such as 1.0E-4.
      writeln("<p>" + x + " " + y + " " + z + "</p>");
   }

   private void writeLine(int first, int second) throws IOException {
      // Writes an "<l>" element joining two point indices.
      writeln("<l>" + first + " " + second + "</l>");
   }

   private void writeFace(int first, int second, int third, int fourth) throws IOException {
      writeln("<f>" + first + " " + second + " " + third + " " + fourth + "</f>");
   }


   /**
    * Plot type codes: each letter, in x, y, z order, tells whether that axis carries time (T), the
    * column index value (I) or the cell value (V).
    */
   private static final int TIV = 0;
   private static final int TVI = 1;
   private static final int IVT = 2;
   private static final int ITV = 3;
   private static final int VTI = 4;
   private static final int VIT = 5;


   /**
    * Axis names are compared against these, ignoring case, to tell the time and index axes from
    * the plotted variable.
    */
   private static String timeStr = "TIME";
   private static String indexStr = "[i]";


   public Vector<MtColumn> rawColumns;    // The raw values of the table defined on the columns
   public Vector scaledColumns;                   // The above values scaled to a common range on all axes
   public String xaxis;
   public String yaxis;
   public String zaxis;
   public String plotVariable;
   public Vector<String> vars;            // List of the columns found in the header of the file
   public int numValues;                  // The number of lines in the file

   // temporary data for writing files out
   int indentLevel;
   /**
    * Open only while writeJvxFile runs; it is set to null after closing.
    */
   BufferedWriter bw;
   /**
    * Set by calcMinMax from the raw columns on each export; scaleColumns reads them.
    */
   double minX;
   double minY;
   double minZ;
   double maxX;
   double maxY;
   double maxZ;
   /**
    * Sampling step set by calcTotalPoints; always at least 1.
    */
   int modulo;
   private int plotType;
   /**
    * Number of points kept per column and number of kept columns, recorded by writePointSet and
    * read by writeFaceSet.
    */
   int numFinalRows;
   int numFinalCols;

   /**
    * Reset by parseHeader and counted per line read in parseValues.
    */
   private int lineNumber;
   private String tableFileName;
   /**
    * Inside writeJvxFile, its parameters of the same names shadow these fields.
    */
   private int maxPoints = 500;
   private boolean doScale = false;

}
