// Stand-in for Facebook Login (com.facebook). The served facebook-login is not whole here (its POM
// names jars the registry does not have), and there is no Facebook app or
// server to sign in with.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * A new tracker hears nothing until startTracking is called; Facebook's ProfileTracker starts
 * tracking in its constructor.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> sTracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (sTracking) {
            if (!sTracking.contains(this)) {
                sTracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (sTracking) {
            sTracking.remove(this);
        }
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> trackers;
        synchronized (sTracking) {
            trackers = new ArrayList<>(sTracking);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
