// Stands in for the AIR runtime's Java API, which no registry serves.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The link between an extension and AS3: AS3 calls the functions it maps by name, and it sends
 * status events back.
 */
public abstract class FREContext {
    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<>();

    /**
     * AIR asks for this once, when the context is created.
     */
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * The AIR app's activity, as the host gave it.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * The host's side: gives the context the AIR app's activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hands a StatusEvent to AS3: here it is printed and kept, in order, for the host to read.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        System.out.println("StatusEvent " + code + " " + level);
        statusEvents.add(new String[] {code, level});
    }

    /**
     * The host's side: the status events sent so far, each as {code, level}.
     */
    public List<String[]> getStatusEvents() {
        return statusEvents;
    }
}
