/*
 * Gson-mapped reply holding one event and a list of members, on top of the fields inherited from
 * MessageResponse.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.MemberItem;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance only succeeds if the EventItem and MemberItem values it holds
 * are serializable too.
 */
public class EventCreateAttendResponse extends MessageResponse implements Serializable {

    @SerializedName("Members")
    @Expose
    private List<MemberItem> members = null;
    @SerializedName("Event")
    @Expose
    private EventItem event;

    public EventItem getEvent() {
        return event;
    }

    public void setEvent(EventItem event) {
        this.event = event;
    }

    public List<MemberItem> getMembers() {
        return members;
    }

    public void setMembers(List<MemberItem> members) {
        this.members = members;
    }

}
