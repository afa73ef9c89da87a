// Stand-in for the Google Cast SDK (not served): the full-screen controller of the media being
// cast. Without a current session there is nothing to control and the activity closes.
package com.google.android.gms.cast.framework.media;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null) {
            finish();
        }
    }
}
