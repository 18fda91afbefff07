/*
 * Adds one approve string; all other data comes from the base message.
 */
package ru.sc72.navtelecom.models.Message;

public class Message_M106 extends Message {

    public String approve;

}
