// Stand-in for Firebase Cloud Messaging's message, read from the delivering intent's extras:
// "gcm.notification.*" keys make the notification, "google.*" keys and "from", "message_type",
// "collapse_key" describe the message, every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Ttl and sent time are read only as typed int and long extras, so values delivered as strings
 * read as 0 here, where the real class also parses strings. The message id has no fallback to a
 * plain "message_id" key.
 */
public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The notification part, or null for a data-only message.
     */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                Object value = bundle.get(key);
                data.put(key, value == null ? null : value.toString());
            }
        }
        return data;
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public int getTtl() {
        return bundle.getInt("google.ttl");
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String name) {
            return bundle.getString(NOTIFICATION_PREFIX + name);
        }

        public String getTitle() {
            return get("title");
        }

        public String getBody() {
            return get("body");
        }

        public String getIcon() {
            return get("icon");
        }

        public String getColor() {
            return get("color");
        }

        public String getBodyLocalizationKey() {
            return get("body_loc_key");
        }

        public String getSound() {
            return get("sound");
        }

        public String getTag() {
            return get("tag");
        }
    }
}
