/*
 * Adds one text field to the inherited base message fields.
 */
package ru.sc72.navtelecom.models.Message;

public class Message_M101 extends Message{

    public String message_text;

}
