/*
 * Reads change notifications whose URI query carries a JSON list of messages under "info" and a
 * send time under "time". It decides whether a given package is asked to request start permission
 * or to stop. Each message holds a package name, a trigger and an ACTION; the ACTION travels in
 * JSON as an integer code and is mapped back through the registered ACTION.Serializer. The
 * filtered checks parse the list, keep the messages that match the package, and test the collected
 * actions for REQUEST or STOP.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class NotificationMessageReader {

    /**
     * The generic list type is captured through an anonymous TypeToken subclass, because a class
     * literal for List<NotificationMessage> cannot be written.
     */
    private final Type listType = new TypeToken<List<NotificationMessage>>() {
    }.getType();
    /**
     * Kept as a builder so each parse creates a Gson that carries the ACTION adapter registered in
     * the constructor.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder();

    /**
     * Objects.compare returns 0 at once for the same reference and otherwise calls
     * String.compareTo. Example with filter "pkgA": trigger "pkgB" with package "ALL" or "pkgA"
     * matches, while trigger "pkgA" never matches, whatever the package.
     */
    public static boolean matchesRequestStartPermission(String filterPackageName, NotificationMessage notificationMessage) {
        return Objects.compare(notificationMessage.getTrigger(), filterPackageName, String::compareTo) != 0
                && (Objects.compare(notificationMessage.getPackageName(), filterPackageName, String::compareTo) == 0
                || Objects.compare(notificationMessage.getPackageName(), "ALL", String::compareTo) == 0);
    }

    /**
     * Unlike the permission check, the trigger is ignored; any message addressed to the package or
     * to "ALL" matches.
     */
    public static boolean matchesStop(String filterPackageName, NotificationMessage notificationMessage) {
        return Objects.compare(notificationMessage.getPackageName(), filterPackageName, String::compareTo) == 0
                || Objects.compare(notificationMessage.getPackageName(), "ALL", String::compareTo) == 0;
    }

    public NotificationMessageReader() {
        gsonBuilder.registerTypeAdapter(NotificationMessage.ACTION.class, new NotificationMessage.ACTION.Serializer());
    }

    /**
     * Gson returns null for a null JSON string, for example when the info parameter is absent, and
     * that case becomes an empty list. Actions the serializer could not map arrive here as null
     * entries.
     */
    private List<NotificationMessage.ACTION> getFilteredAction(Uri uri, Predicate<NotificationMessage> filter) {
        String param = uri.getQueryParameter("info");
        List<NotificationMessage> messageList = (List<NotificationMessage>) gsonBuilder.create().fromJson(param, listType);

        if (messageList == null) {
            return Collections.emptyList();
        }
        return messageList.stream()
                .filter(filter)
                .map(NotificationMessage::getAction)
                .collect(Collectors.toList());
    }

    /**
     * Returns the parsed list as it is, without the empty-list fallback of getFilteredAction, so
     * the result can be null.
     */
    public List<NotificationMessage> getNotifyMessages(Uri uri) {
        String param = uri.getQueryParameter("info");
        return (List<NotificationMessage>) gsonBuilder.create().fromJson(param, listType);
    }

    public String getNotifySendTime(Uri uri) {
        return uri.getQueryParameter("time");
    }

    public boolean isRequestStartPermissionByNotify(Uri uri, String packageName) {
        List<NotificationMessage.ACTION> action = getFilteredAction(uri, message ->
                matchesRequestStartPermission(packageName, message));
        // True only if at least one matching message carries REQUEST; a START in a matching
        // message does not count here.
        return action.size() > 0 && action.contains(NotificationMessage.ACTION.REQUEST);
    }

    public boolean isStopByNotify(Uri uri, String packageName) {
        List<NotificationMessage.ACTION> action = getFilteredAction(uri, message -> matchesStop(packageName, message));
        // True only if some message addressed to the package or to "ALL" carries STOP.
        return action.size() > 0 && action.contains(NotificationMessage.ACTION.STOP);
    }

    public static class NotificationMessage {
        @SerializedName("action")
        NotificationMessage.ACTION action;
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("trigger")
        private String trigger;

        public NotificationMessage(String packageName, ACTION action, String trigger) {
            this.packageName = packageName;
            this.action = action;
            this.trigger = trigger;
        }

        /**
         * Codes other than those of the three constants make fromCode throw
         * IllegalArgumentException.
         */
        public NotificationMessage(String packageName, int action, String trigger) {
            this(packageName, ACTION.fromCode(action), trigger);
        }

        public NotificationMessage.ACTION getAction() {
            return action;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTrigger() {
            return trigger;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotificationMessage{");
            sb.append("packageName='").append(packageName).append('\'');
            sb.append(", action=").append(action);
            sb.append(", trigger='").append(trigger).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * JSON carries the integer code rather than the constant name, through Serializer.
         */
        public enum ACTION {
            REQUEST(0),
            START(1),
            STOP(2);

            private int code;

            /**
             * Overloads valueOf for an int: for example, 2 yields STOP, while 5 matches no
             * constant and throws.
             */
            private static ACTION valueOf(int code) {
                Optional<ACTION> filter = Arrays.stream(ACTION.values())
                        .filter(action -> matchesCode(code, action))
                        .findFirst();
                if (!filter.isPresent()) {
                    throw new IllegalArgumentException("no state");
                }
                return filter.get();
            }

            ACTION(int code) {
                this.code = code;
            }

            public static boolean matchesCode(int filterCode, ACTION action) {
                return action.of() == filterCode;
            }

            public static int toCode(ACTION action) {
                return action.of();
            }

            public static ACTION fromCode(int code) {
                return valueOf(code);
            }

            private int of() {
                return code;
            }

            /**
             * Raw JsonSerializer and JsonDeserializer pair registered for ACTION; its constructor
             * is private, so only the enclosing classes can create one.
             */
            public static class Serializer implements JsonSerializer, JsonDeserializer {

                private Serializer() {
                }

                @Override
                public ACTION deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // A numeric element maps to the constant with that code. An unknown number, or
                    // any target type other than ACTION, yields null rather than an exception.
                    if (typeOfT.equals(ACTION.class)) {
                        return Arrays.stream(ACTION.values())
                                .filter(action -> matchesElement(json, action))
                                .findAny()
                                .orElse(null);
                    }
                    return null;
                }

                @Override
                public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
                    // Gson calls this raw overload, which casts and delegates to the typed one;
                    // that writes the code, for example STOP as 2.
                    return serialize((ACTION) src, typeOfSrc, context);
                }

                public JsonElement serialize(ACTION src, Type typeOfSrc, JsonSerializationContext context) {
                    if (typeOfSrc.equals(ACTION.class)) {
                        return context.serialize(ACTION.toCode(src));
                    }
                    return null;
                }

                public static boolean matchesElement(JsonElement src, ACTION action) {
                    return Objects.equals(ACTION.toCode(action), src.getAsInt());

                }
            }
        }
    }
}
