package common;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Formats a given double into a readable format.
 * the formatter first tries to show the value by counting digits, after that
 * it uses scientific formatting (with 'E' or, in html, with a superscript power of ten);
 */
public class NiftyDecimalFormat {
    
    /**
     * formats a double value, if necessary by using '...' to indicate that the
     * value in the component is cut off. if withSign is set to true, the format
     * uses a '+'-Symbol for positive values.
     * the value will the be formated to fit into the given component
     */ 
    public static String format ( double value , Component component , boolean withSign ) {
	// The whole component width is used, without subtracting insets.
	FontMetrics fm = component.getFontMetrics( component.getFont() );
	int maxWidth = component.getWidth();
	return format ( value , maxWidth , fm , withSign );
    }
    
    /**
     * displays a double value in the specified JTextField, if necessary
     * by using '...' to indicate that the value in the component is cut off.
     * if withSign is set to true, the format uses a '+'-Symbol for positive
     * values.
     */
    public static void format ( double value , JTextField textfield, boolean withSign ) {
	FontMetrics fm = textfield.getFontMetrics( textfield.getFont() );
	int maxWidth = textfield.getWidth();
	Insets insets = textfield.getInsets();
	// Insets are subtracted so the text is measured against the field's interior, not its border.
	textfield.setText( format ( value , maxWidth - insets.left - insets.right , fm , withSign ) );
    }
    
    /**
     * displays a double value in the specified JLabel, if necessary
     * by using '...' to indicate that the value in the component is cut off.
     * if withSign is set to true, the format uses a '+'-Symbol for positive
     * values. the value will be displayed in html code (option to display exponentials better)
     */
    public static void format ( double value , JLabel label, boolean withSign ) {
  	FontMetrics fm = label.getFontMetrics( label.getFont() );
  	int maxWidth = label.getWidth();
  	Insets insets = label.getInsets();
  	// Html output is used here because a JLabel renders it, so exponents appear as superscripts.
  	label.setText( format ( value , maxWidth - insets.left - insets.right , fm , withSign , true ) );
    }
    
    /**
     * formats a double value, if necessary by using '...' to indicate that the
     * value in the component is cut off. if withSign is set to true, the format
     * uses a '+'-Symbol for positive values.
     * the value will the be formated to fit into the given component
     */ 
    public static String format ( double value , int maxWidth , FontMetrics fm , boolean withSign ) {
    	return format ( value , maxWidth , fm , withSign , false );
    }
    
    /**
     * formats a double value, if necessary by using '<html>&#8230;</html>' to indicate that the
     * value in the component is cut off. if withSign is set to true, the format
     * uses a '+'-Symbol for positive values. This is needed for JLabels as they
     * can display html code therefore the &#8230; is an html coded symbol which
     * will be displayed in a (html coded) text.
     * the value will the be formated to fit into the given component, exponents
     * are shown as superscript.
     */ 
    public static String htmlFormat ( double value , int maxWidth , FontMetrics fm , boolean withSign ) {
    	return format ( value , maxWidth , fm , withSign , true );
    }
    
