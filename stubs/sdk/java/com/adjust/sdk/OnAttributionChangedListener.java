// Stand-in for the Adjust SDK (not served): told when the attribution of this install changes.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
