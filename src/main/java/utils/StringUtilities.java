package utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Utility class for string processing.
 *
 */
public class StringUtilities
{

	// Line seperator
	public final static String LineSeparator = System.getProperty("line.separator");
	public final static String LineSeparatorHTML = "<br>";
	public final static String QuotationMarks = "\"";
	
	public static final String Tab = "\t";
	public static final String TabHTML = "&#9;";
	
	public static final String horizontalThickLineHTML =
		"<div style='margin: 10px 0; border-top: 5px solid #1194E1;'></div>";
	public static final String horizontalLineHTML =
		"<div style='margin: 5px 0; border-top: 2px solid #878785;'></div>";
	
    // Removes all white spaces from the specified string.
    public static String removeEmptySpace(String text)
    {
        // \s covers space, tab, line feed, carriage return, form feed and vertical tab, but not
        // the non-breaking space.
        return text.replaceAll("\\s", "");
    }
    
    public static String replaceEmptySpaceWithUnderscore(String text)
    {
        return text.replaceAll("\\s", "_");
    }
    
    public static String replaceEmptySpaceWithPlus(String text)
    {
        return text.replaceAll("\\s", "+");
    }
    
    public static String replaceSlashWithUnderscore(String text)
    {
        return text.replaceAll("/", "_");
    }
    
    /**
     * Replaces the underscores in the specified string
     * with forward slashes if it contains any, otherwise deletes
     * all white space.
     */
    public static String neoToCometString(String text)
    {
    	// "a_b c" becomes "a/b c" with its space kept, while "a b" becomes "ab".
    	String returnString = "";
    	if (text.contains("_"))
    		returnString = text.replaceAll("_", "/");
    	else
    		returnString = removeEmptySpace(text);
        return returnString;
    }
    
    /**
     * Extracts and returns the next segment of the specified
     * string that is framed by whitespaces and returns it.  
     * Not white space at the beginning or at the end are part of 
     * the returned segment.
     * Line separators aren't treated in a special way.
     */
    // TODO make the returned string handling of empty space more intuitive 
    private static String getString(String line)
    {
    	// Only the space character separates segments; tabs do not. Leading spaces stay in the
    	// result: "  ab cd" yields "  ab". An empty line yields "".
    	String token = "";
    	int from = 0;
    	
		int to = line.indexOf(" ", from);
		
		// If there is no empty space at all
		if (to < 0)
			if (line.substring(from).length() > 0)
				token = line.substring(from);
		
		while (removeEmptySpace(token).equals("") && from <= to)
		{
		
			// If there is a first white space
			if (to >= 0)
				token = line.substring(0, to);
			
			from++;
			
			to = line.indexOf(" ", from);
			
			// If there is no empty space at all
			if (to < 0)
				if (line.substring(from).length() > 0)
					token = line.substring(from);
		
		}
		
    	// TODO add check for line separators
    	
        return token;
    }
    
    /**
     * Inserts the specified string into an HTML table cell tag and 
     * returns it.
     */
    public static String insertIntoHtmlTableTag(String entry)
    {
    	// The entry is inserted as is, so any markup in it is kept.
    	return "<td style='background-color: white' align=\"center\">" + entry + "</td>";
    }
    
    /**
     * Inserts the specified string into an HTML table header tag and
     * returns it.
     */
    public static String insertIntoHtmlHeaderTableTag(String entry)
    {
    	return "<td style='background-color: #94C8E6 solid #94C8E6;' align=\"center\">" + entry + "</td>";
    }
    
