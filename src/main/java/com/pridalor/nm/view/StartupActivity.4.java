package com.pridalor.nm.view;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.GetCalendarFileIfExists;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.WebPageMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.ShareUtil;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.deprecated.VideoViewActivity;
import com.pridalor.nm.view.samples.PurchaseSampleFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;
import com.pridalor.nm.view.samples.listener.SamplesSentDetailFragmentListener;
import com.pridalor.nm.view.web.WebPageFragment;
import com.pridalor.nm.view.web.listener.GetCalendarFileIfExistsListener;
import com.pridalor.nm.view.web.listener.SelfieMediaListener;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Hosts fragment navigation and dispatches "pridalor:" action URLs that come from web pages.
 */
public class StartupActivity extends AppCompatActivity {
	private ServiceApiHelper serviceApiHelperGetWebPage;
	private ServiceApiHelper serviceApiHelperModifyMembers;
	
	/**
	 * Chooses how many fragments are popped before a hand-delivered sample detail is shown.
	 */
	public boolean isAlertHand = false;
	
	private void onSendDetailSampleHandDeliver(JSONObject sentDetail, int mOrder) {
		// This runs only for order 1 with a non-null "HandDelivered" object.
		if (mOrder == 1 && sentDetail.has("HandDelivered") && !sentDetail.isNull("HandDelivered")) {
			try {
				// Coming from an alert, one fragment is popped. Otherwise two are popped before
				// the detail is shown.
				if (isAlertHand) {
					FragmentUtil.remove(this);
				} else {
					FragmentUtil.remove(this);
					FragmentUtil.remove(this);
				}
				
				SamplesSentDetailFragment fragment = SamplesSentDetailFragment.newInstance(sentDetail.getJSONObject("HandDelivered"), false);
				fragment.setListener(new SamplesSentDetailFragmentListener() {
										 @Override
										 public void onActionSelected(SentSample sentSample, double totalAmount, SamplesSentDetailFragment.SentSampleAction sentSampleAction) {
										 }

										 @Override
										 public void onActionSelected(double totalAmount, SamplesSentDetailFragment.SentSampleAction sentSampleAction) {
										 }

										 @Override
										 public void refreshSamples() {
											 // The first SamplesFragment found is rewound to its
											 // first page and reloaded.
											 if (FragmentUtil.stackContainsClassName(StartupActivity.this, "SamplesFragment")) {
												 try {
													 for (Fragment frag : getSupportFragmentManager().getFragments()) {
														 if (frag.getClass().getSimpleName().equals("SamplesFragment")) {
															 ((SamplesFragment) frag).currentViewPos = 0;
															 ((SamplesFragment) frag).startingPage = 0;
															 ((SamplesFragment) frag).updateList();
															 break;
														 }
													 }
												 } catch (Exception ex) {
													 ex.printStackTrace();
												 }
											 }
										 }
									 }
				);
				FragmentUtil.add(this, fragment, true);
				// The flag is reset only after the detail was added. An exception leaves it set.
				isAlertHand = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void modifyMember(final MemberItem member) {
		RequestObject requestObject = new RequestObject(MemberModifyMessage.create(member), 42);
		serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(this);
		
		// This request is sent with no callback, so failures are not reported to the caller.
		serviceApiHelperModifyMembers.enqueue(requestObject, false, null);
	}
	
	public void onSampleSent(String country) {
		// Contacts are told to refresh before the stack is cut back to MainViewFragment and the
		// purchase view is pushed.
		Intent refreshContactsIntent = new Intent("MSG_CONTENT_CHANGED");
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshContactsIntent);
		
		FragmentUtil.removeUntilClassName(this, "MainViewFragment");
		
		FragmentUtil.add(this, PurchaseSampleFragment.newInstance(country), true);
	}
	
	public interface WebPageListener {
		void onGetWebPage(JSONObject sampleCategory);
	}
	
	public void getWebPage(String pageName, final String title, boolean showAlerts, final boolean removeViewOnExternalBrowser, ArrayList<String> options, final WebPageListener listener) {
		RequestObject requestObject = new RequestObject(WebPageMessage.create(pageName), 41);
		serviceApiHelperGetWebPage = ServiceApiHelper.getInstance(this);
		serviceApiHelperGetWebPage.enableErrorAlerts(showAlerts);
		
		serviceApiHelperGetWebPage.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(JSONObject responseObject) {
				try {
					// A listener receives the raw response, and all default handling is skipped.
					if (listener != null) listener.onGetWebPage(responseObject);
					else {
						String responsePageName = responseObject.has("PageName") ? responseObject.getString("PageName") : "";
						String url = "";
						
						if (responseObject.has("Url")) url = responseObject.getString("Url");
						// "URL" wins when both keys are present.
						if (responseObject.has("URL")) url = responseObject.getString("URL");
						
						int externalWebView = 0;
						if (responseObject.has("ExternalWeb")) externalWebView = responseObject.getInt("ExternalWeb");
						
						// The browser is used only when the URL is valid. Otherwise even an
						// external page falls back to the in-app web view.
						if ((responsePageName.startsWith("EXTHTML") || externalWebView == 1) && Lib.isStringUrl(url)) {
							Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
							if (removeViewOnExternalBrowser) {
								FragmentUtil.remove(StartupActivity.this);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("webViewResponseFromPageName", responseObject.toString());
							bundle.putString("webViewPageName", responsePageName);
							if (options != null) {
								for (String option : options) {
									if (option.equals("NOBACKBUTTON")) {
										bundle.putBoolean("webViewDisableBack", false);
									}
								}
							}
							if (title != null && !title.isEmpty()) {
								bundle.putString("webViewTitle", title);
							}
							
							WebPageFragment fragment = new WebPageFragment();
							fragment.setArguments(bundle);
							// The fragment is tagged with the page name from the response.
							FragmentUtil.add(StartupActivity.this, fragment, responsePageName, true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse or navigation errors are shown only when alerts were requested, the
					// same as network failures.
					if (showAlerts) onFailure();
				}
			}
			
			@Override
			public void onMsgFailure(String errorMsg) {
				if (showAlerts) onFailure();
			}
			
			@Override
			public void onHttpFailure() {
				if (showAlerts) onFailure();
			}
		});
	}
	
	/**
	 * Returns true whenever the URL was consumed, including null or empty. Returns false only when
	 * no branch matches. Branch order matters: the contains tests are checked before the ".pdf"
	 * suffix test, so a pridalor URL ending in ".pdf" never reaches the PDF handling.
	 */
	public boolean onProcessActionUrl(String actionUrl, SelfieMediaListener listenerMedia) {
		if (actionUrl == null || actionUrl.isEmpty()) {
			return true;
		}
		
		LogU.d("WebPageFragment", "URL: " + actionUrl);
		
		if (actionUrl.contains("pridalor:Vendoti")) {
			if (actionUrl.contains("Link")) {
				try {
					String link = "";
					String text = "";
					String[] actionWords = actionUrl.split(":");
					if (actionWords.length > 0) {
						for (int i = 0; i < actionWords.length; i++) {
							if (actionWords[i].equals("Link")) {
								link = actionWords[i + 1] + ":" + actionWords[i + 2];
							} else if (actionWords[i].equals("Title")) {
								text = URLDecoder.decode(actionWords[i + 1], StandardCharsets.UTF_8.name());
							}
						}
						
						try {
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, link);
							if (text != null && !text.isEmpty()) {
								sendIntent.putExtra(Intent.EXTRA_TITLE, text);
							}
							startActivity(Lib.customChooserIntent(this, sendIntent, null, LocStringUtil.getString(this, R.string.CHOOSE_APP_TO_SHARE_MSG)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} else if (actionUrl.startsWith("mailto:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(actionUrl));
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.contains("pridalor:close")) {
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.regionMatches(true, 0, "pridalor:Menu", 0, 14) ||
				actionUrl.equalsIgnoreCase("localpage://MAIN")) {
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("pridalor:Alert:")) {
			try {
				String[] actionWords = actionUrl.split(":");
				if (actionWords.length > 3) {
					String alertSubAction = actionWords[2];
					if (alertSubAction != null && alertSubAction.equals("ShowMember")) {
						String alertNotificationMemberId;
						try {
							alertNotificationMemberId = actionWords[3];
						} catch (Exception e) {
							e.printStackTrace();
							alertNotificationMemberId = "-1";
						}
						if (!alertNotificationMemberId.equals("-1")) {
							showMemberDetail(alertNotificationMemberId, false);
						}
					} else if (alertSubAction != null && alertSubAction.equals("SetReminder")) {
						String alertNotificationMemberId;
						try {
							alertNotificationMemberId = actionWords[3];
						} catch (Exception e) {
							e.printStackTrace();
							alertNotificationMemberId = "-1";
						}
						if (!alertNotificationMemberId.equals("-1")) {
							showDatePickerForReminder(alertNotificationMemberId);
						}
					} else if (alertSubAction != null && alertSubAction.equals("SendSample")) {
						String alertNotificationMemberId = "";
						String prefix = "";
						String country = "US";
						String language = "en";
						String city = "";
						String address1 = "";
						try {
							// Indices 3 to 6 are required. If they run out, the assignments made
							// so far stay and the rest keep the US/en defaults. The view opens
							// only when both the id and the prefix were read.
							alertNotificationMemberId = actionWords[3];
							prefix = actionWords[4];
							country = actionWords[5];
							language = actionWords[6];
							try {
								city = actionWords[7];
								address1 = actionWords[8];
							} catch (Exception e) {
								// city and address are optional
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!alertNotificationMemberId.isEmpty() && !prefix.isEmpty()) {
							showSampleViewToSendSample(alertNotificationMemberId, prefix, country, language, city, address1);
						}
					} else if (alertSubAction != null && alertSubAction.equals("Delete")) {
						int alertId;
						try {
							alertId = Integer.parseInt(actionWords[3]);
						} catch (Exception e) {
							e.printStackTrace();
							alertId = -1;
						}
						if (alertId != -1) {
							// The list is told to drop the alert before the server update, so it
							// changes even if updateAlert throws.
							Intent refreshAlertsIntent = new Intent("MSG_ALERT_DELETE");
							refreshAlertsIntent.putExtra("MSG_ALERT_ID", alertId);
							LocalBroadcastManager.getInstance(this).sendBroadcast(refreshAlertsIntent);
							try {
								updateAlert(alertId, Types.AlertStatusType.DELETED.getValue());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (alertSubAction != null && alertSubAction.equals("Close")) {
						safeRemoveWebPage();
					}
				} else {
					// "pridalor:Alert:Close" splits into three words and is handled here. A bare
					// "pridalor:Alert:" splits into two words (trailing empties are dropped), so
					// index 2 throws and the outer catch absorbs it.
					String alertSubAction = actionWords[2];
					if (alertSubAction != null && alertSubAction.equals("Close")) {
						safeRemoveWebPage();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:Event:")) {
			try {
				int referenceId = -1;
				String eventAction = "";
				
				String[] actionWords = actionUrl.split(":");
				if (actionWords.length > 3) {
					try {
						referenceId = Integer.parseInt(actionWords[3]);
					} catch (Exception e) {
						e.printStackTrace();
						referenceId = -1;
					}
				}
				
				// The action word is read only after a numeric id parsed. A missing or bad id
				// leaves -1 and no event action runs.
				if (referenceId != -1) {
					eventAction = actionWords[2];
					
					if (eventAction != null && eventAction.equals("AddEventToCalendar")) {
						addEventToCalendar(referenceId);
					} else if (eventAction != null && eventAction.equals("ViewEventDetail")) {
						showEventDetail(referenceId);
					} else if (eventAction != null && eventAction.equals("AttendEvent")) {
						attendToEvent(referenceId);
					} else if (eventAction != null && eventAction.equals("InviteEvent")) {
						inviteToEvent(referenceId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:GotoAction:")) {
			try {
				String actionName = "";
				String actionTitle = "";

				String[] actionWords = actionUrl.split(":");
				if (actionWords.length > 2) {
					actionName = actionWords[2];

					if (actionWords.length > 3) {
						actionTitle = LocStringUtil.getString(this, actionWords[3]);
					}
				}

				if (actionName != null && actionName.length() > 0) {
					goToAction(actionName, null, null, actionTitle, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.equalsIgnoreCase("pridalor:GotoAlertList")) {
			// Returning to the main view first puts the alert list directly above it.
			Lib.returnToMainView(this);
			
			FragmentUtil.add(this, new AlertListFragment(), true);
			return true;
		} else if (actionUrl.toLowerCase().contains("pridalor:ExternalBrowserUrl".toLowerCase())) {
			// The cut at 29 drops "pridalor:ExternalBrowserUrl:" (28 characters plus one colon).
			// It assumes that prefix opens the string, even though the match above is a
			// case-insensitive contains.
			final String finalUrl = actionUrl.substring(29);
			Lib.ShowProgress(this);
			GetCalendarFileIfExists getCalendarFile = new GetCalendarFileIfExists(this, finalUrl, new GetCalendarFileIfExistsListener() {
				@Override
				public void onFileDownloaded(boolean downloaded, File file) {
					// A downloaded file is saved to the share folder. If the download did not
					// happen, the URL opens in a browser and the web page is closed.
					try {
						if (downloaded) {
							if (file != null) {
								saveInShareFolder(file);
							} else {
								onFailure();
							}
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(finalUrl));
							startActivity(intent);
							
							Lib.RemoveProgress();
							
							safeRemoveWebPage();
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure();
					}
				}
			});
			getCalendarFile.execute();
			return true;
		} else if (actionUrl.toLowerCase().contains("pridalor:Share:Facebook:".toLowerCase())) {
			// The cut at 25 drops "pridalor:Share:Facebook:", so everything after the third colon
			// is passed on as the photo data.
			String photoBase64 = actionUrl.substring(25);
			
			ShareUtil.shareToFacebook(this, photoBase64, null);
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.toLowerCase().contains("pridalor:share:video")) {
			return true;
		} else if (actionUrl.toLowerCase().endsWith(".pdf")) {
			if (actionUrl.contains("http")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Lib.ShowAlertDialog(this, "", LocStringUtil.getString(this, R.string.NO_BROWSER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG), null);
				}
			} else {
				final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(Uri.parse(actionUrl), "application/pdf");
				
				if (Lib.isIntentAvailable(this, pdfIntent, "com.google.android.apps.docs")) {
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(pdfIntent);
					} catch (Exception ex) {
						Lib.ShowSimpleAlertDialog(this, "", LocStringUtil.getString(this, R.string.INSTALL_PDF_READER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG));
					}
				} else {
					Lib.ShowSimpleAlertDialog(this, "", LocStringUtil.getString(this, R.string.INSTALL_PDF_READER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG));
				}
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("pridalor:shareViaEmail:")) {
			return true;
		} else if (actionUrl.startsWith("pridalor:shareViaText:")) {
			try {
				// The prefix has no regex metacharacters, so replaceFirst strips it literally. The
				// rest is URL-decoded once as UTF-8.
				String message = URLDecoder.decode(actionUrl.replaceFirst("pridalor:shareViaText:", ""), "UTF-8");
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("pridalor:dialogAlert:")) {
			try {
				String message = URLDecoder.decode(actionUrl.replaceFirst("pridalor:dialogAlert:", ""), "UTF-8");
				Lib.ShowSimpleAlertDialog(this, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		} else if (actionUrl.startsWith("pridalor:youtubeplayer:")) {
			String youTubeUrl = actionUrl.replaceFirst("pridalor:youtubeplayer:", "");
			Intent intent = new Intent(this, VideoViewActivity.class);
			intent.putExtra("YOUTUBE_VIDEO_ID", youTubeUrl);
			intent.putExtra("YOUTUBE_CONTINUOUS_LOOP", false);
			intent.putExtra("YOUTUBE_ERROR_METHOD", Types.YouTubePlayerType.YOUTUBE_PLAYER_API.getString());
			startActivityForResult(intent, 1);
			return true;
		} else if (actionUrl.startsWith("pridalor:MediaGrid:")) {
			try {
				FragmentUtil.add(this, MediaGridFragment.newInstance(actionUrl.replaceFirst("pridalor:MediaGrid:", ""), false, null, Globals.getTitleForUrlIcon(this, "media"), LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG), null), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:sharemedia")) {
			try {
				String params = URLDecoder.decode(actionUrl, "UTF-8");
				
				// Values are read by position, not by key, so the fragment order is fixed.
				// parameters[0] is the prefix part. The whole URL is decoded before splitting, so
				// an encoded "&" or "=" inside a value also splits. Fewer than 12 fragments, or a
				// key with an empty value (it splits to one element), throws and skips the share.
				String[] parameters = params.split("&");
				String[] keyValueMode = parameters[1].split("=");
				String[] keyValueCountry = parameters[2].split("=");
				String[] keyValueLanguage = parameters[3].split("=");
				String[] keyValueType = parameters[4].split("=");
				String[] keyValueId = parameters[5].split("=");
				String[] keyValueFirstName = parameters[6].split("=");
				String[] keyValueLastName = parameters[7].split("=");
				String[] keyValueEmail = parameters[8].split("=");
				String[] keyValueTelephone = parameters[9].split("=");
				String[] keyValueState = parameters[10].split("=");
				String[] keyValuePhoto = parameters[11].split("=");
				
				// the first parameter is read but not used
				String modeStr = keyValueMode[1];
				String countryStr = keyValueCountry[1];
				String languageStr = keyValueLanguage[1];
				String typeStr = keyValueType[1];
				String idStr = keyValueId[1];
				String firstNameStr = keyValueFirstName[1];
				String lastNameStr = keyValueLastName[1];
				String emailStr = keyValueEmail[1];
				String telephoneStr = keyValueTelephone[1];
				String stateStr = keyValueState[1];
				String photoIvStr = keyValuePhoto[1];
				
				MemberItem member = new MemberItem();
				
				member.setFirstName(firstNameStr);
				member.setMemberId(idStr);
				member.setLastName(lastNameStr);
				
				if (emailStr != null && !emailStr.isEmpty()) {
					ArrayList<EmailsAndPhones> emails = new ArrayList<>();
					emails.add(new EmailsAndPhones(emailStr));
					member.setEmails(emails);
				}
				
				if (telephoneStr != null && !telephoneStr.isEmpty()) {
					ArrayList<EmailsAndPhones> phones = new ArrayList<>();
					phones.add(new EmailsAndPhones(telephoneStr));
					member.setTelephones(phones);
				}
				
				// A non-numeric state throws here, and the member is not shared.
				member.setState(Integer.valueOf(stateStr));
				member.setPhotoIVStr(photoIvStr);
				member.setCountry(countryStr);
				member.setLanguage(languageStr);
				
				onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG), typeStr, member, false, false, null, false, 0, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:trainingprogram:")) {
			try {
				String params = URLDecoder.decode(actionUrl, "UTF-8");
				
				// With "pridalor:trainingprogram:12:x:Basics", mode is "trainingprogram", value
				// is "12" and category is "Basics". Index 3 is skipped. Fewer than five parts
				// throws and no action runs.
				String[] parameters = params.split(":");
				String actionMode = parameters[1];
				String actionValue = parameters[2];
				String actionCategory = parameters[4];
				
				goToAction(actionMode, actionValue, null, null, actionCategory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
