/*
 * Holds the program's registration as static state, split into an active set and a parallel "test"
 * set. isValid(name, number) fills the test set by checking the pair against several product
 * names, with and without an encoded expiry month. setRegistration copies the test set into the
 * active set, and setTestRegistration copies it back. The constructor locates the registration
 * file, reads the stored pair, verifies it and commits the result. write() saves the active pair
 * only while it is valid and unexpired.
 */
package elvimex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.prefs.Preferences;

import registration.MD5;
import registration.RegNum;

public class Registration
{
  public static final String DEFAULT_FILE_NAME = "registration.txt";

  private boolean writeJavaPreferences = false;
  private boolean readJavaPreferences = true;
  private boolean writeResourceDir = false;
  private boolean readResourceDir = true;

  private File file;

  private final static String usernamePrefStr = "username";
  private final static String keyPrefStr = "key";

  /**
   * Active values shared by every instance; they keep these defaults if nothing is read or
   * verified.
   */
  private static String username = "Unregistered";
  private static String number = "Unregistered";
  private static int expiryMonth = 0;
  private static int expiryYear = 0;

  /**
   * The test values are scratch results of the most recent isValid(name, number) call, kept apart
   * until setRegistration commits them.
   */
  private static boolean valid = false, pairValid = false;
  private static String testUsername, testNumber;
  private static int testExpiryMonth, testExpiryYear;
  private static boolean testPairValid = false;

  private static boolean testFull = false;

  private final boolean TEST = true;

  public Registration() { this(Registration.DEFAULT_FILE_NAME); }

  /**
   * Starts the test set equal to the active defaults, so status(true) has values before any check
   * runs.
   */
  static
  {
    testUsername = Registration.username;
    testNumber = Registration.number;
    testExpiryMonth = Registration.expiryMonth;
    testExpiryYear = Registration.expiryYear;
  }

  public void dump()
  {
    System.out.println("registered to: " + username);
    System.out.println("registration number: " + number);
    if (expiryMonth > 0)
      System.out.println("registration expires on " + expiryYear + "-" + expiryMonth + "-01");
    else
      System.out.println("registration expires: never");
    System.out.println("registration valid: " + pairValid);
  }

  public Registration(String fileName)
  {
    String userMadonnaDir = ElviMex.app.getUserMadonnaDir();
    file = new File(userMadonnaDir + File.separator + fileName);

    // On the Mac, a file found in the old directory is moved to the new location when the new one
    // is missing.
    if (!file.exists() &&
        ElviMex.isRunningOnMac())
    {
      String oldDir = ElviMex.app.getOldMacMadonnaDir();
      File oldfile = new File(oldDir + File.separator + fileName);
      if (oldfile.exists()) oldfile.renameTo(file);
    }

    // Reads the file, copies the active values to the test set and verifies them, which refills
    // the test values and expiry. Then it commits the result. An IOException from read skips
    // verification and leaves the defaults.
    try
    {
      read();
      setTestRegistration();
      isValid(testUsername, testNumber);
      setRegistration();
    }
    catch (IOException x) {}
  }

  public File getRegistrationFile() { return file; }

  public String getUserName() { return username; }

  public String getNumber() { return number; }

  public int getMonth() { return expiryMonth; }

  public int getYear() { return expiryYear; }

  public boolean isValid() { return Registration.isValid(false); }

  public static boolean isValid(boolean test)
  {
    return Registration.isPairValid(test) && !Registration.isExpired(test);
  }

  public static boolean isPairValid(boolean test)
  {
    // && binds tighter than ||, so this picks testPairValid when test is true and pairValid
    // otherwise.
    return test && testPairValid || !test && pairValid;
  }

  public static String status(boolean test)
  {
    String date = null;

    // The date is built before the checks, whether or not it is used; for example, year 2030 with
    // month 7 gives "2030-07-01.".
    if (test)
      date = String.format("%4d-%02d-01.", testExpiryYear, testExpiryMonth);
    else
      date = String.format("%4d-%02d-01.", expiryYear, expiryMonth);

    if (!isPairValid(test))
    {
      return "Unregistered.";
    }

    if (isExpired(test))
      return "Registration expired on " + date;

    // An expiry month of 0 marks a registration that never expires.
    if ((test && testExpiryMonth == 0) || (!test && expiryMonth == 0))
      return "Registration valid.";

    return "Registration expires on " + date;
  }

  public static boolean isValid(String name, String number)
  {
    final String GENERIC_NAME = "Madonna9Java";
    final String MAC_NAME = "Madonna9Mac";
    final String WIN_NAME = "Madonna9Win";
    final String MAC_FULL = "Madonna9MacFull";
    final String WIN_FULL = "Madonna9WinFull";

    // Windows product names are the default, and the Mac names replace them when running on a Mac.
    String base_product = WIN_NAME, full_product = WIN_FULL;
    if (ElviMex.isRunningOnMac()) { base_product = MAC_NAME; full_product = MAC_FULL; }

    testUsername = name;
    testNumber = number;

    // The three checks run in this order. Each successful one rewrites the test expiry, so the
    // last product that matches decides the stored expiry month and year.
    testFull = isValidForProduct(name, number, full_product);
    boolean testBase = isValidForProduct(name, number, base_product);
    boolean testGen = isValidForProduct(name, number, GENERIC_NAME);
    testPairValid = testFull || testBase || testGen;

    return testPairValid;
  }

  public static void setRegistration()
  {
    username = testUsername;
    number = testNumber;
    expiryMonth = testExpiryMonth;
    expiryYear = testExpiryYear;
    pairValid = testPairValid;

    Features.set_full(testFull);
  }

