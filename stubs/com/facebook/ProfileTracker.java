// Stand-in for the Facebook SDK's profile tracker: tracks from its creation until stopTracking.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    static final List<ProfileTracker> trackers = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        trackers.remove(this);
    }
}
