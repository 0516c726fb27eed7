/*
 * Extends RunMultiple, but init, step and finish only print a trace line; init returns -1 and step
 * returns false.
 */
package elvimex;

import lantenor.SensitivityInfo;

public class RunSensitivity extends RunMultiple {
  private int exceptions;
  private SensitivityInfo sri;

  public RunSensitivity(Document d)
  {
    super(d);
  }

  public RunSensitivity(Document d, Run r)
  {
    super(d,r);
  }

  protected int init()
  {
      System.out.println("RunSensitivity.init()");
      return -1;
  }


  protected boolean step()
  {
      System.out.println("RunSensitivity.step()");
      return false;
  }

  protected void finish()
  {
      System.out.println("RunSensitivity.finish()");
  }
}