  private static void setTestRegistration()
  {
    testUsername = username;
    testNumber = number;
    testExpiryMonth = expiryMonth;
    testExpiryYear = expiryYear;
    testPairValid = pairValid;

    testFull = Features.is_full();
  }

  private static boolean isValidForProduct(String name, String number, String product)
  {
    /* first we test if the username and product are valid at all */
    if (Registration.isValid(name, number, product))
    {
      testExpiryMonth = testExpiryYear = 0;
      return true;
    }

    /* now we test if they are valid with an expiration date appended */
    int cur_year = Calendar.getInstance().get(Calendar.YEAR);

    // The first candidate without an expiry suffix wins with expiry 0. Otherwise the loop tries
    // every month of every year from five years back through RegNum.max_years plus one year ahead,
    // returning at the first match.
    for (int year=cur_year-5; year<=cur_year+RegNum.max_years+1; year++)
    {
      for (int month=1; month<13; month++)
      {
        if (Registration.isValid(name, number, product + RegNum.formatExpiry(month, year)))
        {
          testExpiryMonth = month;
          testExpiryYear = year;
          return true;
        }
      }
    }

    return false;
  }

  public static boolean isExpired() { return Registration.isExpired(false); }

  public static boolean isExpired(boolean test)
  {
    Calendar cal = Calendar.getInstance();

    int cal_year = cal.get(Calendar.YEAR);
    int cal_month = cal.get(Calendar.MONTH)+1;

    int month = expiryMonth;
    int year = expiryYear;

    if (test)
    {
      month = testExpiryMonth;
      year = testExpiryYear;
    }

    // Month 0 means no expiry. A registration counts as expired from the first day of its expiry
    // month: a month equal to the current month in the current year is expired. Calendar.MONTH is
    // zero-based, hence the +1 above.
    if (month == 0) return false;

    return (year < cal_year || (year == cal_year && month <= cal_month));
  }

  private static boolean isValid(String name, String number, String product)
  {
    // The serial is the text after the last '-', or the whole number if there is no '-'.
    String serial = number.substring(number.lastIndexOf("-")+1);
    byte bytes[] = new String(product + name + serial).getBytes();
    MD5 md5 = new MD5();
    StringBuffer correctNumber = new StringBuffer();

    md5.process(bytes, 0, bytes.length);
    bytes = md5.digest();

    // The first eight digest bytes are taken as four pairs. Each pair forms a 16-bit value from 0
    // to 65535, reduced mod 10000 and zero-padded to four digits. For example, bytes 0x01 and 0x02
    // give 258, written "0258". The expected number is the four groups, each followed by '-', then
    // the serial.
    for (int i=0; i<8; i+=2)
    {
      int explicitlyUnsignedByte1, explicitlyUnsignedByte2, digits;
      String digitsString;

      // Masking with 0xff stops a negative signed byte from sign-extending and corrupting the
      // shifted value.
      explicitlyUnsignedByte1 = bytes[i] & 0xff;
      explicitlyUnsignedByte2 = bytes[i+1] & 0xff;

      digits = ((explicitlyUnsignedByte1 << 8) |
                (explicitlyUnsignedByte2));

      digitsString = String.valueOf(digits % 10000);

      for (int count = digitsString.length(); count < 4; count++)
      {
        correctNumber.append('0');
      }

      correctNumber.append(digitsString + '-');
    }

    correctNumber.append(serial);
    String correctNumberStr = new String(correctNumber);

    return number.equals(correctNumberStr);
  }

  public void read() throws IOException
  {
    // When the user file is missing, a copy in the resource directory is used instead, and the
    // file field then points there for later writes.
    if (!file.exists() && readResourceDir)
    {
      File f = new File(cn.resourceDirStr + File.separator +
        ".madonna" + File.separator + DEFAULT_FILE_NAME);
      if (f.exists()) this.file = f;
    }

    if (file.exists())
    {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      // The file holds the user name on its first line and the number on its second; readLine
      // gives null for a missing line.
      username = reader.readLine();
      number = reader.readLine();
      reader.close();
      return;
    }

    // Preferences are consulted only when no file exists, using the current values as defaults.
    if (readJavaPreferences)
    {
      try
      {
        Preferences prefs = Preferences.systemNodeForPackage(getClass());
        username = prefs.get(usernamePrefStr, username);
        number = prefs.get(keyPrefStr, number);
        prefs.flush();
      }
      catch (Exception e) { }
    }
  }

  public void write() throws IOException
  {
    // Nothing is saved unless the active pair is valid and not expired.
    if (isValid())
    {
      IOException ioe = null;
      PrintWriter writer = null;

      try
      {
        // With this flag set, the target moves to the resource directory, which is created if
        // absent.
        if (writeResourceDir)
        {
          File regDir = new File(cn.resourceDirStr + File.separator + ".madonna" + File.separator);
          if (!regDir.exists()) regDir.mkdir();
          this.file = new File(cn.resourceDirStr + File.separator + ".madonna" +
            File.separator + DEFAULT_FILE_NAME);
        }

        writer = new PrintWriter(new FileWriter(file));
      }
      catch (IOException e) { ioe = e; }

      // Writes the two lines in the order read() expects.
      writer.println(username);
      writer.println(number);
      writer.close();

      if (writeJavaPreferences)
      {
        try
        {
          Preferences prefs = Preferences.systemNodeForPackage(getClass());
          prefs.put(usernamePrefStr, username);
          prefs.put(keyPrefStr, number);
          prefs.flush();
        }
        catch (Exception e) { }
        finally
        {
          if (ioe != null) throw ioe;
        }
      }
    }
  }
}
