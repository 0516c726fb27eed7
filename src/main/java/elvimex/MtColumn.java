/*
 * Holds one column of multiple-trajectory results, as a fixed-size array that `addValue` fills in
 * order. The constructor also computes an index value for placing the column. For batch runs it is
 * parsed from the description, and for array runs it is the array index. `dump` writes the stored
 * values to the debug log.
 */
package elvimex;

/**
 * MtColumn encapsulates a column of results for a multiple trajectory
 * like a bifurcation diagram.
 */
public class MtColumn
{
  //===============
  // Data Members
  //===============
  
  private ElviMex app = elvimex.ElviMex.app;

  public static final int BATCH_RUNS = 0;
  public static final int ARRAY_RUNS = 1;

  public int columnType;
  public String fullName;
  public String name; // parm or var name
  public int run;      // run number
  /**
   * For an `ARRAY_RUNS` column this also becomes `indexValue`.
   */
  public int arrayIdx; // array index

  public String description;
  public int numValues;
  public double indexValue;
  public boolean indexValid;
  public double[] valArray;
  /**
   * Position of the next slot `addValue` will fill; it only ever increases.
   */
  private int nextVal;

  //==============
  // Constructors
  //==============

  public MtColumn( int columnType,
                   String fullName,
                   String name,
                   int run,
                   int arrayIdx,
                   String description,
                   int numValues )
  {
    this.columnType = columnType;
    this.fullName = fullName;
    this.name = name;
    this.description = description;

    // For example, the description "0.5" gives 0.5 and a valid index, while "k=2" gives 0 and an
    // invalid one. A null description, or any other column type, leaves both at their defaults of
    // 0 and false.
    if( columnType == BATCH_RUNS ){
      if( description != null ){
        try{
          indexValue = Double.valueOf(description).doubleValue();
          indexValid = true;
        }
        catch(NumberFormatException nfe){
          indexValid = false;
          indexValue = 0;
        }
      }
    }
    else if( columnType == ARRAY_RUNS ){
      indexValue = arrayIdx;
      indexValid = true;
    }

    this.run = run;
    this.arrayIdx = arrayIdx;
    this.numValues = numValues;
    this.valArray = new double[numValues];
    this.nextVal = 0;
  }

  //=========
  // Methods
  //=========

  /**
   * Dump configuration for debugging.
   */
  public void dump( int id )
  {
    app.debug.logln( "MtColumn " + id + " " + fullName + ": " + description);
    // Values are logged ten to a line, and each group of ten starts with its index, for example
    // "(10)".
    for( int k=0; k<numValues-1; k++ ){
      if( (k % 10) == 0 ) app.debug.log( "(" + k + ")" );
      app.debug.log( valArray[k] + " " );
      if( (k > 0) && ((k+1) % 10) == 0 ) app.debug.logln( "" );
    }
    app.debug.logln( "" );
  }

  /**
   * Add a value.
   */
  public void addValue( double value )
  {
    // At most `numValues` calls fit; one more throws `ArrayIndexOutOfBoundsException`.
    valArray[nextVal++] = value;
  }
}
