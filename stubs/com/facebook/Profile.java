// Stand-in for Facebook Login (com.facebook). The served facebook-login is not whole here (its POM
// names jars the registry does not have), and there is no Facebook app or
// server to sign in with.
// The current profile is set after a successful sign-in and cleared by LoginManager.logOut;
// started ProfileTrackers hear each change.
package com.facebook;

public final class Profile {
    private static Profile sCurrent;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = sCurrent;
            sCurrent = profile;
        }
        // Trackers run at once on this thread; Facebook's SDK delivers the change later by local
        // broadcast.
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
