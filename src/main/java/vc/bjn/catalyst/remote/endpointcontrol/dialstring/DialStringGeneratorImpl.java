/*
 * Builds the string an endpoint dials to join a meeting, from a meeting id, a passcode and a
 * bridge host. getDialString may take the host from the meeting id and applies per-type host
 * overrides from the DialStyle. Multi-vendor meetings whose style is built-in or has no pattern go
 * to overrideMultiVendorDialString. Otherwise a pattern is taken from the DialStyle, with the
 * built-in default as fallback, and its {meetingid}, {passcode} and {host} placeholders are
 * filled. When the endpoint wants an IP address, the host is resolved through DNS, remapped
 * through one fixed table, and replaced from a second table when resolution fails.
 */
package vc.bjn.catalyst.remote.endpointcontrol.dialstring;

import com.google.common.collect.ImmutableMap;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import vc.bjn.catalyst.common.BridgeSelectionService;
import vc.bjn.catalyst.common.enums.AddressStyle;
import vc.bjn.catalyst.common.enums.BuiltInDialStyles;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;
import vc.bjn.helios.common.enums.MeetingType;

@Component
public class DialStringGeneratorImpl implements DialStringGenerator {
	private static final Logger LOGGER = LoggerFactory.getLogger(DialStringGeneratorImpl.class);

	/** Fallback IP addresses for bridge hosts that fail to resolve */
	private static final Map<String, InetAddress> FALLBACK_BRIDGE_IP_ADDRESSES = generateFallbackIpAddressMap();
	/**
	 * Keyed by a resolved IP string; a hit swaps that IP for the mapped one. ImmutableMap builders
	 * reject duplicate keys, so a repeated entry makes class initialization fail.
	 */
	private static final Map<String, String> CHANGED_BRIDGE_IP_ADDRESSES = generateChangedIpAddressMap();

	@Autowired
	private BridgeSelectionService bridgeSelectionService;

	/**
	 * Returns null for a null meeting, or for a meeting id that is null, empty or only whitespace,
	 * before any host handling.
	 */
	@Override
	public String getDialString(
			String bridgeAddress, Meeting meeting, DialStyle dialStyle, AddressStyle addressStyle) {

		if (meeting == null) {
			return null;
		}

		String meetingId = meeting.getMeetingId();
		String passcode = meeting.getPasscode();
		MeetingType meetingType = meeting.getMeetingType();

		// A null or empty passcode selects the without-passcode pattern everywhere below.
		boolean meetingHasPasscode = !StringUtils.isEmpty(passcode);

		if (!StringUtils.hasText(meetingId)) {
			return null;
		}

		// With a limit of 2 the id is split only at the first colon, so "123:host:x" gives id 123
		// and host "host:x". An id with no colon keeps the caller's bridgeAddress.
		if (MeetingType.checkMeetingIdHasHost(meetingType)) {
			//meetingid may contain the host, in the format: 123456789:example.com
			String[] meetingIdData = meetingId.split(":", 2);
			if (meetingIdData.length > 1) {
				meetingId = meetingIdData[0];
				bridgeAddress = meetingIdData[1];
			}
		}

		// The DialStyle's host overrides even a host taken from the meeting id; the default host
		// applies only when no host is known at all.
		if (meetingType == MeetingType.SKYPE_FOR_BUSINESS) {
			// Use a default host if none is known, and let the DialStyle's Skype host override the Bridge Address
			if (!StringUtils.hasText(bridgeAddress)) {
				bridgeAddress = "vendor.example";
			}
			if (dialStyle != null && !StringUtils.isEmpty(dialStyle.getSkypeForBusinessHost())) {
				bridgeAddress = dialStyle.getSkypeForBusinessHost();
			}
		} else if (meetingType == MeetingType.MEETME && dialStyle != null && !StringUtils.isEmpty(dialStyle.getMeetMeHost())) {
			bridgeAddress = dialStyle.getMeetMeHost();
		}

		String dialString;

		// If the Meeting is MultiVendor and the Dial Style is built in or has no matching pattern, use the vendor's own Dial String
		if (MeetingType.isMultiVendor(meetingType) && (BuiltInDialStyles.asList().contains(dialStyle) || !hasDialStringPattern(dialStyle, meetingHasPasscode, meetingType))) {
			dialString = overrideMultiVendorDialString(bridgeAddress, meetingId, passcode, meetingHasPasscode, meetingType);
		} else {
			// Resolve the bridge address to an IP address if the Endpoint is configured to use one.
			if (AddressStyle.IP_ADDRESS.equals(addressStyle)) {
				bridgeAddress = resolveAddressToIP(bridgeAddress);
			}

			// Without a DialStyle the default built-in one is used.
			if (dialStyle == null) {
				dialStyle = BuiltInDialStyles.getDefault();
			}
			String dialStringPattern = getDialStringPattern(dialStyle, meetingHasPasscode, meetingType);

			dialString = replaceTemplateVariables(dialStringPattern, meetingId, passcode, bridgeAddress);
			LOGGER.info("Dial string to be used for bridge {} with meetingId {} and dialStyle {} is {}", bridgeAddress, meetingId, dialStyle.getName(), dialString);
		}

		return dialString;
	}

