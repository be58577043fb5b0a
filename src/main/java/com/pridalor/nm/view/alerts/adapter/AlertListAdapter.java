/*
 * Feeds alert rows into a footer-loading RecyclerView adapter, keeping its own copy of the alert
 * list and an edit-mode flag that together decide how each row is drawn and what taps do. setList
 * replaces the rows and reports the count to the base adapter through setItems. bindYourViewHolder
 * then draws either a normal alert row or a "more alerts" row. Outside edit mode, taps and long
 * presses go to AlertListAdapterListener with a Gesture; inside edit mode, taps flip the row's
 * checked flag. enableEditMode and checkAll change the checked flags on the shared AlertItem
 * objects and redraw every row.
 */
package com.pridalor.nm.view.alerts.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.inifinitescroll.FooterLoaderAdapter;

import java.util.ArrayList;

/**
 * Rows are supplied through the base class hooks getYourItemId, getYourItemViewHolder and
 * bindYourViewHolder; mInflater and setItems come from FooterLoaderAdapter.
 */
public class AlertListAdapter extends FooterLoaderAdapter {
	private final FragmentActivity activity;
	/**
	 * Holds references to the caller's AlertItem objects, so checked flags set here are visible on
	 * those same objects outside the adapter.
	 */
	private final ArrayList<AlertItem> list = new ArrayList<>();
	private final AlertListAdapterListener listener;
	/**
	 * False until enableEditMode is called; it is read at bind time and again inside each click
	 * handler when the handler fires.
	 */
	private boolean isEditMode;

