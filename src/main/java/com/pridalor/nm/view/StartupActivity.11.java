package com.pridalor.nm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.FileLocationHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.message.GroupChatDeleteMessage;
import com.pridalor.nm.model.message.SelfieVideoDeleteMessage;
import com.pridalor.nm.model.message.SelfieVideoEditMessage;
import com.pridalor.nm.model.message.SelfieVideoNewMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.session.ActivationFragment;
import com.pridalor.nm.view.trainingprogram.TrainingProgramFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import com.sendbird.uikit.SendBirdUIKit;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

public class StartupActivity extends AppCompatActivity {

	private ImageView logo;
	private TextView mAlertBadge;
	private String selectedOptionMenu;
	private Button btnApply;
	private View bottomMenuContent;
	/**
	 * A null title shows the logo; an empty title hides both logo and title; any other title is
	 * shown trimmed.
	 */
	public void changeTitleToolbar(String title) {
		TextView tvTitle = findViewById(R.id.tv_toolbar_title);
		if (title != null) {
			if (!title.isEmpty()) {
				tvTitle.setText(title.trim());
				logo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
			}
		} else {
			logo.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		}
	}

	private void startApp(String packageName) {
		if(packageName != null && !(packageName.isEmpty())){
			String[] param = packageName.split("!");
			packageName ="";
			// The package name follows the element containing "android"
			for(int i = 0 ; i < param.length; i++){
				if(param[i].contains("android")){
					// The package name is taken from the element right after the first one
					// containing "android", so "x!android!com.example.app" opens
					// "com.example.app".
					packageName = param[i+1];
					break;
				}
			}
			showAppWithPackage(packageName);
		}
	}
	public void openTrainingProgram(String id, String program, boolean mInflateToRoot) {
		Fragment newFragment;
		// Only the digits of the id go to the fragment, so "tp-42" becomes "42", while the full id
		// stays the fragment tag.
		newFragment = TrainingProgramFragment.newInstance(id.replaceAll("[^0-9]", ""), null, program);
		if (mInflateToRoot) {
			FragmentUtil.remove(this);
		}
		FragmentUtil.add(this, newFragment, id, true);
	}

