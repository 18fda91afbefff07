/*
 * Adds string fields for a position report: times, dates, coordinates, speed, course, input and
 * output states, voltage and thermo.
 */
package ru.sc72.navtelecom.models.Message;

public class Message_M111 extends Message{

    public String type_message;
    public String working_mode;
    public String time;
    /**
     * Hides the inherited date field; through a Message-typed reference only the base class's date
     * is visible.
     */
    public String date;
    public String time_coordinate;
    public String date_coordinate;
    public String latitude;
    public String longitude;
    public String speed;
    public String curs_degree;
    public String input_states;
    public String output_states;
    public String output_voltage;
    public String thermo;
    public String hex_index;

}
