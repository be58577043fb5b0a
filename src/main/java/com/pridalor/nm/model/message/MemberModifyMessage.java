/*
 * Turns a MemberItem into a member modify request in two forms: a full update that copies
 * identity, role, tags, locale, notes, reminder, contact lists and state, and a reduced one that
 * sends only identity, names, state and reminder under the same message type. Both nest a Member
 * object in the body beneath the MessageWrapper header and pridaLorApi, and createStateReminder
 * handles failures the same way as create.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.LogU;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberModifyMessage {


    /**
     * Full update. Every Exception is caught, and pridaLorApi is put last, so a null memberItem
     * or a failing getter returns an empty object instead of throwing.
     */
    public static JSONObject create(MemberItem memberItem) {
        // The outer object is created before the try so it can be returned empty when anything
        // inside fails.
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberModify);

            JSONObject member = new JSONObject();
            // Email and telephone arrays start empty and are always attached, so a member with
            // null lists still sends Emails and Telephones as [].
            JSONArray memberPhones = new JSONArray();
            JSONArray memberEmails = new JSONArray();

            // The reminder is formatted in UTC at minute precision; seconds are dropped, so
            // 09:15:59 UTC goes out as 09:15.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            member.put("MemberId", memberItem.getMemberId());
            member.put("FirstName", memberItem.getFirstName());
            member.put("LastName", memberItem.getLastName());
            member.put("AddressBookIdAndroid", memberItem.getAddressBookIdAndroid());
            LogU.d("MemJson", "role integer is: "+ memberItem.getRole());
            member.put("Role", memberItem.getRole());
            // CustomTags appears only when the list exists; an empty list still sends an empty
            // array, while null omits the key.
            if (memberItem.getCustomTags() != null) {
                JSONArray customTags = new JSONArray();
                for (Integer cTag : memberItem.getCustomTags()) {
                    customTags.put(cTag);
                }
                member.put("CustomTags", customTags);
            }
            // Language and Country are skipped when null or empty, so an empty string is never
            // sent for them.
            if ((memberItem.getLanguage() != null) &&(memberItem.getLanguage().length() > 0)) {
                member.put("Language", memberItem.getLanguage());
            }
            if ((memberItem.getCountry() != null) &&(memberItem.getCountry().length() > 0)) {
                member.put("Country", memberItem.getCountry());
            }
            // Notes, by contrast, is always put; a null value removes the key under org.json,
            // while an empty string is sent as is.
            member.put("Notes", memberItem.getNotes());
            if (memberItem.getReminderScheduleDateTime() != null) {
                member.put("ReminderScheduleDateTime", sdf.format(memberItem.getReminderScheduleDateTime().getTime()));
            }

            if (memberItem.getEmails() != null) {
                // Each contact becomes an object with Id, Sequence, Name and Value, in list order;
                // emails and telephones share the same EmailsAndPhones shape.
                for (EmailsAndPhones emailObj : memberItem.getEmails()) {
                    JSONObject jsonEmails = new JSONObject();
                    jsonEmails.put("Id", emailObj.getId());
                    jsonEmails.put("Sequence", emailObj.getSequence());
                    jsonEmails.put("Name", emailObj.getName());
                    jsonEmails.put("Value", emailObj.getValue());
                    memberEmails.put(jsonEmails);
                }
            }
            if (memberItem.getTelephones() != null) {
                for (EmailsAndPhones phoneObj : memberItem.getTelephones()) {
                    JSONObject jsonTelephone = new JSONObject();
                    jsonTelephone.put("Id", phoneObj.getId());
                    jsonTelephone.put("Sequence", phoneObj.getSequence());
                    jsonTelephone.put("Name", phoneObj.getName());
                    jsonTelephone.put("Value", phoneObj.getValue());
                    memberPhones.put(jsonTelephone);
                }
            }
            member.put("Emails", memberEmails);
            member.put("Telephones", memberPhones);

            member.put("ProspectState", memberItem.getState());

            mob.put("Member", member);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

        /**
         * Sends only MemberId, names, ProspectState and the reminder, leaving out role, tags,
         * locale, notes and contact lists.
         */
        public static JSONObject createStateReminder(MemberItem memberItem) {
            JSONObject result = new JSONObject();

            try {
                MessageWrapper messageWrapper = new MessageWrapper();
                JSONObject jsonObj = null;
                jsonObj = new JSONObject();
                jsonObj.put("Id", messageWrapper.create());
                JSONObject mob = new JSONObject();
                mob.put("Type", Constants.MsgTypeMemberModify);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                JSONObject member = new JSONObject();
                member.put("MemberId", memberItem.getMemberId());
                member.put("FirstName", memberItem.getFirstName());
                member.put("LastName", memberItem.getLastName());
                member.put("ProspectState", memberItem.getState());
                // A null reminder leaves ReminderScheduleDateTime out instead of sending an empty
                // value.
                if (memberItem.getReminderScheduleDateTime() != null) {
                    member.put("ReminderScheduleDateTime", sdf.format(memberItem.getReminderScheduleDateTime().getTime()));
                }

                mob.put("Member", member);
                jsonObj.put("Message", mob);
                result.put("pridaLorApi", jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
}
