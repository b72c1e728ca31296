// Stand-in for the Facebook SDK's profile: the signed-in user; each change is told to the live
// profile trackers.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Trackers are told of a change whenever the reference differs, synchronously on the caller's
 * thread, whereas the real SDK compares profiles by equality and notifies through a broadcast.
 */
public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile != profile) {
            for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.trackers)) {
                tracker.onCurrentProfileChanged(oldProfile, profile);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
