/*
 * Runs without any UI when opened with a data URI. It passes the raw "success" query value, and
 * whether that value is "ok", "true" or "1", to SLTracker.Instance.trackInstallComplete. It
 * returns 200 when that call returns true and 199 otherwise, then finishes at once.
 */
package ru.lanleno.tracker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SLInstallActivity extends Activity
{
    public final int RESULT_PROCESSED = 199;
    public final int RESULT_SUCCESS = 200;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        int result = RESULT_PROCESSED;

        Intent intent = getIntent();
        Uri data = intent.getData();
        // With no data URI the tracker is not called, and the result stays RESULT_PROCESSED.
        if( data != null )
        {
            String success = data.getQueryParameter( "success" );
            if( SLTracker.Instance.trackInstallComplete( success, "ok".equals( success ) || "true".equals( success ) ||
                    "1".equals( success ) ) )
                result = RESULT_SUCCESS;
        }

        setResult( result );
        finish();
    }
}
