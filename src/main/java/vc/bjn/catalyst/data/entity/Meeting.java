/*
 * Plain holder of a meeting's booking fields, filled by setters. CiscoBookingsDocumentFactory
 * writes id as the booking Id, title as its Title, and start and end as UTC times. meetingId and
 * passcode fill the {meetingid} and {passcode} placeholders of the dial string templates.
 */
package vc.bjn.catalyst.data.entity;

import org.joda.time.DateTime;

import vc.bjn.helios.common.enums.MeetingType;

/**
 * A calendar meeting to be booked on an endpoint. The id is the booking id on the endpoint.
 */
public class Meeting {

    private String id;
    private String title;
    private String meetingId;
    private String passcode;
    private MeetingType meetingType;
    /**
     * Printed in UTC with no milliseconds, whatever zone the DateTime carries; 09:00 at +02:00
     * prints its time as 07:00:00Z.
     */
    private DateTime start;
    private DateTime end;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public MeetingType getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(MeetingType meetingType) {
        this.meetingType = meetingType;
    }

    public DateTime getStart() {
        return start;
    }

    public void setStart(DateTime start) {
        this.start = start;
    }

    public DateTime getEnd() {
        return end;
    }

    public void setEnd(DateTime end) {
        this.end = end;
    }
}