	private void showAppWithPackage(String packageName) {
		String param = null;
		String nameParam = null;
		String type = null;

		// Check if package has a param
		if (packageName.contains("/")) {
			// A package with a parameter has the form "package/name/type/value", for example
			// "com.example.app/isGuest/bool/true".
			String[] splited = packageName.split("/");
			packageName = splited[0];
			param = splited[1];
			type = splited[2];
			nameParam = splited[3];
		}

		// If no launch intent exists for the package, the store details page for it is opened
		// instead.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent == null) {
			launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse("market://details?id=" + packageName));
		}

		if (param != null) {
			// Only the "bool" type adds an extra, and it is true only when the value is exactly
			// "true".
			if (type.equals("bool")) {
				launchIntent.putExtra(param, nameParam.equals("true"));
			}
		}

		// Needed because the intent starts another app's activity, outside this task.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A failure to start is only logged, so a missing handler does not crash the activity.
		try {
			startActivity(launchIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLogout() {
		Lib.ShowAlertDialog(StartupActivity.this, LocStringUtil.getString(StartupActivity.this, R.string.LOGOUT2_TAG), LocStringUtil.getString(StartupActivity.this, R.string.LOGOUT_PROMPT_TAG), LocStringUtil.getString(StartupActivity.this, R.string.YES_LBL_TAG), LocStringUtil.getString(StartupActivity.this, R.string.NO_LBL_TAG), new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				((Dialog) v.getTag()).dismiss();
				logoutAction();
			}
		}, null);
	}

	private void logoutAction() {
		// The cards, login id and startup action are read before clearAll so they survive logout
		// and are saved back afterwards.
		ArrayList<Branding.MenuOption> cardsConfiguration = new ArrayList<>();
		cardsConfiguration = Globals.getConfigCardsHome(StartupActivity.this);
		String email = Globals.loginId;
		String action = Globals.startUpAction;
		Globals.setServerApiHostRelease116(StartupActivity.this, null);
		Globals.clearAll(StartupActivity.this);
		NmApplication.getPicassoCache().clear();
		// Branding and Globals are set up again after clearing, before the kept values are saved.
		Branding.init(StartupActivity.this);
		Globals.init(StartupActivity.this);
		CacheHelper.getInstance(StartupActivity.this).deleteAll();
		Globals.saveConfigCardsHome(StartupActivity.this, cardsConfiguration, email);
		if(action != null){
			if(!action.isEmpty()){
				// The startup action is stored as two parts joined by "_", and is saved back with
				// the parts in reverse order.
				String[] option = action.split("_");
				Globals.saveConfigStartUp(StartupActivity.this, option[1], option[0]);
			}
		}
		setCardsConfigMenu();
		// A disconnect failure is only logged, so the rest of logout still runs.
		try {
			SendBirdUIKit.disconnect(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Fragment activationFragment = FragmentUtil.getTop(StartupActivity.this);
		// The activation screen replaces the stack only when it is not already on top, which
		// avoids a second copy.
		if (!(activationFragment instanceof ActivationFragment)) {
			FragmentUtil.replace(StartupActivity.this, new ActivationFragment(), true);
		}
	}

	public void goHome() {
		InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (lInputMethodManager != null) {
			try {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					lInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Lib.returnToMainView(StartupActivity.this);
	}

	public void helpBtnCB(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			// The tag may be an Integer or a numeric String; tag 7 opens page "VIEWHELP7" if help
			// exists for it.
			Integer nTag;
			if (tag instanceof Integer) {
				nTag = (Integer) tag;
			} else {
				nTag = Integer.parseInt((String) tag);
			}
			if ( Globals.helpExistsForView( v.getContext(), nTag ) ) {
				Bundle b = new Bundle();
				b.putString("webViewPageName", "VIEWHELP" + nTag.toString());
				Fragment f = new WebPageFragment();
				f.setArguments(b);
				FragmentUtil.add(StartupActivity.this, f, true);
			}
		}
	}

	private void changeAlertBadgeColor() {
		if (mAlertBadge != null) {
			GradientDrawable lGDBadge = new GradientDrawable();
			lGDBadge.setColor(ContextCompat.getColor(StartupActivity.this, R.color.red_common));
			lGDBadge.setShape(GradientDrawable.OVAL);
			// Red oval badge with a white border 1 dp wide.
			lGDBadge.setStroke(Lib.converDpToPixel(StartupActivity.this, 1), Color.WHITE);
			mAlertBadge.setBackgroundDrawable(lGDBadge);
			mAlertBadge.setTextColor( CustomColor.make(Color.WHITE).getWhiteColor() );
		}
	}

	/**
	 * All animators share one duration and interpolator; the listener is optional.
	 */
	private void animateTogether(int pDuration, Animator.AnimatorListener pListener, ObjectAnimator... pObjectAnimators) {
		try {
			AnimatorSet lAnimatorSet = new AnimatorSet();
			lAnimatorSet.playTogether(pObjectAnimators);
			lAnimatorSet.setDuration(pDuration);
			lAnimatorSet.setInterpolator(new LinearOutSlowInInterpolator());
			if (pListener != null) {
				lAnimatorSet.addListener(pListener);
			}
			lAnimatorSet.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void changeDarkModeImagesAlpha(Context context) {
		if (context instanceof AppCompatActivity) {
			AppCompatActivity activity = (AppCompatActivity) context;
			// The root view is used so that images in the whole window are covered, not only the
			// content area.
			ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
			if (Globals.isDarkModeEnabled) {
				// 127 draws images at about half opacity in dark mode; 255 is fully opaque.
				setAlphaToImages(viewGroup, 127);
			} else {
				setAlphaToImages(viewGroup, 255);
			}
		}
	}

	public static void setAlphaToImages(ViewGroup vg) {
		if (Globals.isDarkModeEnabled) {
			setAlphaToImages(vg, 127);
		} else {
			setAlphaToImages(vg, 255);
		}
	}

	/**
	 * Only leaf views are changed; view groups are walked into but not changed themselves.
	 */
	private static void setAlphaToImages(ViewGroup vg, int alpha) {
		try {
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				if (v instanceof ViewGroup) {
					setAlphaToImages((ViewGroup) v, alpha);
				} else {
					setAlphaToImage(v, alpha);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAlphaToImage(View v) {
		if (v instanceof ImageView) {
			if (Globals.isDarkModeEnabled) {
				setAlphaToImage(v, 127);
			} else {
				setAlphaToImage(v, 255);
			}
		}
	}

	public static void setAlphaToImage(View v, int alpha) {
		if (v instanceof ImageView) {
			// The Branding flag decides whether alpha is touched at all, so with it off the image
			// is never reset to 255.
			if (Branding.isDarkModeEnabled) {
				ImageView iv = (ImageView) v;
				iv.setImageAlpha(alpha);
			}
		}
	}

	public static void setColorToImages(ViewGroup vg) {
		try {
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				if (v instanceof ViewGroup) {
					setColorToImages((ViewGroup) v);
				} else {
					setColorToImage(v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setColorToImage(View v) {
		if (v instanceof ImageView) {
			if (Branding.isDarkModeEnabled) {
				ImageView iv = (ImageView) v;
				int color = Color.WHITE;
				// White is darkened by the branding dark mode percentage to get the tint.
				int lighterColor = Lib.darkerColor(color, 0.0f + Branding.darkModePercentage);
				if (Globals.isDarkModeEnabled) {
					iv.setColorFilter(lighterColor);
				} else {
					// Turning the user's dark mode off removes the tint.
					iv.setColorFilter(null);
				}
			}
		}
	}

	private enum LeftMenuSection {
		TOP, BOTTOM
	}

	public void onSelfieAdded(String clientVideoKey) {

		RequestObject requestObject = new RequestObject(SelfieVideoNewMessage.create(clientVideoKey, false), 100);
		ServiceApiHelper.getInstance(this).enqueue(requestObject, false, null);
	}

	public void onSelfieEdited(String clientVideoKey) {

		RequestObject selfieEdit = new RequestObject(SelfieVideoEditMessage.create(clientVideoKey), 102);
		ServiceApiHelper.getInstance(this).enqueue(selfieEdit, false, null);
	}

	public void onSelfieDeleted(String clientVideoKey) {

		RequestObject selfieDelete = new RequestObject(SelfieVideoDeleteMessage.create(clientVideoKey), 101);
		ServiceApiHelper.getInstance(this).enqueue(selfieDelete, true, null);
	}


	public interface LoginListener {
		public void onSuccess();
	}

	public interface OnAnimationListener {
		public void onAnimationEnded();
	}

	public interface WebPageListener {
		public void onGetWebPage(JSONObject webPage);
	}

	public interface OnShareListener {
		public void onSuccessShare(JSONObject response, InvitationItem invitation);
	}

	private ServiceApiHelper serviceApiHelperDeleteChat;
	public void deleteChat(String channelUrl) {
		RequestObject deleteChat = new RequestObject(GroupChatDeleteMessage.create(channelUrl), 122);
		serviceApiHelperDeleteChat = ServiceApiHelper.getInstance(this);

		serviceApiHelperDeleteChat.enqueue(deleteChat, true, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(JSONObject msg) {
				deleteGroupChatResponse(msg);
			}

			// Message and HTTP failures are both handled by onFailure.
			@Override
			public void onMsgFailure(String failMsg) {
				StartupActivity.this.onFailure();
			}

			@Override
			public void onHttpFailure() {
				StartupActivity.this.onFailure();
			}
		});

	}

	private void saveInShareFolder(File myFileCalendar) {
		// The file URI is set before the folder picker is opened.
		fileCalendarUri = Uri.fromFile(myFileCalendar);

		observer.openDocumentTree();
	}

	private void openIntentCalendar(Uri pSharedUri) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(pSharedUri);
		myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(myIntent, LocStringUtil.getString(this, R.string.SELECT_CALENDAR_APP_TAG));
		// The progress indicator is removed before the chooser opens so it does not stay on
		// screen.
		Lib.RemoveProgress();
		try {
			startActivity(chooser);
		} catch (Exception ex) {
			onFailure();
		}
	}

	private void showSettings() {
	}

	private void updateBrandingMenus() {
		StartupActivity.setColorToImages((ViewGroup) bottomMenuContent);
		CustomClientImageView ivHamburgerMenu = findViewById(R.id.iv_hamburger);
		ivHamburgerMenu.setColorFilter(Branding.clientColor);
		ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
		// The logo URL is the branding base URL followed by the logo file name.
		String urlLogo = Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu;
		LogU.e("Picasso","Top Menu Logo Image: " + urlLogo);

		Lib.loadImage(logo, urlLogo);

		//Update other options
		updateSelectedBottonOptionMenu(selectedOptionMenu);

		Lib.initColors(StartupActivity.this);
	}

	private void deleteGroupChatResponse(JSONObject msg) {

	}
	private FileLocationHelper observer;
	private Uri fileCalendarUri;
}
