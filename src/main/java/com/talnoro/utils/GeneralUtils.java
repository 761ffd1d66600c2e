package com.talnoro.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Contains various static utility methods.
 *
 */
public final class GeneralUtils {
    ////////////////////////////////////// CONSTANTS ///////////////////////////////////////////////

    public static final String ERROR = "Error";
    public static final String NONE = "";

    /**
     * These are passed as the border argument of X_showDialog; true makes the dialog
     * non-resizable.
     */
    public static final boolean FIXED_SIZE      = true;
    public static final boolean NON_FIXED_SIZE  = false;
    public static final boolean USER_INPUT      = true;
    public static final boolean NO_INPUT        = false;
    
    public static String YES = "yes";
    public static String NO  = "no";
    
    public static int YES_OPTION       = JOptionPane.YES_OPTION;
    public static int NO_OPTION        = JOptionPane.NO_OPTION;
    public static int CANCEL_OPTION    = JOptionPane.CANCEL_OPTION;
    
    private static String OK           = "Ok";
    private static String MORE_INFO    = "More Info";

    private static final String WIN_ID     = "Windows";
    private static final String UNIX_ID = "Unix";
    private static final String NETSCAPE_PATH = "netscape";
    private static final String UNIX_FLAG     = "-remote openURL";

    ////////////////////////////////////// CONSTRUCTOR /////////////////////////////////////////////

    private static final Pattern nonHexPattern = Pattern.compile("[^0-9A-F]", Pattern.CASE_INSENSITIVE);

    /**
     * When true, messages print to the console instead of dialogs. Input and confirm dialogs read
     * from System.in.
     */
    public static boolean COMMAND_LINE_FLAG = false;

    /**
     * This constructor is private so that no one can instantiate this class.
     */
    private GeneralUtils() {
    }


    ////////////////////////////////////// START METHODS ///////////////////////////////////////////

    /**
     * Custom implementation for assert.  If this is not true, throws
     * a runtime exception with the error string passed in.
     *
     * @param assertion if this isn't !true!, then throw an exception
     * @param error     the error string that will be printed
     */
    public static void assertTrue( boolean assertion, String error ) {
        // This always runs, unlike the assert keyword, which is skipped unless the JVM enables
        // assertions.
        if ( assertion == false ) {
            throw new RuntimeException( error );
        }
    }


    /**
     * Utility for copying properties from one
     * to the other.
     * @param source
     * @param destination
     */
    public static void copyProperties( Properties source, Properties destination ) {
        // propertyNames includes keys found only in source's defaults. Those are copied as plain
        // entries, and any existing destination values are overwritten.
        Enumeration propNames = source.propertyNames();
        while ( propNames.hasMoreElements() ) {
            String name = ( String )propNames.nextElement();
            String value = source.getProperty( name );
            destination.setProperty( name, value );
        }
    }

    /**
     * Utility for converting an array to a list.
     * @param objects
     * @return
     */
    public static List arrayToList( Object[] objects ) {
        // Always a new, modifiable list in the array's order; later changes to the array do not
        // show in it.
        ArrayList list = new ArrayList();
        for ( int i = 0; i < objects.length; i++ ) {
            list.add( objects[ i ] );
        }
        return list;
    }


    /**
     * Utility for deep-cloning of an Object
     *
     * @param object - the object to clone
     * @return the clone, or null if an error occured
     */
    public static Object cloneObject( Object object ) {
        // Deep copy through Java serialization. Every object reached from object must be
        // Serializable, otherwise the stack trace is printed and null returned. A null input also
        // round-trips to null, so null alone does not tell failure apart.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream s = new ObjectOutputStream( out );

            s.writeObject( object );
            s.flush();

            byte[] bytes = out.toByteArray();

            s.flush();
            s.close();

            ByteArrayInputStream in = new ByteArrayInputStream( bytes );
            ObjectInputStream os = new ObjectInputStream( in );

            Object obj = os.readObject();

            os.close();

            return obj;
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * More commonly known as a 'killDate'
     * @param month the individual month that's being tested
     */
    public static void timebomb( int month ) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( new Date() );
        // Calendar.MONTH is zero-based (January is 0), so month must be given as 0..11. Any other
        // month ends the VM with status 0 after the dialog.
        int currMonth = cal.get( Calendar.MONTH );
        if ( currMonth != month ) {
            showErrorWithTitle( "Sorry, this evaluation version has expired!",
                                "Evaluation expiry",
                                null );
            System.exit( 0 );
        }
    }