	/**
	 * endpoint is dereferenced for its address style, so it must be non-null.
	 */
	@Override
	public String getDialStringForMeeting(Meeting meeting, Endpoint endpoint, DialStyle dialStyle) {
		String bridgeAddress = bridgeSelectionService.lookupBridgeAddress(endpoint, meeting);
		return getDialString(bridgeAddress, meeting, dialStyle, endpoint.getAddressStyle());
	}

	/**
	 * Builds a fresh DialStyle on each call. ZOOM and WEBEX also replace the host with a fixed
	 * one. Any other multi-vendor type leaves both formats empty, so getDialStringPattern falls
	 * back to the built-in default patterns with the caller's host.
	 */
	private String overrideMultiVendorDialString(String bridgeAddress, String meetingId, String passcode, boolean meetingHasPasscode, MeetingType meetingType) {
		DialStyle dialStyle = new DialStyle();

		switch (meetingType) {
			case ZOOM:
				bridgeAddress = "zoomcrc.com";
				dialStyle.setId("ZOOM");
				dialStyle.setName("ZOOM");
				// With id 123 and passcode 456 this gives "123.456@" followed by the fixed host;
				// with no passcode it gives "123@" and the host.
				dialStyle.setFormatWithPasscode("{meetingid}.{passcode}@{host}");
				dialStyle.setFormatWithoutPasscode("{meetingid}@{host}");
				break;
			case WEBEX:
				bridgeAddress = "webex.com";
				dialStyle.setId("WEBEX");
				dialStyle.setName("WEBEX");
				// No separator is added, so the host text follows the id directly.
				dialStyle.setFormatWithPasscode("{meetingid}{host}");
				dialStyle.setFormatWithoutPasscode("{meetingid}{host}");
				break;
			case SKYPE_FOR_BUSINESS:
				dialStyle.setId("SKYPE_FOR_BUSINESS");
				dialStyle.setName("SKYPE_FOR_BUSINESS");
				// A bridge address of exactly __meetingid__ makes the meeting id alone the dial
				// string, with no host.
				if (!StringUtils.isEmpty(bridgeAddress) && bridgeAddress.equals("__meetingid__")) {
                    dialStyle.setFormatWithPasscode("{meetingid}");
                    dialStyle.setFormatWithoutPasscode("{meetingid}");
                } else {
                    dialStyle.setFormatWithPasscode("{meetingid}@{host};gruu;opaque=app:conf:focus:id:{passcode}");
                    dialStyle.setFormatWithoutPasscode("{meetingid}@{host}");
                }
				break;
			default:
				break;
		}

		final String dialStringPattern = getDialStringPattern(dialStyle, meetingHasPasscode, meetingType);
		final String dialString = replaceTemplateVariables(dialStringPattern, meetingId, passcode, bridgeAddress);
		LOGGER.info("Dial string to be used for meetingType {} with meetingId {} and dialStyle {} is {}",
				meetingType, meetingId, dialStyle.getName(), dialString);
		return dialString;
	}