    /**
     * Inserts the specified string into an HTML table row tag and 
     * returns it.
     */
    public static String insertIntoHtmlRowTableTag(String entry)
    {
    	// TODO get rid of the one space!!!
    	return "<tr >" + entry + "</tr>";
    }
    
    
    public static <T> T[] concat(T[] first, T[] second) 
    {
        // The result takes the runtime component type of first, so an element of second that does
        // not fit it throws ArrayStoreException. {a, b} and {c} give {a, b, c}.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
     	
    /**
     * Returns the content between the specified XML-like first
     * occurrence of the specified tag name. The tag name is specified
     * by the specified string and the corresponding closing tag by
     * {"</" + tag + ">"}.
     * For example, in this method, using the specified tag "outerBody", 
     * for the specified string 
     * "outerBody><innerBody>content</innerBody></outerBody>"
     * "<innerBody>content</innerBody>" is returned (instead of
     * "content" or something longer).
     * If there is no occurrence of the specified string "" is returned.
     */
    public static String getTagContent(String line, String tagName)
    {
    	return getTagContent(line, tagName, false);
    }
    	
    /**
     * Returns the content between the specified XML-like first
     * occurrence of the specified tag name. The tag name is specified
     * by the specified string and the corresponding closing tag by
     * {"</" + tag + ">"}.
     * For example, in this method, using the specified tag "outerBody", 
     * for the specified string 
     * "outerBody><innerBody>content</innerBody></outerBody>"
     * "<innerBody>content</innerBody>" is returned (instead of
     * "content" or something longer).
     * If there is no occurrence of the specified string "" is returned.
     * If the specified boolean "innerTag" has been set, the tag may
     * occur anywhere in the string instead of only at its beginning.
     */
    public static String getTagContent(String line, String tagName, boolean innerTag)
    {
    	// The opening tag has no closing ">", so "outer" also matches "<outerBody ...>";
    	// attributes are skipped up to the first ">".
    	String tag = "<" + tagName;
    	String endTag = "</" + tagName + ">";
    	
    	String content = "";
    	if (!innerTag)
    	{
    		// Leading whitespace is ignored by testing the stripped line, while indices are taken
    		// from the original line.
    		if (line != null && removeEmptySpace(line).startsWith(tag))
    		{
    			int endTagIndex = line.indexOf(">", line.indexOf(tag));
    			// A missing closing tag throws StringIndexOutOfBoundsException. Example: "<a
    			// x='1'>v</a>" with "a" gives "v".
    			content = line.substring(endTagIndex+1, line.indexOf(endTag));
    		}
    	}
    	// If tags can just exist somewhere in between the strings
    	// TODO think about the second case again...
    	else
    	{
    		if (line != null && line.indexOf(tag) >= 0)
    		{
    			int endTagIndex = line.indexOf(">", line.indexOf(tag));
    			content = line.substring(endTagIndex+1, line.indexOf(endTag));
    		}
    	}
    	
    	// Remove non-breaking space entities if existing
    	content = content.replaceAll("&nbsp;", "");
    	
    	return content;
    }
    
    /**
     * Returns the segment at the specified position of the specified
     * string that is framed by whitespaces.  
     * Not white space at the beginning or at the end are part of 
     * the returned segment.
     * Line separator isn't treated in a special way.
     * The first segment starts at position 1.
     */
    public static String getString(String line, int position)
    {
    	String token = "";
    	
    	String lineRemaining = line;
    	
    	// Each pass cuts the previous segment off, so "  ab cd" gives "ab" at position 1 and "cd"
    	// at 2; a position below 1 gives "".
    	for (int i = 1; i <= position; i++)
    	{
    		token = getString(lineRemaining); 
    		if (!token.equals(""))
    			lineRemaining = lineRemaining.substring(token.length());
    	}
    	
    	token = StringUtilities.removeEmptySpace(token);
    	
    	return token;
    }
    
    /** 
     * Returns the number of lines of the specified string, counting
     * the segments separated by line separators.
     */
    public static int getNumberOfLines (String text) 
    {
        int index = 0;
        int nrLines = 0;

        while (index >= 0) 
        {
            // Counts separators plus one, searching from index 1: "" gives 1 and "a" + separator
            // gives 2. The separator is the platform's, so on a system using "\r\n", "a\nb" counts
            // as 1.
            index = text.indexOf(LineSeparator, index + 1);
            nrLines++;
        }

        return nrLines; 

    }
    
    /**
     * Returns the line of the specified string at the specified index
     * counted from one. Only lines terminated by a line separator are found.
     */
    public static String getLine(String text, int lineNumber)
    {
    	String segment = "";
    	String lineRemaining = text;
    	
    	// For "a" + sep + "b" + sep + "c", line 2 is "b"; line 3 is also "b" because "c" has no
    	// separator after it; a number below 1 gives "".
    	for (int i = 1; i <= lineNumber; i++)
    	{
    		if (lineRemaining.indexOf(LineSeparator) >= 0) 
    		{
    			segment = lineRemaining.substring(0, lineRemaining.indexOf(LineSeparator));
    			lineRemaining = lineRemaining.substring(segment.length()+LineSeparator.length());
    		}   		
    	}
    	
    	return segment;
    }
    
    public static String getDecimalFormat(double number, int nrDigits)
    {
    	// Symbols are fixed so '.' is the decimal mark in every default locale. The pattern has no
    	// integer minimum: 3.14159 with 2 digits gives "3.14", and 0.5 gives ".5".
    	DecimalFormat df = new DecimalFormat("####.#");
    	
    	DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
    	otherSymbols.setDecimalSeparator('.');
    	otherSymbols.setGroupingSeparator(',');
    	df.setDecimalFormatSymbols(otherSymbols);
    	df.setMaximumFractionDigits(nrDigits);
    	
        return df.format(number);
    }
    
    /**
     * Returns a string representing the double parsed from the specified
     * string with a maximum of specified number of digits after the
     * decimal point.
     */
    public static String getDecimalFormat(String numberStr, int nrDigits)
    {
    	// A non-numeric string throws NumberFormatException.
    	double number = Double.parseDouble(numberStr);
        return  getDecimalFormat(number, nrDigits);
    }
    
    /**
     * Returns a string representing the specified double in scientific
     * notation with the specified number of digits after the decimal
     * point. 
     */
    public static String getScientificNotation(double number, int nrDigits)
    {
    	
		// Symbols come from the default locale; the final replace turns a comma decimal mark into
		// '.'. Example: 12345.0 with 2 digits gives "1.23E04".
		DecimalFormat formatter = null;
		
		// Fewer than 1 digit is treated as 1, more than 6 as 6.
		if (nrDigits <= 1) 
			formatter = new DecimalFormat("0.#E00");
		else if (nrDigits == 2)
			formatter = new DecimalFormat("0.##E00");
		else if (nrDigits == 3)
			formatter = new DecimalFormat("0.###E00");
		else if (nrDigits == 4)
			formatter = new DecimalFormat("0.####E00");
		else if (nrDigits == 5)
			formatter = new DecimalFormat("0.#####E00");
		else
			formatter = new DecimalFormat("0.######E00");
		
		// To keep the value separators '.' even for other location
		return formatter.format(number).replace(",", ".");
    }
    
    /**
     * Returns whether this specified array of strings contains the
     * specified string, optionally ignoring the case when comparison.
     */
    public static boolean contains(String[] strings, String target, 
            boolean ignoreCase)
    {
    	// Returns on the first match. A null element, or a null target when ignoring case, throws
    	// NullPointerException.
    	boolean contains = false;
    	
    	// Run through all the strings
    	for (int i = 0; i < strings.length; i++)
    	{
    		// If present the search is finished by returning true
    		if (!ignoreCase)
    		{
    			if (strings[i].equals(target))
    				return true;
    		}
    		else
    		{
    			if (strings[i].toLowerCase().equals(target.toLowerCase()))
    				return true;
    		}
    	}
    	
    	return contains;
    }
}
