/*
 * Contract for passing a new title string through newTitle.
 */
package ru.sc72.navtelecom.intefface;

public interface TitleInterface {
    public void newTitle(String title);
}
