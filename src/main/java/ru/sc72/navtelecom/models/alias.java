/*
 * Plain data holder pairing a named, typed alias with a device id.
 */
package ru.sc72.navtelecom.models;

public class alias {

    public Integer id_alias;
    public Integer id_device;
    public String name;
    public Integer type;

}
