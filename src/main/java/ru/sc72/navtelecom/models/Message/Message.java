/*
 * Holds one stored message as public fields with no validation; the three-argument constructor
 * sets only type, text and device, leaving the rest null.
 */
package ru.sc72.navtelecom.models.Message;

public class Message {

    public Integer id;
    public String name;
    public String date;
    public Integer type;
    public String full_text;
    public Integer id_device;
    public Integer read;

    public Message(Integer _type, String _full_text, Integer _id_device){
        type = _type;
        full_text = _full_text;
        id_device = _id_device;
    }

    public Message(){}
}
