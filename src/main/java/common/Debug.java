/*
 * Console tracing helpers: out prefixes each message with milliseconds since class load and the
 * calling thread's name, and array renders any array through reflection.
 */
package common;

import java.lang.reflect.Array;

/** Debug tools */
public class Debug
{
    /**
     * Reference time, set once when the class is initialised.
     */
    static long iniTime = System.currentTimeMillis();
    
    /** print out message to standard out */
    public static void out(
        String message)
    {
        System.out.println( "[" + ( System.currentTimeMillis() - iniTime ) + "]"
            + " " + Thread.currentThread().getName() + ": " + message );
    }


    /** converts an array in a string */
    public static String array(
        Object obj )
    {
        try
        {
            int length = Array.getLength( obj );
            // Example: an int array {1, 2} yields "(1; 2)"; an empty array yields "()".
            if ( length == 0 ) return "()";
            String line = "(";
            for ( int i = 0; i < length - 1; i++ )
                line = line + Array.get( obj, i ) + "; ";
            line = line + Array.get( obj, length - 1 ) + ")";
            return line;
        }
        catch ( IllegalArgumentException e )
        {
            // Array.getLength throws IllegalArgumentException when the argument is not an array.
            return "(NO ARRAY!)";
        }
    }
    
    
    private Debug()
    {
    }
    
}
