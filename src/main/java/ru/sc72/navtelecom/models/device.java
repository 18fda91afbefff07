/*
 * Plain device record; its type details are held as a nested device_type object rather than an id.
 */
package ru.sc72.navtelecom.models;

public class device {

    public Integer id;
    public String name;
    public String number;
    public Integer warning;
    public device_type dev_type;
    public Integer type_indicator;
    public Integer add_mode;

}
