/*
 * Adds string fields for model, vendor, software version details and localization to the base
 * message.
 */
package ru.sc72.navtelecom.models.Message;

public class Message_M100 extends Message{

    public String model;
    public String vendor;
    public String software_version;
    public String number_version;
    public String date_version;
    public String localization;

}
