/*
 * Enumerates meeting kinds, each carrying a regex for its meeting ID and, for the three Primetime
 * kinds, an OAuth role string. Static helpers map a role name back to a Primetime constant and
 * sort a type into host-bearing or multi-vendor groups, returning false for null.
 */
package vc.bjn.helios.common.enums;

import vc.bjn.doc.annotations.DocComment;

public enum MeetingType {
    @DocComment("a normal Blue Jeans meeting")
    MEETME("\\d{5,}", null),
    @DocComment("a Presenter in a Blue Jeans Primetime event")
    PRIMETIME_ATTENDEE("(?i)[a-z]{2}\\d{5,}", "attendee"),
    @DocComment("an Attendee in a Blue Jeans Primetime event")
    PRIMETIME_PANELIST("(?i)[a-z]{2}\\d{5,}", "panelist"),
    @DocComment("a Moderator in a Blue Jeans Primetime event")
    PRIMETIME_MODERATOR("(?i)[a-z]{2}\\d{5,}", "moderator"),
    @DocComment("a Blue Jeans for Teams meeting")
    TEAMS("\\d{5,}", null),
    @DocComment("a Pexip for Teams meeting")
    TEAMS_PEXIP("\\d{5,}", null),
    @DocComment("a Polycom for Teams meeting")
    TEAMS_POLYCOM("\\d{5,}", null),
    @DocComment("a Webex for Teams meeting")
    TEAMS_WEBEX("\\d{5,}", null),
    @DocComment("a Zoom meeting")
    ZOOM("\\d{5,}", null),
    @DocComment("a Webex meeting")
    WEBEX("\\d{5,}", null),
    @DocComment("a Skype for Business meeting")
    SKYPE_FOR_BUSINESS("\\d{5,}", null);

    private final String pattern;
    /**
     * This is null for every non-Primetime constant; for the Primetime constants it equals the
     * name forPrimetimeRoleName accepts.
     */
    private final String oauthRole;

    MeetingType(String pattern, String oauthRole) {
        this.pattern = pattern;
        this.oauthRole = oauthRole;
    }

    public String getPattern() {
        return pattern;
    }

    public String getOauthRole() {
        return oauthRole;
    }

    /**
     * Matching ignores case, so "Moderator" becomes "moderator" and yields PRIMETIME_MODERATOR;
     * null, empty or any other name yields null.
     */
    public static MeetingType forPrimetimeRoleName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        name = name.toLowerCase();
        if ("panelist".equals(name)) {
            return PRIMETIME_PANELIST;
        } else if ("moderator".equals(name)) {
            return PRIMETIME_MODERATOR;
        } else if ("attendee".equals(name)) {
            return PRIMETIME_ATTENDEE;
        } else {
            return null;
        }
    }

    /**
     * True only for the three vendor Teams types and SKYPE_FOR_BUSINESS; plain TEAMS returns
     * false.
     */
    public static boolean checkMeetingIdHasHost(MeetingType meetingType){
        if (meetingType == null) {
            return false;
        }
        switch (meetingType){
            case TEAMS_POLYCOM:
            case TEAMS_PEXIP:
            case TEAMS_WEBEX:
            case SKYPE_FOR_BUSINESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * SKYPE_FOR_BUSINESS is in both this set and the checkMeetingIdHasHost set.
     */
    public static boolean isMultiVendor(MeetingType meetingType){
        if (meetingType == null) return false;
        switch (meetingType) {
            case ZOOM:
            case WEBEX:
            case SKYPE_FOR_BUSINESS:
                return true;
            default:
                return false;
        }
    }
}
