package common;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

 /** 
  * A number of warning dialogs with a view different warning messages and question dialogs.
 **/

public class GenericPopupInfo {

    /**
     * These values equal JOptionPane's OK_OPTION/CANCEL_OPTION and YES_OPTION/NO_OPTION, so dialog
     * results compare to them directly. Closing a dialog yields -1, which matches none of them.
     */
    public static final int OK = JOptionPane.OK_OPTION;
    public static final int CANCEL = JOptionPane.CANCEL_OPTION;

    public static final int YES = JOptionPane.YES_OPTION;
    public static final int NO = JOptionPane.NO_OPTION;

    
    protected static String[] disengageableInfo = {
    };
    
    protected static String[] disengageableYesNoInfo = {
    };
    
    /**
     * Sized from the message tables when the class loads. Index i in every flag array belongs to
     * message i, so the tables and flags must keep the same order.
     */
    protected static boolean[] disengageableInfoShown = new boolean[disengageableInfo.length];

    /**
     * Flags start false, so a message only appears after its flag is set to true, e.g. through
     * setDisengageableInfoStatus.
     */
    protected static boolean[] showAgainDisengageableInfo = new boolean[disengageableInfo.length];
    
    protected static boolean[] showAgainDisengageableYesNoInfo = new boolean[disengageableYesNoInfo.length];
    

    /** Shows an error message with the Title 'Error'.
     * @param parent The parent component of the message
     * @param errorMessage The error message to be shown.
     */
    static public void errorMessage(Component parent, String errorMessage) {
        errorMessage(parent, errorMessage, "Error");
    }

    /** Shows an error message with the given title.
     * @param parent The parent component of the message
     * @param errorMessage The error message to be shown.
     * @param title The title of the dialog.
     */
    static public void errorMessage(Component parent, String errorMessage, String title) {
        Debug.out("ErrorMessage: " + errorMessage);
        SoundFactory.playSound(SoundFactory.ERROR_MESSAGE); //error sound
        JOptionPane.showMessageDialog(parent, errorMessage, title, JOptionPane.ERROR_MESSAGE);
    }
    
    /** Shows an error message with optional answers.
     * @param parent The parent component of the message
     * @param errorMessage The error message to be shown.
     * @param title The title of the dialog.
     * @param options An array object containing the options (Strings)
     * @param initialValue The option that should be selected (String).
     * @return The number of the selected option.
     */
    static public int optionErrorMessage(Component parent, String errorMessage, String title, Object[] options, Object initialValue) {
        Debug.out("ErrorMessage: " + errorMessage);
        SoundFactory.playSound(SoundFactory.ERROR_MESSAGE); //error sound
        // Returns the index of the chosen entry in options, or -1 if the dialog is closed.
        return JOptionPane.showOptionDialog(
        		parent, 
        		errorMessage, 
        		title, 
        		JOptionPane.DEFAULT_OPTION, 
        		JOptionPane.ERROR_MESSAGE, 
        		null, 
        		options, 
        		initialValue);
    }


    /**Shows a question with yes - no option.
     * @param parent The parent component of the message
     * @param question The question to be shown.
     */
    static public int yesNoQuestion(Component parent, String question) {
        return yesNoQuestion(parent, question, "Please decide");
    }

