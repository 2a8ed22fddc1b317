/*
 * Stand-in for SlideDateTimePicker (com.github.jjobes:slidedatetimepicker) written for this build:
 * Maven Central does not serve it. Receives the date and time the user set.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);
}
