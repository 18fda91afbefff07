/*
 * Adds four string fields, T1 to T4, and a mode string to the base message.
 */
package ru.sc72.navtelecom.models.Message;

public class Message_M104 extends Message {

    public String T1;
    public String T2;
    public String T3;
    public String T4;
    public String mode;

}