  /**
   * Returns the contents of the file in a byte array.
   * @param file File this method should read from
   * @return byte[] Returns a byte[] array of the contents of the file
   * @throws IOException
   */
  public static byte[] getBytesFromFile(File file) throws IOException {
    InputStream is = new FileInputStream(file);
    try {
        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop keeps filling from offset. It stops
        // early only at end of stream (-1).
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        return bytes;
    } finally {
        // Close the input stream, also when reading failed
        is.close();
    }
}


    /**
     * More commonly known as a 'killDate'
     * @param month the individual month that's being tested
     */
    public static void timebomb( int month, int otherMonth ) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( new Date() );
        int currMonth = cal.get( Calendar.MONTH );
        // The program runs on only while the current month equals one of the two zero-based
        // months.
        if ( currMonth != month && currMonth != otherMonth ) {
            showErrorWithTitle( "Sorry, this evaluation version has expired!",
                                "Evaluation expiry",
                                null );
            System.exit( 0 );
        }
    }


    /**
     * A very basic Timebomb (i.e. a killDate) that is implemented
     * using a Timer object.  Depending on the value of minutes entered,
     * this will kill the VM at that time.
     *
     * @param minutes
     */
    public static void timebombm( int minutes ) {
        AbstractAction action = new AbstractAction() {

            public void actionPerformed( ActionEvent e ) {
                showErrorWithTitle( "Sorry, this evaluation version has expired!",
                                    "Evaluation expiry",
                                    null );
                System.exit( 0 );
            }
        };

        // minutes is converted to milliseconds, e.g. 5 gives 5*1000*60 = 300000. The action exits
        // the VM on the first firing.
        m_timer = new Timer( new Integer( minutes * 1000 * 60 ), action );
        m_timer.start();
    }

    /**
     * If the timebombm time hasn't yet expired, stop it.  This is a good
     * idea if it's used more than once in the one application.
     */
    public static void stopBomb() {
        // Only the Timer from the most recent timebombm call is held in m_timer, so only that one
        // can be stopped here.
        if ( m_timer != null ) {
            m_timer.stop();
        }
    }

    private static Timer m_timer;

    private static int s_debugLevel = 0;

    public static void setDebugLevel( int level ) {
        s_debugLevel = level;
    }

    public static void print( int level, String output ) {
        // A message prints only when its level is at or below the current level. With the default
        // 0, only levels 0 and below print.
        if ( level <= s_debugLevel ) {
            System.err.println( output );
        }
    }

    public static int DEBUG_LEVEL     = 333;
    public static boolean DISPLAY_ALL = false;
    public static void printDebugStatement( Class c, String function, String m, int i ) {
        // With DISPLAY_ALL, messages strictly above DEBUG_LEVEL print. Otherwise only an exact
        // match prints. Output looks like "ClassName.function : m".
        if ( DISPLAY_ALL ) {
            if ( i > DEBUG_LEVEL ) {
                System.out.println( c.getName() + "." +
                                    function + " " +
                                    ":" + " " +
                                    m );
            }
        }
        else {
            if ( i == DEBUG_LEVEL ) {

                System.out.println( c.getName() + "." +
                                function + " " +
                                ":" + " " +
                                m );
            }
        }
    }

    private static Object X_showDialog(Component parent, Object message, String title,
                int messageType, boolean wantsInput, boolean border, int options)
    {
        // With COMMAND_LINE_FLAG set, the message goes to standard output and no window is
        // created.
        if (COMMAND_LINE_FLAG)
        {
            Object value = null;
            if (!wantsInput)
            {
                System.out.println("'" + title + "' '" + message + "'");
            } else
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                System.out.println("'" + title + "' '" + message + "' - ");
                try {
                    value = in.readLine();
                } catch (IOException e)
                {
                }
            }
            return value;
        }

        JOptionPane pane = new GHOptionPane(message,
                messageType, options);
        if (wantsInput)
            pane.setWantsInput(true);

        JDialog dialog = pane.createDialog(parent, title);

        // border carries FIXED_SIZE or NON_FIXED_SIZE; FIXED_SIZE (true) makes the dialog
        // non-resizable.
        if (border)
            dialog.setResizable(false);

        ShowWindow(dialog);

        Object value = null;

        if (wantsInput)
        {
            value = pane.getInputValue();
            // UNINITIALIZED_VALUE means no input was entered before the dialog closed; callers get
            // null then.
            if (value == JOptionPane.UNINITIALIZED_VALUE)
                value = null;
        }
        dialog.dispose();

        return value;
    }

    /* A storage area for icons */
    private static HashMap s_icons = new HashMap();
    static public ImageIcon getIcon(String resourceName)
    {
        if (resourceName != null)
        {
            // Icons are cached by resource name for the life of the class. A resource that is
            // missing or fails to load is not cached and is looked up again on the next call.
            if (s_icons.containsKey(resourceName))
            {
                return (ImageIcon)s_icons.get(resourceName);
            } else
            {
                // The lookup uses the system class loader, not this class's loader.
                URL url = ClassLoader.getSystemResource(resourceName);
                if (url != null)
                {
                    try
                    {
                        ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
                        s_icons.put(resourceName, icon);
                        return icon;
                    } catch (Throwable e)
                    {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static URL getResourceURL(String url) {
        return getResourceURL(url, GeneralUtils.class);
    }


    public static URL getResourceURL(String url, Class clazz) {
        return getResourceURL(url, clazz, new File(System.getProperty("user.dir")));
    }

    public static URL getResourceURL(String url, Class clazz, File basedir) {
        // When the separator is absent (i is -1), the whole string is used as the file name.
        int i = url.lastIndexOf('/');
        String fRes = url;
        if (i != -1) {
        	fRes = url.substring(i + 1);
        }

    	File f = new File(basedir, fRes);
    	// A file of that name in basedir takes precedence over the classpath. The classpath
    	// fallback uses the full url string through clazz's loader.
    	if (f.exists()) {
    		try {
				return f.toURI().toURL();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}

        return clazz.getClassLoader().getResource(url);
    }



    public static String processURIString( String uri ) {
        // Only these four characters are escaped; '%' is not. E.g. "a b#1" becomes "a%20b%231",
        // and text already holding "%20" comes back as a space from formatURIString.
        uri = uri.replaceAll( "[#]", "%23");
        uri = uri.replaceAll( "\\{", "%7B");
        uri = uri.replaceAll( "\\}", "%7D" );
        uri = uri.replaceAll( " ", "%20" );
        return uri;
    }


    public static String formatURIString( String uri ) {
        uri = uri.replaceAll( "%23", "#" );
        uri = uri.replaceAll( "%7B", "{" );
        uri = uri.replaceAll( "%7D", "}" );
        uri = uri.replaceAll( "%20", " " );
        return uri;
    }

    private static int X_showConfirmDialog(Component parent, Object message,
                String title, int messageType, boolean border,
                Object[] options, Object initialValue) {
        if (COMMAND_LINE_FLAG)
        {
            int val;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("'" + title + "' '" + message + "' ([y]es/[n]o/[c]ancel)");
            try {
                val = in.read();
                if (val == 'y')
                    return JOptionPane.YES_OPTION;
                else if (val == 'n')
                    return JOptionPane.NO_OPTION;
                else
                    return JOptionPane.CLOSED_OPTION;
            } catch (IOException e)
            {
                return JOptionPane.CLOSED_OPTION;
            }
        }
        JOptionPane            pane = new GHOptionPane(message, messageType, JOptionPane.YES_NO_OPTION);
        JDialog                dialog = pane.createDialog(parent, title);

        pane.setInitialValue(initialValue);
        if (border)
            dialog.setResizable(false);
        ShowWindow(dialog);
        Object                selectedValue = pane.getValue();

        dialog.dispose();
        // A null value means the dialog was closed without a button.
        if(selectedValue == null)
            return JOptionPane.CLOSED_OPTION;
        // With no options array, the pane's Integer result (YES_OPTION or NO_OPTION) is returned
        // as is. Otherwise the index of the chosen option is returned, or CLOSED_OPTION when
        // nothing matches.
        if(options == null) {
            if(selectedValue instanceof Integer)
                return ((Integer)selectedValue).intValue();
            return JOptionPane.CLOSED_OPTION;
        }
        int maxCounter = options.length;
        for(int counter = 0;counter < maxCounter;counter++) {
            if(options[counter].equals(selectedValue))
                return counter;
        }
        return JOptionPane.CLOSED_OPTION;
    }

    public static void showError(Object errorText, Component parent) {
        X_showDialog(parent, errorText, "Error", JOptionPane.ERROR_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static void showWarning(Object errorText, Component parent) {
        X_showDialog(parent, errorText, "Warning", JOptionPane.WARNING_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static void showInfoWithTitle(Object infoText, String title, Component parent) {
        X_showDialog(parent, infoText, title, JOptionPane.INFORMATION_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static void showErrorWithTitle(Object errorText, String title, Component parent) {
        X_showDialog(parent, errorText, title, JOptionPane.ERROR_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public void lostOwnership (Clipboard clipboard, Transferable data) {}

    public static void showWarningWithTitle(Object errorText, String title, Component parent) {
        X_showDialog(parent, errorText, title, JOptionPane.WARNING_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static void showPopup(Object text, Component parent) {
        X_showDialog(parent, text, "", JOptionPane.PLAIN_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static void showPopup(Object text, String title, Component parent) {
        X_showDialog(parent, text, title, JOptionPane.INFORMATION_MESSAGE, false, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static int showOptionDialog(String message, String title, int messageType, Object[] options, Component parent) {
    		return GHOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType,null, options, parent);
    }

    public static void showPopupWithInfo(Object text, Exception ex, Component parent) {

        Object[] possibleValues = { OK, MORE_INFO };
        Object selectedValue = JOptionPane.showInputDialog( parent,
                                                            "Choose one",
                                                            "Input",
                                                            JOptionPane.INFORMATION_MESSAGE,
                                                            null,
                                                            possibleValues,
                                                            possibleValues[ 0 ] );

        // A cancelled or closed dialog gives null.
        String val = String.valueOf(selectedValue);
    }





    public static int showPopupWithOkCancel( Object text, Component parent, String title) {

    		return GHOptionPane.showOptionDialog(parent, text, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, parent);
    }








    public static void showErrorInMatrix( String row, String column, Component parent ) {

        JPanel panel = new JPanel();
        // Two rows of two: the "Row" and "Column" headers above the matching values.
        GridLayout grid = new GridLayout( 2, 2 );

        panel.setLayout( grid );
        panel.add( new JLabel( "Row" ) );
        panel.add( new JLabel( "Column" ) );
        panel.add( new JLabel( row ) );
        panel.add( new JLabel( column ) );

        showError( panel, parent );
    }


    public static void showErrorInMatrixWithTitle( String row, String column, String title, Component parent ) {

        JPanel panel = new JPanel();
        GridLayout grid = new GridLayout( 2, 2 );

        panel.setLayout( grid );
        panel.add( new JLabel( "Row" ) );
        panel.add( new JLabel( "Column" ) );
        panel.add( new JLabel( row ) );
        panel.add( new JLabel( column ) );

        showErrorWithTitle( panel, title, parent );
    }


    /**
     * Returns null when the dialog is closed without a value.
     */
    public static String showInputString(Object text, Component parent) {
        return (String)X_showDialog(parent, text, "",
                                    JOptionPane.PLAIN_MESSAGE,
                                    USER_INPUT, FIXED_SIZE, JOptionPane.DEFAULT_OPTION);
    }

    public static String showInputString(Object text, Component parent, String title) {
        return (String)X_showDialog(parent, text, title,
                                    JOptionPane.PLAIN_MESSAGE,
                                    USER_INPUT, FIXED_SIZE, JOptionPane.OK_CANCEL_OPTION);
    }

    public static int showConfirm(Object text, String title, Component parent) {
        return X_showConfirmDialog(parent, text, title,
                                    JOptionPane.QUESTION_MESSAGE,
                                    true,
                                    null,
                                    null);
    }


    public static int showConfirmYesNo(Object text, String title, Component parent) {
        return X_showConfirmDialog(parent, text, title,
                                    JOptionPane.QUESTION_MESSAGE,
                                    true, null, null);
    }


    public static int showConfirmWithCancel(Object text, String title, Component parent) {
    		return GHOptionPane.showConfirmDialog(parent, text, title,JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    public static int showConfirmDialog(Object text, String title, Component parent) {
    		return GHOptionPane.showConfirmDialog(parent, text, title,JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    public static void openModalDialog( JDialog dialog ) {
        dialog.setModal( true );
        dialog.setVisible( true );
    }

    public static void closeModalDialog( JDialog dialog ) {
        dialog.setVisible( false );
    }


    public static void displayCenteredWindow( Component component ) {
        Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension d = component.getSize();
        int x = (sSize.width / 2) - (d.width / 2);
        int y = (sSize.height / 2) - (d.height / 2);
        component.setLocation( x, y );
        component.setVisible( true );
    }


    /**
     * Given a string that contains a delimiter, splits it into parts without
     * the delimiter.  Empty parts are skipped, e.g. for string /test/tmp.xml,
     * with delimiter "/", returns two elements - test and tmp.xml.
     *
     * @param s        the string to split
     * @param delimit  the delimiter
     * @return         the array that contains the split parts
     */
    public static ArrayList splitString( String s, String delimit ) {
        ArrayList list = new ArrayList();

        if ( s != null && delimit != null ) {

            // Are there no elements?  (i.e. "" )
            if ( s.length() == 0 ) {
                return list;
            }

            int startSearch = 0;
            int startTag = 0;

            while(true)
            {

                startTag = s.indexOf( delimit, startSearch );

                if ( startTag < 0 ) {
                    String st = s.substring( startSearch, s.length() );
                    if ( st != null && !st.equals( "" ) ) {
                        list.add( st );
                    }
                    return list;
                }


                // Get the string before the delimiter
                String st = s.substring( startSearch, startTag );

                if ( st != null && !st.equals( "" ) ) {
                    list.add( st );
                }


                startSearch = startTag + delimit.length();
            }

        }

        return list;
    }



    /**
     * As in splitString( String s, String delimit ), apart from this method
     * will not split on delimiters that lie between a pair of ignore strings.
     * @param s        the string to split
     * @param delimit  the delimiter
     * @param ignore   the string that opens and closes an ignored section.
     * @return         the array that contains the split parts
     */
    public static ArrayList splitString( String s, String delimit, String ignore ) {
        // Like the two-argument splitString, but a delimiter between an opening and a closing
        // ignore string does not split. The ignore strings stay in the part, e.g. a,"b,c",d with
        // delimiter "," and ignore "\"" gives a, "b,c" (quotes kept) and d.
        ArrayList list = new ArrayList();

        if ( s != null && delimit != null ) {

            // Are there no elements?  (i.e. "" )
            if ( s.length() == 0 ) {
                return list;
            }

            boolean checkIgnore = false;
            if ( ignore != null && ignore.length() > 0 ) {
                checkIgnore = true;
            }

            int startSearch = 0;
            int startTag = 0;
            int nextIgnore = -1;
            int secStart = 0;
            boolean startedIgnore = false;

            while(true)
            {

                startTag = s.indexOf( delimit, startSearch );

                if ( checkIgnore ) {
                    nextIgnore = s.indexOf( ignore, startSearch );
                }

                // An ignore string before the next delimiter flips the in-section state. With
                // checkIgnore false, nextIgnore stays -1 and this branch is never taken.
                if ( nextIgnore >= 0 && nextIgnore < startTag ) {
                    startedIgnore = !startedIgnore;
                    startSearch = nextIgnore + ignore.length();
                    continue;
                }

                // Inside a section, the next delimiter is skipped by jumping past the closing
                // ignore string. secStart is left alone, so the part still begins at the last real
                // split.
                if ( startedIgnore && startTag >= 0 ) {
                    if (  nextIgnore >= 0 ) {
                        startedIgnore = !startedIgnore;
                        startSearch = nextIgnore + ignore.length();
                    } else {
                        // unterminated ignored section runs to the end of the string
                        startSearch = s.length();
                    }
                    continue;
                }


                // An ignore string after the last delimiter is not toggled here; the rest from
                // secStart becomes the final part.
                if ( startTag < 0 ) {
                    String st = s.substring( secStart, s.length() );
                    if ( st != null && !st.equals( "" ) ) {
                        list.add( st );
                    }
                    return list;
                }


                // Get the string before the delimiter
                String st = s.substring( secStart, startTag );

                if ( st != null && !st.equals( "" ) ) {
                    list.add( st );
                }


                startSearch = startTag + delimit.length();
                // secStart moves only on a real split, so text skipped over inside ignored
                // sections stays in the next part.
                secStart = startSearch;
            }

        }

        return list;
    }


    ////////////////////////////////////// PLATFORM //////////////////////////////////////////////

    //This method returns true if the java app is running
    //on a windows platform.
    public static boolean isWindowsPlatform() {
        //get the platform
        String os = System.getProperty("os.name");

        //windows has Windows in the name
        if ((os != null) && os.toLowerCase().startsWith(WIN_ID.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    //this method returns true if the java app is running
    //on a unix platform
    public static boolean isUnixPlatform() {
        //get the platform
        String os = System.getProperty("os.name");

        // Linux and the other Unix-like systems do not call themselves Unix, but all use '/'.
        if ((os != null) && (os.toLowerCase().startsWith(UNIX_ID.toLowerCase()) || File.separatorChar == '/')) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Utility method for displaying the given URL in the
     * default web browser.
     * @param url
     * @return
     */
    public static boolean displayURL(String url) {
        boolean result = false;
        String cmd = null;
        try {
            if (isWindowsPlatform()) {
                // Passing the URL as its own array element keeps it one argument even if it
                // contains spaces. The command is not waited for, so true means only that it was
                // launched.
                String[] windowsCmd = { "rundll32", "url.dll,FileProtocolHandler", url };
                Runtime.getRuntime().exec(windowsCmd);
                result = true;

            } else if (isUnixPlatform()) {
                // exec(String) splits the command on whitespace, so the flag and the URL become
                // separate arguments.
                cmd = NETSCAPE_PATH + " " + UNIX_FLAG + "(" + url + ")";
                Process p = Runtime.getRuntime().exec(cmd);
                try {
                    // wait for exit code -- if it's 0, command worked
                    int exitCode = p.waitFor();
                    // A non-zero exit from the remote request falls back to starting a new browser
                    // process. That process is not waited for.
                    if (exitCode != 0) {
                        // command failed
                        cmd = NETSCAPE_PATH + " " + url;
                        p = Runtime.getRuntime().exec(cmd);
                    }
                    // Interruption while waiting leaves result false.
                    result = true;
                } catch(InterruptedException x) {
                }
            }
        } catch(IOException x) {
        }
        return result;
    }





    /**
     * Custom version of JOptionPane.showMessage which allows the user to choose
     * between Ok and Repository Checker
     * @param message the message that will be displayed
     * @param owner the owner
     * @return true if Repository Checker is selected
     *         false for anything else
     */
    public static boolean showRepositoryError( String message, Frame owner ) {
        final String options[] = { "  OK  ", "Repository Checker..." };
        JOptionPane pane = new GHOptionPane(  message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0] );
        JDialog dialog = pane.createDialog(owner, "Repository Error");
        ShowWindow(dialog);

        Object value = pane.getValue();
        dialog.dispose();

        if(value == null)
            return false;

        // Identity comparison works because the pane reports the very String object from options
        // that was clicked. A closed dialog gives null, handled above.
        if ( ( String )value == options[ 1 ] ) {
            return true;
        }

        return false;
    }






    /**
     * Custom version of JOptionPane.showMessage which allows the user to choose
     * OK and Cancel options.
     * @param message the message that will be displayed
     * @param owner the owner
     * @return true if OK is selected
     *         false for anything else
     */
    public static boolean showWarningWithOption( String message, String title, Component owner ) {
        final String options[] = { "  OK  ", "Cancel" };
        JOptionPane pane = new GHOptionPane(  message, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0] );
        JDialog dialog = pane.createDialog( owner, title );

        ShowWindow(dialog);
        Object value = pane.getValue();
        dialog.dispose();


        if(value == null)
            return false;

        // Same identity rule as showRepositoryError: only the OK element of options returns true.
        if ( ( String )value == options[ 0 ] ) {
            return true;
        }

        return false;
    }



    /**
     * Given a hex string, returns a byte array representing that string.
     *
     * @param hex   the hex string to convert
     * @return        a byte array that represents the hex string, otherwise null
     */

    public static byte[] fromHex( String hex ) {
        if(hex == null)
            return null;
        if(hex.length() % 2 != 0)
            throw new IllegalArgumentException("Hex String length must be a multiple of 2.");

        int length = hex.length() / 2;

        byte[] result = new byte[length];

        String hexDigits = "0123456789ABCDEF";
        String h = hex.toUpperCase();

        for ( int i = 0; i < length; i++ ) {
            char c = h.charAt( 2 * i );
            int index = hexDigits.indexOf( c );
            if(index == -1)
                throw new IllegalArgumentException( "Hex String can't contain '" + c + "'" );

            int j = (index) * 16;

            c = h.charAt( 2 * i + 1 );
            index = hexDigits.indexOf( c );
            if(index == -1)
                throw new IllegalArgumentException( "Hex String can't contain '" + c + "'" );

            j += index;
            // j is at most 15*16+15 = 255, so the cast keeps the full value and bytes above 127
            // come out negative.
            result[i] = (byte)(j & 0xFF);
        }

        return result;
    }


    /**
     * Given a byte array, return the regular hex String for this byte array.
     *
     * @param b         the byte array to convert
     * @return          a String of the hex string, otherwise null
     */
    public static String toHex( byte[] b ) {
        // An empty array gives "", not null.
        if ( b == null)
            return null;

        String hexDigits = "0123456789ABCDEF";

        StringBuffer sb = new StringBuffer();


        for ( int i = 0; i < b.length; i++ ) {
            // Masking with 0xFF turns a negative byte into 0..255 so the charAt indices stay in
            // range. E.g. -1 becomes 255, giving "FF".
            int j = b[i] & 0xFF;
            char first = hexDigits.charAt(j / 16);
            char second = hexDigits.charAt(j % 16);
            sb.append(first);
            sb.append(second);
        }

        return sb.toString();
    }


    public static String getTempFileName() {
        Date date = new Date();
        // The name is the current time in milliseconds, so two calls in the same millisecond
        // return the same name.
        return String.valueOf( date.getTime() );
    }

    private static class WindowShower implements Runnable {
        final Window wnd;
        public WindowShower (Window wnd) {
            this.wnd = wnd;
        }
        public void run () {
            wnd.setVisible(true);
        }
    }

    public static void ShowWindow (Window wnd) {
        try {
            Runnable runner = new WindowShower(wnd);
            Thread thread = new Thread(runner);
            thread.run();
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given file and returns the properties after loading them.
     *
     * @param propertiesFile the fully qualified path of the file
     * @return the Properties object containing the properties loaded from the file
     */
    public static Properties openProperties( String propertiesFile ){
        /*
         * open properties file
         */
        //working variables
        Properties properties = new Properties();

        //open the file

        try {
            File pro = new File(propertiesFile);
            // A missing or unreadable file is not an error: an empty Properties is returned. A
            // null path is caught and its stack trace printed.
            FileInputStream in = new FileInputStream( pro );
            try {
                properties.load( in );
            } finally {
                in.close();
            }
        } catch ( IOException e ) {
            //ignore
        } catch ( NullPointerException e ) {
            e.printStackTrace();
        }

        return properties;
    }

    /**
     * Writes the given properties to the file
     * @param propertiesFile the fully qualified path
     * @param properties the Properties to write to file
     * @return true if the file was written, false if writing failed
     */
    public static boolean closeProperties( String propertiesFile, Properties properties, String propertiesTitle ){
        /*
         * close properties file
         */

        //open the file

        try {
            File pro = new File(propertiesFile);
            // The file is replaced completely; only the given properties remain. propertiesTitle
            // is written as a comment header.
            FileOutputStream out = new FileOutputStream(pro);
            try {
                properties.store( out, propertiesTitle );
                out.flush();
            } finally {
                out.close();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static String s_profilePath = null;
    public static void setProfilePath(String profilePath) {
        s_profilePath = profilePath;
    }

    public static String getProfilePath() {
        return s_profilePath;
    }
    /**
     * Prefixes file with the profile path and the platform separator. E.g. profile "prof" and
     * "a.xml" give "prof/a.xml" where the separator is '/'. With no profile path, file is returned
     * unchanged; a null or empty file returns null.
     */
    public static String createProfilePath(String file) {
        if (file != null && file.length() > 0) {
            String dir = "";
            if (getProfilePath() != null) {
                dir += getProfilePath() + File.separatorChar;
            }
            dir += file;
            return dir;
        }
        return null;
    }

    public static int getSystemPropertyInt(String prop, int def) {
        try
        {
            // A missing property (null) or one that is not a whole number, e.g. "12x", falls
            // through to def.
            return Integer.parseInt(System.getProperty(prop));
        } catch (Exception ex)
        {
        }
        return def;
    }
    
    /**
     * Word-wraps the given text on spaces, breaking words that are longer than the width.
     * @param text The text to wordwrap.
     * @param width The maximum width, at which the line will be broken.
     * @return String The word-wrapped text.
     */

    public static String wordwrapText(String text, int width) {
//      replace tabchars with 3 spaces
        text = StringUtils.replace(text, "\t", "   ");
      // split("\n") drops trailing empty lines. Every line kept, including a blank one in the
      // middle, ends with "\n" in the result.
      String[] lines = text.split("\n");
      StringBuffer b = new StringBuffer();
      for (String line : lines) {
          wrapLine(b, line, width, "\n");
      }

      return b.toString();
    }


    /**
     * Appends line to buffer in chunks of at most width characters, each followed by newLineChars.
     * It recurses once per chunk.
     */
    public static void wrapLine(StringBuffer buffer, String line, int width, String newLineChars) {
        // if the width is greater than the buffer length there's nothing to
        // do
        if (line.length() > width) {
                // keep going backwards till we encounter a space or return.
                int i = width;
                boolean foundSpace = false;
                while (foundSpace == false) {
                        // The scan starts at index width, so a space just after a full-width chunk
                        // is found first. E.g. "hello world" with width 5 breaks at index 5 into
                        // "hello" and "world".
                        if (line.charAt(i) == ' ') {
                                foundSpace = true;
                        } else {
                                // have we reached the top of the buffer?
                                if (--i == -1) {
                                        // there are no spaces, so wrap in the
                                        // middle of the word.
                                        break;
                                }
                        }
                }
                if (foundSpace) {
                        // The space at index i is dropped: the chunk ends before it and the rest
                        // starts after it.
                        buffer.append(line.subSequence(0, i) + newLineChars);
                        // carry on to the next line
                        wrapLine(buffer,line.substring(i + 1, line.length()), width, newLineChars);
                } else {
                        // With no space at or before width, the word is cut hard. E.g. "abcdefgh"
                        // with width 3 gives "abc", "def", "gh".
                        buffer.append(line.subSequence(0, width) + newLineChars);
                        wrapLine(buffer,line.substring(width, line.length()), width, newLineChars);
                }
        } else {
                buffer.append(line + newLineChars);
        }
    }


	public static byte[] convertStringToBytes(String value, String encoding) throws GHException {
		try {
			// Every failure, not only an unknown encoding, is reported as a GHException with the
			// encoding message.
			return value.getBytes(encoding);
		} catch (Exception e) {
			throw new GHException("Support for character encoding \"" + encoding + "\" is not enabled");
		}
	}
	
	public static String convertBytesToString(byte[] bytesValue, String encoding) throws GHException {
		try {
			return new String(bytesValue, encoding);
		} catch (Exception e) {
			throw new GHException("Support for character encoding \"" + encoding + "\" is not enabled");
		}
	}
	
	public static byte[] convertHexStringToBytes(final String hexValue) {
		byte[] bytesValue = null;
		
		// An even length is required up front; "" gives an empty array. Each pair of characters is
		// parsed as one base-16 byte.
		if (hexValue.length() % 2 == 0) {
			
			try {
				bytesValue = new byte[hexValue.length() / 2];
				
				for (int i = 0, j = 0, n = hexValue.length(); i < n; i += 2, j++) {
					final int intValue = Integer.parseInt(hexValue.substring(i, i + 2), 16);
					bytesValue[j] = (byte) intValue;
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Hex String contains illegal characters.");
			}
			
			
		} else {
			throw new IllegalArgumentException("Hex String length must be a multiple of 2.");
		}
		
		return bytesValue;
	}
	
	public static String convertBytesToHexString(final byte[] bytesValue) {
		String value = null;
		
		// Unlike toHex, an empty array returns null here as well as a null one.
		if (bytesValue != null && bytesValue.length > 0) {
			final StringBuilder hexBuilder = new StringBuilder();

			for (int i = 0, n = bytesValue.length; i < n; i++) {
				final int intValue = bytesValue[i] & 0xFF;
				final String hexChars = Integer.toHexString(intValue).toUpperCase();

				// toHexString gives no leading zero, so a one-digit value is padded. E.g. 0x0A
				// becomes "A", then "0A".
				if (hexChars.length() == 1) {
					hexBuilder.append('0');
				}

				hexBuilder.append(hexChars);
			}

			value = hexBuilder.toString();
		}
		
		return value;
	}
	
	public static String convertHexStringToString(final String hexValue, final String encoding) throws GHException {
		return convertBytesToString(convertHexStringToBytes(hexValue), encoding);
	}
	
	public static String convertStringToHexString(final String value, final String encoding) throws GHException {
		return convertBytesToHexString(convertStringToBytes(value, encoding));
	}

	public static boolean isHexString(final String value) {
		boolean isHex = false;
		
		// null, empty and odd-length strings are all reported as not hex. The pattern is
		// case-insensitive, so "ab12" counts.
		if (value != null && value.length() > 0 && (value.length() % 2 == 0)) {
			final Matcher matcher = nonHexPattern.matcher(value);
			
			if (!matcher.find()) {
				isHex = true;
			}
		}

		return isHex;
	}

}