    /**Shows a question with yes - no option.
     * @param parent The parent component of the message
     * @param question The question to be shown.
     * @param title The title of the dialog.
     */
    static public int yesNoQuestion(Component parent, String question, String title) {
        SoundFactory.playSound(SoundFactory.QUESTION_MESSAGE); //question sound
        return JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**Pops up a warning message with three options: yes, no, cancel.
     * @param parent The parent component of the message
     * @param warningMessage The warning message to be shown.	
     * @return The button pressed. GenericPopupInfo.YES, GenericPopupInfo.NO or GenericPopupInfo.CANCEL.
     */
    static public int yesNoCancelWarning(Component parent, String warningMessage) {
        SoundFactory.playSound(SoundFactory.WARNING_MESSAGE); //warning sound
        int answer = JOptionPane.showConfirmDialog(parent, warningMessage, "Warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer but YES or NO, including closing the dialog (-1), is logged as CANCEL but
        // returned unchanged.
        Debug.out("WarningMessage: " + warningMessage + "  [" + ((answer == JOptionPane.YES_OPTION)?"YES":(answer == JOptionPane.NO_OPTION)?"NO":"CANCEL") + "]");
        return answer;
    }

    /**Pops up a warning message with okay / cancel options.
     * @param parent The parent component of the message
     * @param warningMessage The warning message to be shown.
     * @return The button pressed. GenericPopupInfo.OK or GenericPopupInfo.CANCEL	
     */
    static public int okCancelWarning(Component parent, String warningMessage) {
        SoundFactory.playSound(SoundFactory.WARNING_MESSAGE); //warning sound
        int answer = JOptionPane.showConfirmDialog(parent, warningMessage, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // A closed dialog is logged as CANCEL, yet -1 is returned, not CANCEL.
        Debug.out("WarningMessage: " + warningMessage + "  [" + ((answer == JOptionPane.OK_OPTION)?"OK":"CANCEL") + "]");
        return answer;
    }

    /** Shows an information message with the given title.
     * @param parent The parent component of the message
     * @param infoMessage The information message to be shown.
     * @param title The title of the dialog.
     */
    static public void informationInfo(Component parent, String infoMessage, String title) {
        SoundFactory.playSound(SoundFactory.INFO_MESSAGE);
        JOptionPane.showMessageDialog(parent, infoMessage, title, JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**Shows an information query with optional answers.
     * @param parent The parent component of the message
     * @param message The question to be shown.
     * @param title The title of the dialog.
     * @param options An array object containing the options (Strings)
     * @param initialValue The option that should be selected.
     * @return The number of the selected option.
     */
    static public int optionQuestionInfo(Component parent, String message, String title, Object[] options, Object initialValue) {
        SoundFactory.playSound(SoundFactory.QUESTION_MESSAGE);
        return JOptionPane.showOptionDialog(
        		parent, 
        		message, 
        		title, 
        		JOptionPane.DEFAULT_OPTION, 
        		JOptionPane.QUESTION_MESSAGE, 
        		null, 
        		options, 
        		initialValue);
    }
    
    /**Shows a customisable option dialog.
     * @param parent The parent component of the message
     * @param message The information message to be shown.
     * @param title The title of the dialog.
     * @param icon The icon shown on the dialog
     * @param options An array object containing the options (Strings)
     * @param initialValue The option that should be selected (String)
     * @return The number of the selected option.
     */
    static public int customOptionDialog(Component parent, String message, String title, Icon icon, Object[] options, Object initialValue) {
        SoundFactory.playSound(SoundFactory.QUESTION_MESSAGE);
        return JOptionPane.showOptionDialog(
        		parent, 
        		message, 
        		title, 
        		JOptionPane.DEFAULT_OPTION, 
        		JOptionPane.QUESTION_MESSAGE, 
        		icon, 
        		options, 
        		initialValue);
    }

    /** Shows an info message once per session, unless disengaged via its checkbox.
     * @param parent The parent component of the message
     * @param infoId The id (= array index) of the info message.
     */
    static public void disengageableInfo(Component parent, int infoId) {
        // Only ids past the end are caught; infoId must not be negative.
        if(infoId >= disengageableInfo.length) {
            System.err.println("PopupInfo.disengageableInfo: unknown infoId");
            return;
        }
        // Each message appears at most once per run, even while its checkbox stays ticked.
        if(showAgainDisengageableInfo[infoId] && !disengageableInfoShown[infoId]) {
            JCheckBox showAgain = new JCheckBox("Show again");
            showAgain.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
            showAgain.setSelected(true);
            // JOptionPane stacks the array elements, so the checkbox shows below the text.
            Object[] message = {disengageableInfo[infoId], showAgain};
            SoundFactory.playSound(SoundFactory.INFO_MESSAGE);
            JOptionPane.showMessageDialog(parent, message, "Did You Know?", JOptionPane.INFORMATION_MESSAGE);
            // Marked before the checkbox is read, so even a ticked box waits for the next run.
            disengageableInfoShown[infoId] = true;
            if(showAgain.isSelected() == false) {
                Debug.out("PopupInfo.disengageableInfo: disengage");
                showAgainDisengageableInfo[infoId] = false;
            }
        }
    }
    
	/**	@return An array with the status of the disengeable info. True means that the info will be shown again.
	 */
    public static boolean[] getDisengageableInfoStatus() {
    	// The live array is returned, so writes through it change which messages show.
    	return showAgainDisengageableInfo;
    }

    
    /**	@return An array with the status of the disengeable yes/now info. True means that the info will be shown again.
     */
    public static boolean[] getDisengageableYesNoInfoStatus() {
    	return showAgainDisengageableYesNoInfo;
    }


	/** Set the status of the showAgain flag. It determines wether a disengageable info
	 * will be shown again or not.
	 * @param index The index of the disengageable info.
	 * @param engaged true if the info should be shown again and false when it should not be shown again.
	 */
    public static void setDisengageableInfoStatus(int index, boolean engaged) {
    	// Out-of-range indices past the end are ignored silently; negative ones are not checked.
    	if(index < showAgainDisengageableInfo.length)
    		showAgainDisengageableInfo[index] = engaged;
    }

    /** Set the status of the showAgain flag. It determines wether a disengageable yes/no info
	 * will be shown again or not.
	 * @param index The index of the disengageable yes/no info.
	 * @param engaged true if the info should be shown again and false when it should not be shown again.
     */
    public static void setDisengageableYesNoInfoStatus(int index, boolean engaged) {
    	if(index < showAgainDisengageableYesNoInfo.length)
    		showAgainDisengageableYesNoInfo[index] = engaged;
    }

    /** Similar to disengagableInfo but with the option yes|no.
     * @param parent The parent component of the message
     * @param infoId The id (= array index) of the info message. It's used to determine wether
     * the info message will be shown again or not.
     * @return The number of the selected option.
     */
    public static int disengageableYesNoInfo(Component parent, int infoId) {
        if(infoId >= disengageableYesNoInfo.length) {
            System.err.println("PopupInfo.disengageableYesNoInfo: unknown infoId");
            // Same value as CANCEL.
            return 2; //cancel
        }
        // Unlike disengageableInfo, this asks every time while the flag is set.
        if(showAgainDisengageableYesNoInfo[infoId]) {
            JCheckBox showAgain = new JCheckBox("Ask again");
            showAgain.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
            showAgain.setSelected(true);
            Object[] message = {disengageableYesNoInfo[infoId],showAgain};
            SoundFactory.playSound(SoundFactory.INFO_MESSAGE);
            int selection = JOptionPane.showConfirmDialog(parent, message, "Choice", JOptionPane.YES_NO_OPTION);
            // Unticking only stops later prompts; this answer is still returned.
            if (showAgain.isSelected() == false) {
                Debug.out("PopupInfo.disengageableYesNoInfo: disengage");
                showAgainDisengageableYesNoInfo[infoId] = false;
            }
            return selection;
        }
		// A suppressed question returns CANCEL, so callers cannot tell it apart from a real
		// cancel.
		return CANCEL;
    }

}
