/*
 * Adds string fields for status data, such as voltage, input and output states and thermo, to the
 * base message.
 */
package ru.sc72.navtelecom.models.Message;

public class Message_M110 extends Message {

    public String null_string;
    public String type_message;
    public String time;
    public String hex_index;
    public String output_voltage;
    public String input_states;
    public String output_states;
    public String thermo;
    public String working_mode;
    /**
     * Hides the inherited date field, so code holding a Message reference reads the base date, not
     * this one.
     */
    public String date;

}