	public AlertListAdapter(final FragmentActivity activity, final AlertListAdapterListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Only redraws the rows: binding reads Branding.clientColor every time, so the rows pick up a
	 * changed client color.
	 */
	public void changeColorBranding() {
		notifyDataSetChanged();
	}

	@Override
	public long getYourItemId(final int position) {
		// Uses the alert id as the item id for a position.
		return list.get(position).getAlertId();
	}

	@Override
	public RecyclerView.ViewHolder getYourItemViewHolder(final ViewGroup parent) {
		return new ViewHolderAlert(mInflater.inflate(R.layout.row_item_alert, parent, false));
	}

	@Override
	public void bindYourViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Other holder types, such as a footer from the base adapter, are left untouched.
		if (holder instanceof ViewHolderAlert) {
			try {
				final ViewHolderAlert item = (ViewHolderAlert) holder;
				final AlertItem alertItem = list.get(position);

				// Both tints are reset on every bind because holders are recycled, and edit mode
				// may have tinted them for another alert.
				ImageViewCompat.setImageTintList(item.iconStatusIV, ColorStateList.valueOf(Branding.clientColor));
				ImageViewCompat.setImageTintList(item.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray14)));

				// A "more alerts" row shows only the more label and keeps no click handlers; every
				// other row is drawn from the alert's status, title and date and from the
				// edit-mode flag.
				if (!alertItem.moreAlertsItem) {
					item.moreTV.setVisibility(View.GONE);
					if (alertItem.getStatus() == Types.AlertStatusType.UNREAD) {
						item.iconStatusIV.setVisibility(View.VISIBLE);
					} else {
						item.iconStatusIV.setVisibility(View.INVISIBLE);
					}
					item.titleTV.setText(alertItem.title);

					// Pinned alerts hide the date with INVISIBLE, so the row keeps the date's
					// space.
					if (alertItem.isPinToTopInApp()) {
						item.dateTV.setText("");
						item.dateTV.setVisibility(View.INVISIBLE);
					} else {
						item.dateTV.setText(Lib.dateToPrettyTime(activity, alertItem.getCreateDate()));
						item.dateTV.setVisibility(View.VISIBLE);
					}
					

					//
					// Edit mode row layout
					//
					RelativeLayout.LayoutParams lprams = ((RelativeLayout.LayoutParams) item.alertListRowNonEditModeRL.getLayoutParams());
					// Edit mode shows the checkbox icon, hides the arrow and shifts the row 36 dp
					// to the right. A checked alert gets the checkmark in the client color, and an
					// unchecked one gets an empty gray box.
					if (isEditMode) {
						item.alertListRowEditModeIV.setVisibility(View.VISIBLE);
						item.ivArrow.setVisibility(View.GONE);
						if (alertItem.isChecked()) {
							item.alertListRowEditModeIV.setImageResource(R.drawable.ic_active_checkmark);
							ViewCompat.setBackgroundTintList(item.alertListRowEditModeIV, ColorStateList.valueOf(Branding.clientColor));
							ImageViewCompat.setImageTintList(item.alertListRowEditModeIV, ColorStateList.valueOf(Branding.clientColor));
						} else {
							item.alertListRowEditModeIV.setImageResource(0);
							ViewCompat.setBackgroundTintList(item.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
							ImageViewCompat.setImageTintList(item.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
						}

						lprams.leftMargin = Lib.convertDpToPixel(activity, 36);
					} else {
						lprams.leftMargin = 0;
						item.alertListRowEditModeIV.setVisibility(View.INVISIBLE);
						item.ivArrow.setVisibility(View.VISIBLE);
					}
					item.alertListRowNonEditModeRL.setLayoutParams(lprams);

					//
					// For Banner
					//
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.bannerIV.getLayoutParams();
					// The banner gets the same 36 dp shift so it stays aligned with the shifted
					// row.
					if (isEditMode) {
						lp.leftMargin = Lib.convertDpToPixel(activity, 36);
					} else {
						lp.leftMargin = 0;
					}
					item.bannerIV.setLayoutParams(lp);

					// The handler reads isEditMode when tapped, not when bound, though rows are
					// also rebound whenever edit mode changes.
					item.itemView.setOnClickListener(v -> {
						if (isEditMode) {
							setCheck(alertItem, position);
						} else {
							if (listener != null) {
								listener.onAlertSelected(list.get(position), position, Gesture.SINGLE_CLICK);
							}
						}
					});

					item.itemView.setOnLongClickListener(v -> {
						if (!isEditMode) {
							if (listener != null) {
								listener.onAlertSelected(list.get(position), position, Gesture.LONG_CLICK);
							}
						}
						// The long press is consumed in both modes, so in edit mode it is simply
						// swallowed.
						return true;
					});
				} else {
					// Clears handlers that a recycled holder may still carry from a normal alert
					// row.
					item.itemView.setOnClickListener(null);
					item.itemView.setOnLongClickListener(null);
					item.moreTV.setVisibility(View.VISIBLE);
				}

				// Display more text
				item.moreTV.setText(LocStringUtil.getString(activity, R.string.ALERT_DISPLAY_MORE_ALERTS_LBL_TAG));
			} catch (Exception e) {
				// Any failure while binding is only printed, so the row may be left partly
				// updated.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flips the checked flag and redraws just that row; for example, an unchecked alert at
	 * position 3 becomes checked and only row 3 rebinds.
	 */
	private void setCheck(final AlertItem alertItem, final int position) {
		alertItem.setChecked(!alertItem.isChecked());
		list.set(position, alertItem);
		notifyItemChanged(position);
	}

	/**
	 * Turning edit mode off clears every checked flag, so re-entering edit mode starts with
	 * nothing selected.
	 */
	public void enableEditMode(final boolean enableEditMode) {
		isEditMode = enableEditMode;
		if (!isEditMode) {
			for (final AlertItem currentAlert : list) {
				currentAlert.setChecked(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Outside edit mode no flags change, but the rows are still redrawn.
	 */
	public void checkAll() {
		if (isEditMode) {
			for (final AlertItem currentAlert : list) {
				currentAlert.setChecked(true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies the given items into the adapter's own list, then tells the base class the new count
	 * before redrawing.
	 */
	public void setList(final ArrayList<AlertItem> list) {
		this.list.clear();
		this.list.addAll(list);
		setItems(this.list.size());
		notifyDataSetChanged();
	}

	static class ViewHolderAlert extends RecyclerView.ViewHolder {

		ImageView ivArrow;
		View mainView;
		ImageView iconStatusIV;
		TextView titleTV;
		TextView descTV;
		TextView dateTV;
		TextView expireTV;
		TextView moreTV;
		ImageView alertListRowEditModeIV;
		RelativeLayout alertListRowNonEditModeRL;
		ImageView bannerIV;

		/**
		 * Looks up each row view once, when the holder is created.
		 */
		ViewHolderAlert(final View itemView) {
			super(itemView);
			ivArrow = itemView.findViewById(R.id.ic_small_arrow_iv);
			iconStatusIV = itemView.findViewById(R.id.alertListIconStatusIV);
			titleTV = itemView.findViewById(R.id.alertListTitleTV);
			descTV = itemView.findViewById(R.id.alertListDescTV);
			dateTV = itemView.findViewById(R.id.alertListDateTV);
			expireTV = itemView.findViewById(R.id.alertListExpireTV);
			moreTV = itemView.findViewById(R.id.alertListMoreTV);
			alertListRowEditModeIV = itemView.findViewById(R.id.alertListRowEditModeIV);
			alertListRowNonEditModeRL = itemView.findViewById(R.id.alertListRowNonEditModeRL);
			bannerIV = itemView.findViewById(R.id.alertListBannerIV);

			mainView = itemView;
		}
	}

	/**
	 * Tells the listener whether a row was tapped or long-pressed.
	 */
	public enum Gesture {
		SINGLE_CLICK, LONG_CLICK
	}

	/**
	 * Receives row selections made outside edit mode, with the alert and its adapter position.
	 */
	public interface AlertListAdapterListener {
		void onAlertSelected(AlertItem item, int position, Gesture gesture);
	}
}
