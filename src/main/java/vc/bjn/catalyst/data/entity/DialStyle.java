/*
 * Plain holder of a dial style's identity and its dial string templates, filled by setters. The
 * built-in SIP and H323 styles set only id, name and the two passcode templates.
 */
package vc.bjn.catalyst.data.entity;

/**
 * Templates for dial strings. {meetingid}, {passcode} and {host} are replaced when a dial string
 * is generated.
 */
public class DialStyle {

    /**
     * The built-in styles set both id and name to the enum constant's name, for example SIP.
     */
    private String id;
    private String name;
    /**
     * In the built-in styles this is the only template that contains {passcode}, for example
     * {meetingid}.{passcode}@{host}.
     */
    private String formatWithPasscode;
    private String formatWithoutPasscode;
    /**
     * The built-in styles leave skypeForBusinessFormat, skypeForBusinessHost and meetMeHost null.
     */
    private String skypeForBusinessFormat;
    private String skypeForBusinessHost;
    private String meetMeHost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormatWithPasscode() {
        return formatWithPasscode;
    }

    public void setFormatWithPasscode(String formatWithPasscode) {
        this.formatWithPasscode = formatWithPasscode;
    }

    public String getFormatWithoutPasscode() {
        return formatWithoutPasscode;
    }

    public void setFormatWithoutPasscode(String formatWithoutPasscode) {
        this.formatWithoutPasscode = formatWithoutPasscode;
    }

    public String getSkypeForBusinessFormat() {
        return skypeForBusinessFormat;
    }

    public void setSkypeForBusinessFormat(String skypeForBusinessFormat) {
        this.skypeForBusinessFormat = skypeForBusinessFormat;
    }

    public String getSkypeForBusinessHost() {
        return skypeForBusinessHost;
    }

    public void setSkypeForBusinessHost(String skypeForBusinessHost) {
        this.skypeForBusinessHost = skypeForBusinessHost;
    }

    public String getMeetMeHost() {
        return meetMeHost;
    }

    public void setMeetMeHost(String meetMeHost) {
        this.meetMeHost = meetMeHost;
    }
}
