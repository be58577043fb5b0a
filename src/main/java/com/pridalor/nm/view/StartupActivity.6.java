package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ActionButton;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.chat.ChatListFragment;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.ChatSettingsFragment;
import com.pridalor.nm.view.chat.ChatSettingsMembersFragment;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupActivity extends AppCompatActivity {

    // Shows a dialog with action buttons for an incoming notification
    private void showNotification(Intent intent) {
        // Nothing is shown until activation has completed and a session id exists; a null intent
        // is ignored. sessionId must not be null, since its length is read here.
        if (intent == null || !Globals.activationComplete || Globals.sessionId.length() == 0) return;

        Bundle extras = intent.getExtras();

        if (extras == null) return;

        final String title = extras.getString("TITLE", null);
        final boolean istask = extras.getBoolean("ISTASK", false);
        final String message = extras.getString("MESSAGE", "");
        final String alertIdString = extras.getString("ALERT_ID", "-1");
        // ALERT_ID must be a decimal number. A missing one becomes -1, and a non-numeric one
        // throws here before any dialog is built.
        final long alertId = Long.valueOf(alertIdString);
        int unreadAlerts = extras.getInt("UNREAD_COUNT", 0);
        String unreadMessage;

        // When UNREAD_COUNT is 0 or absent, the unread line is an empty string rather than null.
        if (unreadAlerts > 0) {
            if (unreadAlerts == 1) {
                unreadMessage = LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadAlerts - 1) + " " + LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART2_LBL_TAG);
            } else {
                unreadMessage = LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadAlerts - 1) + " " + LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART2_PLURAL_LBL_TAG);
            }
        } else {
            unreadMessage = "";
        }

        // Both keys must be present for the action-driven dialog. With only one of them, and no
        // SendBird flag, the plain view/close dialog further down is used instead.
        if (extras.containsKey("ACTIONS") && extras.containsKey("ACTION_INFO")) {

            // Update alerts dashboard when notification arrives
            updateAlertListWhenNotificationArrives();

            // actions and actionInfo; a failure leaves the rest null
            JSONArray actions = null;
            JSONObject actionInfo = null;
            // One try covers both parses, so if ACTIONS is malformed, actionInfo stays null even
            // when ACTION_INFO is well formed. Either way the dialog below is skipped.
            try {
                String actionsStr = extras.getString("ACTIONS", "");
                if (actionsStr != null && !actionsStr.isEmpty()) {
                    actions = new JSONArray(actionsStr);
                }

                String actionInfoStr = extras.getString("ACTION_INFO", "");
                if (actionInfoStr != null && !actionInfoStr.isEmpty()) {
                    actionInfo = new JSONObject(actionInfoStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dynamic buttons for dialog
            final ActionButton viewButton = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.VIEW_LBL), true, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // View alert
                    if (!istask) {
                        // istask picks the target: an alert opened by the numeric id, or a task
                        // opened by the raw ALERT_ID string.
                        showAlertDetail(alertId);
                    } else {
                        showTasksId(alertIdString);
                    }

                    // Close dialog
                    try {
                        // The clicked view's tag is expected to hold the dialog. A failed cast or
                        // cancel is only logged, and the navigation above has already run by then.
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            final ActionButton closeButton = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG), false, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ActionButton sendSampleButton;
            ActionButton memberDetailButton;
            ActionButton createNewMemberButton;
            ActionButton sendTemplate2Button;
            ActionButton sendTemplate3Button;
            ActionButton setReminderButton;
            ActionButton addEventToCalendarButton;
            ActionButton viewEventButton;
            ActionButton attendEventButton;
            ActionButton inviteEventButton;
            ActionButton openTrainingButton;

            // Filled only inside the block below. The button order here is the order passed to the
            // dialog.
            final ArrayList<ActionButton> screenActions = new ArrayList<ActionButton>();

            // If either JSON part is empty or unparsable, no dialog is shown at all, though the
            // alert list was already refreshed above.
            if (actions != null && actionInfo != null) {


                // Buttons built from the actions
                sendSampleButton = null;
                memberDetailButton = null;
                createNewMemberButton = null;
                sendTemplate2Button = null;
                sendTemplate3Button = null;
                setReminderButton = null;
                addEventToCalendarButton = null;
                viewEventButton = null;
                attendEventButton = null;
                inviteEventButton = null;
                openTrainingButton = null;

                // Each action is parsed in its own try, so a malformed entry or a missing key
                // drops only that button. A later action with the same identifier replaces the
                // button built by an earlier one.
                for (int i = 0; i < actions.length(); i++) {
                    try {
                        JSONObject action = actions.getJSONObject(i);
                        String identifier = action.getString("identifier");
                        String btnLblTag = action.getString("btnLblTag");
                        // Translate button into language
                        int resId = getResources().getIdentifier(btnLblTag, "string", getPackageName());

                        // The label is chosen in this order: the LocStringUtil translation if it
                        // is non-empty, then the bundled string resource if it is non-empty,
                        // otherwise the tag itself.
                        if (resId >= 1) {
                            // Try to translate
                            String btnLblTagTransl = LocStringUtil.getString(btnLblTag);

                            if (!btnLblTagTransl.isEmpty()) {
                                // Recognized
                                btnLblTag = btnLblTagTransl;
                            } else {
                                // Unrecognized, fall back to the string resource
                                String btnLblTagObjectValue = getString(resId);
                                if (!btnLblTagObjectValue.equals(""))
                                    btnLblTag = btnLblTagObjectValue;
                            }
                        }

                        // If no identifier found, skip further processing
                        if (identifier.isEmpty() || actionInfo == null) {
                            continue;
                        }

                        // eventId arrives as a string and is parsed once, when the dialog is
                        // built. A non-numeric value throws and drops only this button.
                        if (identifier.equals("AddEventToCalendar") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener addEventToCalendarBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // These event buttons close the dialog before acting, unlike
                                    // View, which navigates first and closes after.
                                    addEventToCalendar(eventId);
                                }
                            };
                            addEventToCalendarButton = new ActionButton(btnLblTag, true, addEventToCalendarBtnClickListener);
                        } else if (identifier.equals("ViewEventDetail") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener viewEventBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showEventDetail(eventId);
                                }
                            };
                            viewEventButton = new ActionButton(btnLblTag, true, viewEventBtnClickListener);
                        } else if (identifier.equals("AttendEvent") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener attendEventBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    attendToEvent(eventId);
                                }
                            };
                            attendEventButton = new ActionButton(btnLblTag, true, attendEventBtnClickListener);
                        } else if (identifier.equals("InviteEvent") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener inviteToEventBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    inviteToEvent(eventId);
                                }
                            };
                            inviteEventButton = new ActionButton(btnLblTag, true, inviteToEventBtnClickListener);
                        } else if (identifier.equals("ViewTrainingProgram")) {
                            // Open training
                            final String trainingProgramId = actionInfo.getString("trainingProgramId");
                            // This branch checks no keys beforehand. If either training id is
                            // missing, getString throws and no training button is built.
                            final String trainingProgramPageId = actionInfo.getString("trainingProgramPageId");

                            OnOneClickListener showTrainingProgramBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    goToAction("trainingprogram", trainingProgramId, null, null, trainingProgramPageId);
                                }
                            };

                            // Create a button to open training
                            openTrainingButton = new ActionButton(btnLblTag, true, showTrainingProgramBtnClickListener);

                        } else if (identifier.equals("SetReminder") && actionInfo.has("memberId")) {
                            final String memberId = actionInfo.getString("memberId");
                            OnOneClickListener setReminderBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showDatePickerForReminder(memberId);
                                }
                            };
                            // Create a button to set a reminder
                            setReminderButton = new ActionButton(btnLblTag, true, setReminderBtnClickListener);
                            // This runs as soon as the action is parsed, before the dialog appears
                            // and whether or not the reminder button is ever pressed.
                            verifyUpdateViewAfterReminderSet(memberId, null);

                        } else if (identifier.equals("SendSample") && actionInfo.has("sku") && actionInfo.has("country") && actionInfo.has("language") && actionInfo.has("memberId")) {
                            final String sku = actionInfo.getString("sku");
                            final String memberId = actionInfo.getString("memberId");
                            final String country = actionInfo.getString("country");
                            final String language = actionInfo.getString("language");
                            // Besides the four keys tested above, memberEmailId and
                            // memberTelephoneId must also exist, or getString throws and no sample
                            // button is built.
                            final String email = actionInfo.getString("memberEmailId");
                            final String telephone = actionInfo.getString("memberTelephoneId");

                            OnOneClickListener sendSampleBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showSampleViewToSendSample(sku, memberId, country, language, email, telephone);
                                }
                            };

                            // Create a button to send a sample
                            sendSampleButton = new ActionButton(btnLblTag, true, sendSampleBtnClickListener);
                        } else if (identifier.equals("ShowMember") && actionInfo.has("memberId")) {
                            final String memberId = actionInfo.getString("memberId");

                            OnOneClickListener viewMemberDetailsBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showMemberDetail(memberId, false);
                                }
                            };

                            // Create a button to view member details
                            memberDetailButton = new ActionButton(btnLblTag, true, viewMemberDetailsBtnClickListener);


                        } else if (identifier.equals("SendAlert1") && actionInfo.has("templateId1")) {
                            // Send template message
                            final String memberId = actionInfo.getString("memberId");
                            final String firstName = actionInfo.getString("firstName");
                            final String lastName = actionInfo.getString("lastName");
                            final String email = actionInfo.getString("email");
                            final String telephone = actionInfo.getString("telephone");
                            // prospectState is parsed as an int. A non-numeric value drops this
                            // template button.
                            final int state = Integer.parseInt(actionInfo.getString("prospectState"));
                            String urlProspectState = actionInfo.getString("urlProspectState");
                            // Country and language are read per slot (country1/language1 here, 2
                            // and 3 in the branches below), while the member fields share
                            // unnumbered keys.
                            String country = actionInfo.getString("country1");
                            String language = actionInfo.getString("language1");

                            // Set member details
                            final MemberItem member = new MemberItem();
                            member.setMemberId(memberId);
                            member.setFirstName(firstName);
                            member.setLastName(lastName);
                            // An email or telephone is attached only when it is non-empty.
                            // Otherwise the member keeps whatever its constructor set.
                            if (email != null && !email.isEmpty()) {
                                ArrayList<EmailsAndPhones> emails = new ArrayList<EmailsAndPhones>();
                                emails.add(new EmailsAndPhones(email));
                                member.setEmails(emails);
                            }
                            if (telephone != null && !telephone.isEmpty()) {
                                ArrayList<EmailsAndPhones> telephones = new ArrayList<EmailsAndPhones>();
                                telephones.add(new EmailsAndPhones(telephone));
                                member.setTelephones(telephones);
                            }
                            member.setState(state);
                            member.setPhotoIVStr(urlProspectState);
                            member.setCountry(country);
                            member.setLanguage(language);

                            final String templateId1 = actionInfo.getString("templateId1");
                            // The SendAlert1 button is stored in createNewMemberButton, which is
                            // the slot the layout below checks first among the template buttons.
                            OnOneClickListener sendTemplate1MessageBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Show share dialog
                                    onShare(LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), templateId1, member, false, false, null, false, 0, true);
                                }
                            };

                            // Create a button to send a template
                            createNewMemberButton = new ActionButton(btnLblTag, true, sendTemplate1MessageBtnClickListener);
                        } else if (identifier.equals("SendAlert2") && actionInfo.has("templateId2")) {
                            // Send template message
                            final String memberId = actionInfo.getString("memberId");
                            final String firstName = actionInfo.getString("firstName");
                            final String lastName = actionInfo.getString("lastName");
                            final String email = actionInfo.getString("email");
                            final String telephone = actionInfo.getString("telephone");
                            final int state = Integer.parseInt(actionInfo.getString("prospectState"));
                            String urlProspectState = actionInfo.getString("urlProspectState");
                            String country = actionInfo.getString("country2");
                            String language = actionInfo.getString("language2");

                            // Set member details
                            final MemberItem member = new MemberItem();
                            member.setMemberId(memberId);
                            member.setFirstName(firstName);
                            member.setLastName(lastName);
                            if (email != null && !email.isEmpty()) {
                                ArrayList<EmailsAndPhones> emails = new ArrayList<EmailsAndPhones>();
                                emails.add(new EmailsAndPhones(email));
                                member.setEmails(emails);
                            }
                            if (telephone != null && !telephone.isEmpty()) {
                                ArrayList<EmailsAndPhones> telephones = new ArrayList<EmailsAndPhones>();
                                telephones.add(new EmailsAndPhones(telephone));
                                member.setTelephones(telephones);
                            }
                            member.setState(state);
                            member.setPhotoIVStr(urlProspectState);
                            member.setCountry(country);
                            member.setLanguage(language);

                            final String templateId2 = actionInfo.getString("templateId2");
                            OnOneClickListener sendTemplate2MessageBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Show share dialog
                                    onShare(LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), templateId2, member, false, false, null, false, 0, true);
                                }
                            };

                            // Create a button to send a template
                            sendTemplate2Button = new ActionButton(btnLblTag, true, sendTemplate2MessageBtnClickListener);
                        } else if (identifier.equals("SendAlert3") && actionInfo.has("templateId3")) {
                            // Send template message
                            final String memberId = actionInfo.getString("memberId");
                            final String firstName = actionInfo.getString("firstName");
                            final String lastName = actionInfo.getString("lastName");
                            final String email = actionInfo.getString("email");
                            final String telephone = actionInfo.getString("telephone");
                            final int state = Integer.parseInt(actionInfo.getString("prospectState"));
                            String urlProspectState = actionInfo.getString("urlProspectState");
                            String country = actionInfo.getString("country3");
                            String language = actionInfo.getString("language3");

                            // Set member details
                            final MemberItem member = new MemberItem();
                            member.setMemberId(memberId);
                            member.setFirstName(firstName);
                            member.setLastName(lastName);
                            if (email != null && !email.isEmpty()) {
                                ArrayList<EmailsAndPhones> emails = new ArrayList<EmailsAndPhones>();
                                emails.add(new EmailsAndPhones(email));
                                member.setEmails(emails);
                            }
                            if (telephone != null && !telephone.isEmpty()) {
                                ArrayList<EmailsAndPhones> telephones = new ArrayList<EmailsAndPhones>();
                                telephones.add(new EmailsAndPhones(telephone));
                                member.setTelephones(telephones);
                            }
                            member.setState(state);
                            member.setPhotoIVStr(urlProspectState);
                            member.setCountry(country);
                            member.setLanguage(language);

                            final String templateId3 = actionInfo.getString("templateId3");
                            OnOneClickListener sendTemplate2MessageBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Show share dialog
                                    onShare(LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), templateId3, member, false, false, null, false, 0, true);
                                }
                            };

                            // Create a button to send a template
                            sendTemplate3Button = new ActionButton(btnLblTag, true, sendTemplate2MessageBtnClickListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Build screen action
                if (sendSampleButton != null) {
                    screenActions.add(sendSampleButton);
                    screenActions.add(viewButton);
                    screenActions.add(memberDetailButton);
                } else if (createNewMemberButton != null || sendTemplate2Button != null || sendTemplate3Button != null) {
                    if (createNewMemberButton != null)
                        screenActions.add(createNewMemberButton);
                    if (sendTemplate2Button != null) {
                        screenActions.add(sendTemplate2Button);
                    }
                    if (sendTemplate3Button != null) {
                        screenActions.add(sendTemplate3Button);
                    }
                    if (memberDetailButton != null)
                        screenActions.add(memberDetailButton);
                    // Template buttons keep slot order 1, 2, 3, then the member button, then View
                    // and Close.
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else if (setReminderButton != null) {
                    screenActions.add(setReminderButton);
                    screenActions.add(viewButton);
                    screenActions.add(memberDetailButton);
                    screenActions.add(closeButton);
                } else if (memberDetailButton != null) {
                    screenActions.add(memberDetailButton);
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else if (addEventToCalendarButton != null || viewEventButton != null || attendEventButton != null || inviteEventButton != null) {
                    // Event buttons keep a fixed order (calendar, detail, attend, invite) no
                    // matter the order of the actions array.
                    if (addEventToCalendarButton != null) {
                        screenActions.add(addEventToCalendarButton);
                    }
                    if (viewEventButton != null) {
                        screenActions.add(viewEventButton);
                    }
                    if (attendEventButton != null) {
                        screenActions.add(attendEventButton);
                    }
                    if (inviteEventButton != null) {
                        screenActions.add(inviteEventButton);
                    }
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else if (openTrainingButton != null) {
                    screenActions.add(openTrainingButton);
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else {
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                }

                // The null last argument is passed through unchanged; the screenActions list
                // decides which buttons appear.
                Lib.ShowNotificationAlertDialog(StartupActivity.this, title, message, unreadMessage, screenActions, null);
            }
        } else if (extras.containsKey("SENDBIRD_NOTIFICATION") && extras.getBoolean("SENDBIRD_NOTIFICATION")) {

            // SendBird message arrived
            final String sbUrl = extras.getString("SENDBIRD_URL", null);
            // SendBird messages do not refresh the alert list. The message text is passed where
            // the other branches pass the title, and the two buttons are labelled View and Close.
            Lib.ShowNotificationAlertDialog(StartupActivity.this, message, null, LocStringUtil.getString(StartupActivity.this, R.string.VIEW_LBL), LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG), new OnOneClickListener() {
                public void onOneClick(View v) {
                    // View: open the chat channel

                    if (sbUrl != null) {
                        // The channel opens in different ways depending on which chat screen is on
                        // top, so that the same chat is not stacked twice.
                        Fragment curFragment = FragmentUtil.getTop(StartupActivity.this);
                        if (curFragment instanceof ChatSendBirdWrapperFragment) {
                            // If the top chat already shows this channel, View only closes the
                            // dialog.
                            if (!((ChatSendBirdWrapperFragment) curFragment).mChannelUrl.equals(sbUrl)) {
                                // The open chat is popped first, so the new channel opens from the
                                // list underneath it. If no list is under it, nothing opens.
                                FragmentUtil.remove(StartupActivity.this);
                                curFragment = FragmentUtil.getTop(StartupActivity.this);
                                if (curFragment instanceof ChatListFragment) {
                                    ((ChatListFragment) curFragment).openChat(sbUrl);
                                }
                            }
                        } else if (curFragment instanceof ChatSettingsFragment || curFragment instanceof ChatSettingsMembersFragment) {
                            // Settings screens are popped back down to the chat list before the
                            // channel is opened there.
                            FragmentUtil.removeUntilClassName(StartupActivity.this, "ChatListFragment");

                            curFragment = FragmentUtil.getTop(StartupActivity.this);
                            if (curFragment instanceof ChatListFragment) {
                                ((ChatListFragment) curFragment).openChat(sbUrl);
                            }
                        } else {
                            if (curFragment instanceof ChatListFragment) {
                                ((ChatListFragment) curFragment).openChat(sbUrl);
                            } else {
                                // With no chat list on top, a new list is pushed, created with the
                                // channel url.
                                ChatListFragment fragment = ChatListFragment.newInstance(sbUrl);
                                FragmentUtil.add(StartupActivity.this, fragment, true);
                            }
                        }
                    }

                    // Close dialog
                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                    // The global dialog reference is cleared on both buttons, so it never outlives
                    // a closed SendBird dialog.
                    Globals.notificationDialog = null;
                }
            }, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // Close dialog
                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                    Globals.notificationDialog = null;
                }
            });

        } else {
            // Update alerts dashboard when notification arrives
            updateAlertListWhenNotificationArrives();

            // Dynamic buttons for dialog
            final ActionButton viewBtn = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.VIEW_LBL), true, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // View alert
                    if (!istask) {
                        showAlertDetail(alertId);
                    } else {
                        showTasksId(alertIdString);
                    }

                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            final ActionButton closeBtn = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG), false, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // This fallback is used when the action keys are not both present and the intent is
            // not a SendBird message. It always shows exactly View and Close.
            ArrayList<ActionButton> screenActions = new ArrayList<ActionButton>();
            screenActions.add(viewBtn);
            screenActions.add(closeBtn);
            Lib.ShowNotificationAlertDialog(StartupActivity.this, title, message, unreadMessage, screenActions, null);

        }

        // This is reached by every branch that gets past the early returns, including when no
        // dialog was shown.
        extras.clear();
    }

}