    /**
     * formats a double value, if necessary by using '...' to indicate that the
     * value in the component is cut off. if withSign is set to true, the format
     * uses a '+'-Symbol for positive values.
     * the value will the be formated to fit into the given component.
     * if htmlFormat is set to true, the returned string can be displayed in a
     * JLabel as an html code
     */ 
    private static String format ( double value , int maxWidth , FontMetrics fm , boolean withSign , boolean htmlFormat ) {
   	final String prefix;
	final String suffix;
	final String cont;
	final String contWidth;
	final String expStart;
	final String expEnd;
	final String expWidth;
	
	if ( htmlFormat ) {
   	    prefix = "<html>";
   	    suffix = "</html>";
	    cont = "&#8230;"; // html-code for "..."
	    contWidth = ".."; // width stand-in for "&#8230;"
	    expStart = "&#183;10<sup>"; // html: middle dot, 10 and superscript exponent
	    expEnd = "</sup>";
	    expWidth = "_10"; // width stand-in for expStart
	}
	else {
	   prefix = "";
	   suffix = "";
	   cont = "...";
	   contWidth = "...";
	   expStart = "E";
	   expEnd = "";
	   expWidth = "E"; // length of expStart
	}
	
	// NaN and Infinite
	if ( Double.isNaN( value ) ) {
	    return prefix + "NaN" + suffix;
	}
	if ( Double.isInfinite( value ) ) {
	    return prefix + "Inf" + suffix;
	}
	
	int i;
	value = SloppyDouble.fix( value );
	// Double.toString gives plain digits like "123.45" for magnitudes from 1e-3 up to below 1e7,
	// and "E" notation otherwise, e.g. 12345678.0 becomes "1.2345678E7".
	String dValue = (( withSign && value >= 0 ) ? "+"  : "") + Double.toString( value );
	// Cutting the string to this many characters or fewer leaves nothing meaningful, so only the
	// ellipsis is shown.
	int indexOfMinimumIndex = ( ( ( value < 0 ) || withSign ) ? 3 : 2 ); // there has to be a "0." or a "+0."
	int indexOfPoint = dValue.indexOf( "." );
	int indexOfE = dValue.indexOf( "E" );
	int exponent;
	
	// one digit before the point, e.g. "(+)1.234"
	if ( indexOfPoint == ( ( ( value < 0 ) || withSign )  ? 2 : 1 ) && indexOfE < 0 ) {
	    if ( fm.stringWidth( dValue ) < maxWidth )
		return dValue;
	    // Drops trailing characters one at a time until the remainder plus an ellipsis is narrower
	    // than maxWidth (strictly less).
	    for ( i = dValue.length() - 1 ; i >= 0 ; i-- ) {
		if ( fm.stringWidth( dValue.substring( 0 , i ) + contWidth ) < maxWidth ) {
		    if ( i <= indexOfMinimumIndex )
			return prefix + cont + suffix;
		    return prefix + dValue.substring( 0 , i ) + cont + suffix;
		}
	    }
	}

	// more than one digit before the point, e.g. "(+)123.0"
	if ( indexOfPoint > ( ( ( value < 0 ) || withSign ) ? 2 : 1 ) && indexOfE < 0 ) {
	    if ( fm.stringWidth( dValue ) < maxWidth ) // first try the easy way
		return prefix + dValue + suffix;
	    boolean isZero = true; // to mark, that only zero's were removed so far -> 130E10 not 13E0
	    // Digits with the point removed, e.g. "123456.0" becomes "1234560"; the exponent for the
	    // mantissa form is indexOfPoint - 1, here 5.
	    String dValueWithoutPoint = dValue.substring( 0 , indexOfPoint ) + dValue.substring( indexOfPoint + 1 );
	    for ( i = dValue.length() - 1 ; i >= 0 ; i-- ) {
		// While fractional digits can still be kept, truncate after the point; below that, switch
		// to mantissa-with-exponent form.
		if ( indexOfPoint + indexOfMinimumIndex <= i ) {
		    if ( fm.stringWidth( dValue.substring( 0 , i ) + contWidth ) < maxWidth ) {
			return prefix + dValue.substring( 0 , i ) + cont + suffix;
		    }
		}		
		else {
		    if ( i <= indexOfMinimumIndex ) {
			return prefix + cont + suffix;
		    }	    
		    // While only zeros have been dropped, no ellipsis is needed because no significant
		    // digit is lost.
		    if ( isZero && dValueWithoutPoint.substring( 1 , i ).endsWith( "0" ) ) { // i'm in "i.xxx"-form
			if ( fm.stringWidth( dValueWithoutPoint.substring( 0 , ( ( value < 0 ) || withSign ) ? 2 : 1 ) + "." + 
			                       dValueWithoutPoint.substring( 1 , i - 1 ) + expWidth + (indexOfPoint - 1) ) < maxWidth ) {
		    	return prefix + dValueWithoutPoint.substring( 0 , ( ( value < 0 ) || withSign ) ? 2 : 1 ) + "." + 
		                dValueWithoutPoint.substring( 1 , i - 1 ) + expStart + (indexOfPoint - 1) + expEnd + suffix;
		    	}
		    }
		    else {
			isZero = false;
			if ( fm.stringWidth( dValueWithoutPoint.substring( 0 , ( ( value < 0 ) || withSign ) ? 2 : 1 ) + "." + 
			                       dValueWithoutPoint.substring( 1 , i ) + (( i == (dValue.length() - 1) )?expWidth:(contWidth + expWidth)) + (indexOfPoint - 1) ) < maxWidth ) {
		    	return prefix + dValueWithoutPoint.substring( 0 , ( ( value < 0 ) || withSign ) ? 2 : 1 ) + "." +
    		                dValueWithoutPoint.substring( 1 ,  i ) + ((i == (dValue.length() - 1))?expStart:(cont + expStart)) + (indexOfPoint - 1) + expEnd + suffix;
		    	}
		    }
		}
	    }
	}
	
	// "E"-forms
	if ( indexOfE >= 0 ) {
	    // Parses the signed exponent after 'E', e.g. "1.5E-7" gives -7.
	    exponent = Integer.parseInt( dValue.substring( indexOfE + 1 ) );
	    // "(+)5.0E5" -> "500000"
	    if ( dValue.substring( indexOfPoint , indexOfPoint + 3 ).equals( ".0E" ) && !dValue.substring( indexOfPoint + 3 , indexOfPoint + 4 ).equals( "-" ) ) {
		int sizeOfNumberZero = fm.stringWidth( "0" );
		if ( fm.stringWidth( dValue.substring( 0 , ( ( value < 0 ) || withSign ) ? 2 : 1 ) ) + (sizeOfNumberZero * exponent) < maxWidth ) {
		    String out = dValue.substring( 0 , ( ( value < 0 ) || withSign ) ? 2 : 1 );
		    for ( i = 0 ; i < exponent ; i++ )
			out += ( "0" );
		    return prefix + out + suffix;
		}
		// "(+)1.0E100" stays in exponent form
		if ( fm.stringWidth( dValue.substring( 0 , indexOfE ) + expWidth + exponent ) < maxWidth ) {
		    return prefix + dValue.substring( 0 , indexOfE ) + expStart + exponent + expEnd + suffix;
		}
		// nothing fits -> "..."
		return prefix + cont + suffix;		
	    }
	    // "(+)123...E18" till "(+)1E18"
	    if ( exponent >= 0 ) {
		// Shortens the mantissa one character at a time, e.g. "1.2345678E7", then "1.234567" +
		// ellipsis + "E7"; the ellipsis is only omitted when the full mantissa is kept.
		for ( i = indexOfE - 1 ; i >= 0 ; i-- ) {
		    if ( i < indexOfMinimumIndex ) { // dValue.length() > indexOfMinimumIndex -> dValue[:indexOfMinimumIndex] != "NaN"/"Inf"
			return prefix + cont + suffix;
		    }
		    if ( fm.stringWidth( dValue.substring( 0 , i + 1 ) + ((i == indexOfE - 1) ? expWidth : (contWidth + expWidth))  + exponent ) < maxWidth ) {
			return prefix + dValue.substring( 0 , i + 1 ) + ((i == indexOfE - 1) ? expStart : (cont + expStart)) + exponent + expEnd + suffix;
		    }
		}
	    }
	    else {  // "(+)123...E-18" till "(+)1E-18"
		for ( i = indexOfE - 1 ; i >= 0 ; i-- ) {
		    if ( i < indexOfMinimumIndex ) { // dValue.length() > indexOfMinimumIndex -> dValue[:indexOfMinimumIndex] != "NaN"/"Inf"
			return prefix + cont + suffix;
		    }
		    if ( fm.stringWidth( dValue.substring( 0 , i + 1 ) + ((i == indexOfE - 1) ? expWidth : (contWidth + expWidth)) + exponent ) < maxWidth ) {
			return prefix + dValue.substring( 0 , i + 1 ) + ((i == indexOfE - 1) ? expStart : (cont + expStart)) + exponent + expEnd + suffix;
		    }
		}
	    }
	} // indexOfE < 0 end
	
	// no format fits
	return null;
    }
}
