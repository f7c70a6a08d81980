/*
 * Each constant builds one DialStyle when the enum is initialised, using its own name as both id
 * and name, and keeps that single instance. asList and getDefault hand out those same shared
 * objects, so a setter called on any returned DialStyle changes it for every later caller.
 */
package vc.bjn.catalyst.common.enums;

import java.util.ArrayList;
import java.util.List;

import vc.bjn.catalyst.data.entity.DialStyle;

/**
 * The dial styles every enterprise has. SIP is the default.
 */
public enum BuiltInDialStyles {
    /**
     * With meeting id 123, passcode 4567 and host h, the first SIP template gives 123.4567@h and
     * the second gives 123@h.
     */
    SIP("{meetingid}.{passcode}@{host}", "{meetingid}@{host}"),
    H323("{host}##{meetingid}#{passcode}", "{host}##{meetingid}");

    private final DialStyle dialStyle = new DialStyle();

    BuiltInDialStyles(String formatWithPasscode, String formatWithoutPasscode) {
        dialStyle.setId(name());
        dialStyle.setName(name());
        dialStyle.setFormatWithPasscode(formatWithPasscode);
        dialStyle.setFormatWithoutPasscode(formatWithoutPasscode);
    }

    public DialStyle getDialStyle() {
        return dialStyle;
    }

    public static List<DialStyle> asList() {
        List<DialStyle> dialStyles = new ArrayList<>();
        for (BuiltInDialStyles builtIn : values()) {
            dialStyles.add(builtIn.dialStyle);
        }
        return dialStyles;
    }

    public static DialStyle getDefault() {
        return SIP.dialStyle;
    }
}
