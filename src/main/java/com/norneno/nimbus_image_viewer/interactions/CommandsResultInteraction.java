/*
 * Callback contract with a single no-argument method that returns nothing.
 */
package com.norneno.nimbus_image_viewer.interactions;

public interface CommandsResultInteraction {

    void setCommandsResult();
}
