/*
 * Time picker dialog that replaces the platform dialog's content with its own TimePicker and snaps
 * the minute to quarter-hour steps. Minute changes arrive in onTimeChanged, which rounds them to
 * the grid and writes the result back while mIgnoreEvent suppresses the echoed event. Only the
 * positive button reports the picker's hour and minute to the stored callback.
 */
package com.taldevo.nimbusnote.views;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

@Deprecated
public class TimePickerDialog extends android.app.TimePickerDialog
{
    /**
     * Snapped minutes land on 0, 15, 30 or 45.
     */
    private final int TIME_PICKER_INTERVAL = 15;
    private boolean mIgnoreEvent           = false;

    private TimePickerDialog.OnTimeSetListener mCallback;
    private TimePicker                         mTimePicker;


    public TimePickerDialog( Context context, int theme, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView )
    {
        super( context, theme, callBack, hourOfDay, minute, is24HourView );
        mCallback = callBack;

        mTimePicker = new TimePicker( context );
        mTimePicker.setDescendantFocusability( TimePicker.FOCUS_BLOCK_DESCENDANTS );
        mTimePicker.setIs24HourView( is24HourView );
        mTimePicker.setCurrentHour( hourOfDay );
        mTimePicker.setCurrentMinute( minute );
        // The listener is attached after the starting time is set, so the initial minute is shown
        // as given even when it lies off the grid.
        mTimePicker.setOnTimeChangedListener( this );
        setView( mTimePicker );
    }


    public TimePickerDialog( Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView )
    {
        super( context, callBack, hourOfDay, minute, is24HourView );
        mCallback = callBack;

        mTimePicker = new TimePicker( context );
        mTimePicker.setDescendantFocusability( TimePicker.FOCUS_BLOCK_DESCENDANTS );
        mTimePicker.setIs24HourView( is24HourView );
        mTimePicker.setCurrentHour( hourOfDay );
        mTimePicker.setCurrentMinute( minute );
        mTimePicker.setOnTimeChangedListener( this );
        setView( mTimePicker );
    }


    /**
     * Reports the time only when the positive button is pressed.
     */
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        if ( which == DialogInterface.BUTTON_POSITIVE )
            tryNotifyTimeSet();
    }


    private void tryNotifyTimeSet()
    {
        if ( mCallback != null )
        {
            mTimePicker.clearFocus();
            mCallback.onTimeSet( mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() );
        }
    }


    @Override
    public void onTimeChanged( TimePicker timePicker, int hourOfDay, int minutes )
    {
        // handle the case when listener was invoked by itself
        if ( mIgnoreEvent )
        {
            return;
        }

        // logically it is possible only to go ahead or backward by a few minutes
        if ( minutes % TIME_PICKER_INTERVAL != 0 )
        {
            // diff is minutes modulo 15. Example: stepping up from 15 gives 16 and diff 1, so
            // minutes becomes 30; stepping down from 30 gives 29 and diff 14, so minutes becomes
            // 15.
            int diff = minutes - ( minutes / TIME_PICKER_INTERVAL ) * TIME_PICKER_INTERVAL;

            // check 'forward' case
            if ( diff == 1 )
            {
                // move to next interval
                minutes += TIME_PICKER_INTERVAL - diff;
            }
            else
            {
                // move to previous interval
                minutes -= diff;
            }

            // Stepping up from 45 yields 46 and then 60, which wraps to 0; only the minute is
            // changed.
            if ( minutes >= 60 )
                minutes = 0;

            // set the adjusted time to the timePicker widget
            mIgnoreEvent = true;
            timePicker.setCurrentMinute( minutes );
            mIgnoreEvent = false;
        }
    }
}
