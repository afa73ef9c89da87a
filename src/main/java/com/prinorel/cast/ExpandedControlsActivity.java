package com.prinorel.cast;

import com.google.android.gms.cast.framework.media.ExpandedControllerActivity;

/**
 * Full-screen cast controls, opened after a cast load and from the cast media notification.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
