// Stand-in for the Kingdee Cosmic platform: multilingual resources; the text given is the current-language text.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    /** The text, formatted with the args when there are some (%s / %1$s patterns; "{0}" texts stay as they are). */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        // resourceId and systemType are ignored here, unlike the platform, which looks the text up
        // by them.
        return args == null || args.length == 0 || !text.contains("%") ? text : String.format(text, args);
    }
}
