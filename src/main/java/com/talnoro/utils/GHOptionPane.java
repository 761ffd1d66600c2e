package com.talnoro.utils;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * The option pane used by the dialogs in {@link GeneralUtils}.
 */
public class GHOptionPane extends JOptionPane
{
    /**
     * Create a pane showing a message.
     * @param message The message to show.
     * @param messageType The type of message, e.g. JOptionPane.ERROR_MESSAGE.
     * @param optionType The options to offer, e.g. JOptionPane.YES_NO_OPTION.
     */
    public GHOptionPane(Object message, int messageType, int optionType)
    {
        super(message, messageType, optionType);
    }

    /**
     * Create a pane showing a message with the given options.
     * @param message The message to show.
     * @param messageType The type of message.
     * @param optionType The options to offer.
     * @param icon The icon to show, or null for the default one.
     * @param options The choices to offer.
     * @param initialValue The choice selected at first.
     */
    public GHOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options,
            Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
    }
}
