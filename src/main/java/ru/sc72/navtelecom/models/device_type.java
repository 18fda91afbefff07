/*
 * Plain record of a device type with its input, output and thermo counts.
 */
package ru.sc72.navtelecom.models;

public class device_type {

    public Integer id;
    public String name;
    public Integer input_count;
    public Integer output_count;
    public Integer thermo_count;

}
