/*
 * When its broadcast arrives, opens NavigationActivity showing the downloads screen, bringing an
 * existing instance to the front.
 */
package com.prinorel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadClickedReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        
    	Intent navigationIntent = new Intent( context, NavigationActivity.class );
        // The "ShowFragment" extra carries the id of the screen that NavigationActivity opens.
        navigationIntent.putExtra("ShowFragment", R.id.nav_downloads);
        // NEW_TASK is needed because a receiver's context is not an activity. REORDER_TO_FRONT
        // brings an existing instance forward.
        navigationIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity( navigationIntent );
    }
}
