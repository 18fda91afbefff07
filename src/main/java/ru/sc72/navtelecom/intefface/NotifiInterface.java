/*
 * Contract for receiving an integer event code through newEvent.
 */
package ru.sc72.navtelecom.intefface;

public interface NotifiInterface {
    public void newEvent(Integer event);
}