	private String resolveAddressToIP(String bridgeAddress) {
		String ipAddress;
		try {
			// getByName returns a literal IP address without a DNS lookup, so an IP passed as
			// bridgeAddress comes back unchanged except for the remap below; for a name, only the
			// first resolved address is used.
			ipAddress = InetAddress.getByName(bridgeAddress).getHostAddress();

			if (!CHANGED_BRIDGE_IP_ADDRESSES.containsKey(ipAddress)) {
				return ipAddress;
			} else {
				return CHANGED_BRIDGE_IP_ADDRESSES.get(ipAddress);
			}
		} catch (UnknownHostException e) {
			// The bridge address could not be resolved. Try to use a hardcoded fallback IP address instead
			final InetAddress fallbackAddress = FALLBACK_BRIDGE_IP_ADDRESSES.get(bridgeAddress);
			final String fallback;
			if (fallbackAddress != null) {
				fallback = fallbackAddress.getHostAddress();
				LOGGER.warn("Failed to resolve bridge address {} while generating dial string, falling back to {}. Check the DNS settings and resolver on your Listener Service's host.", bridgeAddress, fallback);
			} else {
				fallback = bridgeAddress;
				LOGGER.error("Failed to resolve bridge address {} while generating dial string, and no fallback IP addresses were found, so returning {} despite the Endpoint being configured to use an IP address. Check the DNS settings and resolver on your Listener Service's host.", bridgeAddress, fallback);
			}
			return fallback;
		}
	}

	/**
	 * Reports only whether this DialStyle itself supplies a pattern, with no default fallback, and
	 * gives false for a null style. For SKYPE_FOR_BUSINESS a dedicated format counts whether or
	 * not there is a passcode.
	 */
	public boolean hasDialStringPattern(DialStyle dialStyle, boolean meetingHasPasscode, MeetingType meetingType) {
		if (meetingType == MeetingType.SKYPE_FOR_BUSINESS && dialStyle != null && !StringUtils.isEmpty(dialStyle.getSkypeForBusinessFormat())) {
			return true;
		}

		if (meetingHasPasscode) {
			return dialStyle != null && !StringUtils.isEmpty(dialStyle.getFormatWithPasscode());
		} else {
			return dialStyle != null && !StringUtils.isEmpty(dialStyle.getFormatWithoutPasscode());
		}
	}

	/**
	 * Requires a non-null dialStyle. A non-empty SKYPE_FOR_BUSINESS format serves both passcode
	 * cases. Otherwise the passcode flag picks one of the style's two formats, and each format
	 * falls back on its own to the matching format of the built-in default.
	 */
	private String getDialStringPattern(DialStyle dialStyle, boolean meetingHasPasscode, MeetingType meetingType) {
		if (meetingType == MeetingType.SKYPE_FOR_BUSINESS && !StringUtils.isEmpty(dialStyle.getSkypeForBusinessFormat())) {
			return dialStyle.getSkypeForBusinessFormat();
		}

		if (meetingHasPasscode) {
			return !StringUtils.isEmpty(dialStyle.getFormatWithPasscode()) ?
					dialStyle.getFormatWithPasscode() : BuiltInDialStyles.getDefault().getFormatWithPasscode();
		} else {
			return !StringUtils.isEmpty(dialStyle.getFormatWithoutPasscode()) ?
					dialStyle.getFormatWithoutPasscode() : BuiltInDialStyles.getDefault().getFormatWithoutPasscode();
		}
	}

	/**
	 * Each placeholder is matched literally and case-sensitively and replaced at every occurrence.
	 * A pattern without {passcode}, such as "{meetingid}@{host}", simply leaves the passcode out.
	 * replaceAll treats $ and backslash in the inserted values as replacement syntax.
	 */
	private String replaceTemplateVariables(String pattern, String meetingId, String passcode, String bridgeAddress) {
		return pattern.replaceAll("\\{meetingid\\}", meetingId)
				.replaceAll("\\{passcode\\}", passcode)
				.replaceAll("\\{host\\}", bridgeAddress);
	}

	/**
	 * Keyed by host name, and two names may map to the same address; it is consulted only when DNS
	 * resolution of that name fails.
	 */
	private static Map<String, InetAddress> generateFallbackIpAddressMap() {
		return ImmutableMap.<String, InetAddress>builder()
				.put("bridge.example", InetAddresses.forString("203.0.113.10"))
				.put("sip.bridge.example", InetAddresses.forString("203.0.113.10"))
				.put("a.bridge.example", InetAddresses.forString("203.0.113.11"))
				.put("bl1.q1.devbridge.example", InetAddresses.forString("203.0.113.12"))
				.put("teams.bridge.example", InetAddresses.forString("203.0.113.13"))
				.put("teams.stage.example", InetAddresses.forString("203.0.113.14"))
				.build();
	}

	private static Map<String, String> generateChangedIpAddressMap() {
		return ImmutableMap.<String, String>builder()
				.put("203.0.113.15", "203.0.113.10")
				.put("203.0.113.16", "203.0.113.10")
				.build();
	}
}
