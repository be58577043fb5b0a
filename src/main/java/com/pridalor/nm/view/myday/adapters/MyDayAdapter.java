/*
 * Shows a list of tasks as swipeable cards, each with action buttons for complete, delete and
 * restore, a selection circle for edit mode, and an arrow that expands the card to show its HTML
 * body. setList stores the tasks, the shared GeneralCards styling and the status filter, then
 * refreshes the list, and bindYourViewHolder redraws one row from that state on each bind. Taps
 * and swipes either change a task's flags and redraw it, or pass the task id to
 * MyDayListAdapterListener. The button widths measured on the first rows are kept in fields, so
 * later rows reuse one common width.
 */
package com.pridalor.nm.view.myday.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.apachat.swipereveallayout.core.SwipeLayout;
import com.apachat.swipereveallayout.core.ViewBinder;
import com.apachat.swipereveallayout.core.interfaces.Swipe;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.Tasks;
import com.pridalor.nm.view.commons.custom.CustomClientWebView;
import com.pridalor.nm.view.commons.custom.inifinitescroll.FooterLoaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase de Adapter de 'MyDay'.
 */
public class MyDayAdapter extends FooterLoaderAdapter {
	/**
	 * Owned list: setList clears it and copies the caller's items in. The Tasks objects themselves
	 * are shared, so setExpanded and setChecked also change the caller's objects.
	 */
	private final ArrayList<Tasks> list = new ArrayList<>();
	private final FragmentActivity activity;
	private final MyDayListAdapterListener listener;
	private final Fragment fragment;
	private final boolean hideAnimation = true;

	/**
	 * Tracks each row's SwipeLayout under the key origen plus the task id. Both constructors set
	 * it to open only one row at a time.
	 */
	private final ViewBinder binder = new ViewBinder();
	/**
	 * When true, setList expands the first task and expand() redraws only the row that changed.
	 */
	private boolean firstOpen = false;
	/**
	 * Delete button of row 0 when that task has no complete button. whichIsWider gives it the
	 * common width too.
	 */
	private View deleteView0;
	/**
	 * Measured pixel widths of the action buttons, where 0 means not measured yet. For example,
	 * complete 120, delete 90 and restore 100 give wider = 120, which is then applied to all three
	 * buttons.
	 */
	private int completeWidth = 0;
	private int deleteWidth = 0;
	private int restoreWidth = 0;
	private int wider = 0;
	/**
	 * Filter value passed to setList. The switch in the bind handles 0, 2 (completed) and 5
	 * (deleted).
	 */
	private int statusFilter = 0;

	/**
	 * Set only by setList and read on every bind. If a bind runs while it is null, the exception
	 * is caught and printed and the row stays partly bound.
	 */
	private GeneralCards generalCards;

	/**
	 * Prefix for the binder keys, so the same task id can have separate swipe state in each list.
	 */
	private final String origen;
	// Constantes
	private final String whiteString = "#FFFFFF";
	private boolean isEditMode;

	/**
	 * Each button callback gets the id of the task whose row was tapped.
	 */
	public interface MyDayListAdapterListener {
		void onClickTrashButton(String idTask);
		void onClickCheckButton(String idTask);
		void onClickRestoreButton(String idTask);
		/**
		 * Called at the end of every row bind.
		 */
		void resize();
	}

	public enum Gesture {
		SINGLE_CLICK, LONG_CLICK
	}

	/**
	 * Constructor para 'activity'.
	 */
	public MyDayAdapter(FragmentActivity activity, MyDayListAdapterListener listener, Fragment fragment, String origen) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.fragment = fragment;
		this.origen = origen;
		binder.setOpenOnlyOne(true);
	}

	/**
	 * Constructor, para 'activity' y 'firstOpen'.
	 * @param firstOpen boolean, expandir la primera tarjeta
	 */
	public MyDayAdapter(FragmentActivity activity, MyDayListAdapterListener listener, Fragment fragment, String origen, boolean firstOpen) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.fragment = fragment;
		this.origen = origen;
		binder.setOpenOnlyOne(true);
		this.firstOpen = firstOpen;
	}

	/**
	 * A full rebind reads Branding.clientColor again, which is used to tint the checked circles.
	 */
	public void changeColorBranding() {
		notifyDataSetChanged();
	}

	/**
	 * Método override. Organiza todo el contenido del ViewHolder.
	 * @param holder RecyclerView.ViewHolder
	 * @param i int
	 */
	@Override
	public void bindYourViewHolder(RecyclerView.ViewHolder holder, int i) {
		// Any exception while binding is printed and swallowed, and the row keeps whatever was set
		// before the failure.
		try {
			// The instanceof test skips any holder that is not a task card, so list.get(i) only
			// runs for task rows.
			if (holder instanceof ViewHolderAlert) {
				ViewHolderAlert alertHolder = (ViewHolderAlert) holder;
				final Tasks taskItem = list.get(i);
				binder.bind(alertHolder.swipeLayout, origen + taskItem.getId());
				alertHolder.titleTV.setText(taskItem.getHeader());
				alertHolder.descTV.setText(taskItem.getSubHeader());
				// The date is cleared and hidden as well as shown, because recycled holders keep
				// text and visibility from the task they showed before.
				if (!taskItem.isShowDate()) {
					alertHolder.tvDate.setText("");
					alertHolder.tvDate.setVisibility(View.GONE);
				} else {
					alertHolder.tvDate.setText(Lib.dateToPrettyTime(activity, taskItem.getCreateDate()));
					alertHolder.tvDate.setVisibility(View.VISIBLE);
				}
				// In edit mode the icon becomes a 20dp selection circle: checked tasks get a round
				// fill tinted with the client color, unchecked ones get no image. Outside edit
				// mode the tint and background are removed and the 25dp task icon is loaded, so no
				// selection styling carries over from a recycled holder.
				if (isEditMode) {
					Lib.setLayoutSize(alertHolder.alertListRowEditModeIV, Lib.converDpToPixel(activity, 20),
							Lib.converDpToPixel(activity, 20));
					alertHolder.alertListRowEditModeIV.setImageDrawable(null);
					alertHolder.alertListRowEditModeIV.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_non_selected));
					if (taskItem.getChecked()) {
						alertHolder.alertListRowEditModeIV.setImageResource(R.drawable.background_round_tab);
						ImageViewCompat.setImageTintList(alertHolder.alertListRowEditModeIV,
								ColorStateList.valueOf(Branding.clientColor));
					} else {
						alertHolder.alertListRowEditModeIV.setImageResource(0);
						ImageViewCompat.setImageTintList(alertHolder.alertListRowEditModeIV,
								ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
					}
				} else {
					ImageViewCompat.setImageTintList(alertHolder.alertListRowEditModeIV, null);
					alertHolder.alertListRowEditModeIV.setBackground(null);
					Lib.setLayoutSize(alertHolder.alertListRowEditModeIV, Lib.converDpToPixel(activity, 25),
							Lib.converDpToPixel(activity, 25));
					Lib.loadImage(alertHolder.alertListRowEditModeIV, taskItem.getLeftIcon());
				}

				// The buttons row stays invisible until the user slides the card.
				alertHolder.parentButtonsRow.setVisibility(View.INVISIBLE);
				// A slide on an expanded card closes the swipe at once, so expanded cards cannot
				// be swiped. Otherwise the buttons are shown and banSwipe is set, which stops the
				// arrow from expanding the card. Closing the swipe clears banSwipe and hides the
				// buttons again.
				alertHolder.swipeLayout.setSwipeListener(new Swipe() {
					@Override
					public void onClosed(SwipeLayout view) {
						taskItem.setBanSwipe(false);
						alertHolder.parentButtonsRow.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onSlide(SwipeLayout view, float arg1) {
						if (taskItem.getBanExpanded()) {
							binder.closeLayout(origen + taskItem.getId());
						} else {
							alertHolder.parentButtonsRow.setVisibility(View.VISIBLE);
							taskItem.setBanSwipe(true);
						}
					}

					@Override
					public void onOpened(SwipeLayout arg0) {}
				});

				//Text y color para cada botón
				alertHolder.tvComplete.setText(generalCards.getIconComplete().getLabel().getKey());
				alertHolder.tvDelete.setText(generalCards.getIconDelete().getLabel().getKey());
				alertHolder.tvRestore.setText(generalCards.getIconRestore().getLabel().getKey());
				alertHolder.llComplete.setBackgroundColor(Color.parseColor(generalCards.getIconComplete().getColor()));
				alertHolder.llDelete.setBackgroundColor(Color.parseColor(generalCards.getIconDelete().getColor()));
				alertHolder.llRestore.setBackgroundColor(Color.parseColor(generalCards.getIconRestore().getColor()));
				alertHolder.tvComplete.setTextColor(Color.parseColor(generalCards.getIconComplete().getTextColor()));
				alertHolder.tvDelete.setTextColor(Color.parseColor(generalCards.getIconDelete().getTextColor()));
				alertHolder.tvRestore.setTextColor(Color.parseColor(generalCards.getIconRestore().getTextColor()));
				//Iconos de cada botón
				Lib.loadImage(alertHolder.btnComplete, generalCards.getIconComplete().getIcon());
				Lib.loadImage(alertHolder.btnDelete, generalCards.getIconDelete().getIcon());
				Lib.loadImage(alertHolder.btnRestore, generalCards.getIconRestore().getIcon());
				// A failure in this block skips only the remaining icon and border styling, and
				// binding continues after it.
				try {
					//Set icons and color
					Lib.loadImage(alertHolder.ivArrow, generalCards.getIconExpand());
					Lib.loadImage(alertHolder.ivCheck, generalCards.getIconComplete().getIcon());
					Lib.loadImage(alertHolder.ivDelete, generalCards.getIconDelete().getIcon());
					Lib.loadImage(alertHolder.ivRestore, generalCards.getIconRestoreInRow());
					ImageViewCompat.setImageTintList(alertHolder.ivCheck, ColorStateList.valueOf(Color.parseColor(generalCards.getIconComplete().getColor())));
					ImageViewCompat.setImageTintList(alertHolder.ivDelete, ColorStateList.valueOf(Color.parseColor(generalCards.getIconDelete().getColor())));
					ImageViewCompat.setImageTintList(alertHolder.ivRestore, ColorStateList.valueOf(Color.parseColor(generalCards.getIconRestore().getColor())));
					//Set background c/border color
					alertHolder.viewCheck.setBackground(Lib.getDrawableBorder(activity, whiteString, generalCards.getIconComplete().getColor()));
					alertHolder.viewDelete.setBackground(Lib.getDrawableBorder(activity, whiteString,generalCards.getIconDelete().getColor()));
					alertHolder.viewRestore.setBackground(Lib.getDrawableBorder(activity, whiteString,generalCards.getIconRestore().getColor()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// All three buttons are made visible first, so the filter and per-task flags below
				// start from a known state on recycled holders.
				alertHolder.llComplete.setVisibility(View.VISIBLE);
				alertHolder.llDelete.setVisibility(View.VISIBLE);
				alertHolder.llRestore.setVisibility(View.VISIBLE);
				// Guarda el botón delete de la primera fila sin botón complete
				if (i == 0 && (taskItem.getHasCompletedButton() == null || taskItem.getHasCompletedButton() != 1)) {
					deleteView0 = alertHolder.llDelete;
				}
				// Mide los botones tras el layout para igualar sus anchos
				if (wider == 0 || restoreWidth == 0) {
					alertHolder.llComplete.post(() -> {
						completeWidth = alertHolder.llComplete.getWidth();
						whichIsWider(alertHolder.llDelete, alertHolder.llComplete, alertHolder.llRestore);
					});
					alertHolder.llDelete.post(() -> {
						deleteWidth = alertHolder.llDelete.getWidth();
						whichIsWider(alertHolder.llDelete, alertHolder.llComplete, alertHolder.llRestore);
					});
					alertHolder.llRestore.post(() -> {
						restoreWidth = alertHolder.llRestore.getWidth();
						whichIsWider(alertHolder.llDelete, alertHolder.llComplete, alertHolder.llRestore);
					});
				}
				else {
					Lib.setLayoutWidth(alertHolder.llComplete, wider);
					Lib.setLayoutWidth(alertHolder.llDelete, wider);
					Lib.setLayoutWidth(alertHolder.llRestore, wider);
				}

				//Filtra los botones segun FilterCardsSelected
				switch (statusFilter) {
					case 0:
						alertHolder.llComplete.setVisibility(View.VISIBLE);
						alertHolder.llDelete.setVisibility(View.VISIBLE);
						alertHolder.llRestore.setVisibility(View.GONE);
						alertHolder.viewCheck.setVisibility(View.VISIBLE);
						alertHolder.viewDelete.setVisibility(View.VISIBLE);
						alertHolder.viewRestore.setVisibility(View.GONE);
						break;
					case 2: //Completed
						alertHolder.llComplete.setVisibility(View.GONE);
						alertHolder.llDelete.setVisibility(View. GONE);
						alertHolder.llRestore.setVisibility(View.VISIBLE);
						alertHolder.viewCheck.setVisibility(View.GONE);
						alertHolder.viewDelete.setVisibility(View. GONE);
						alertHolder.viewRestore.setVisibility(View.VISIBLE);
						break;
					case 5: //Deleted
						alertHolder.llComplete.setVisibility(View.GONE);
						alertHolder.llDelete.setVisibility(View.VISIBLE);
						alertHolder.llRestore.setVisibility(View.VISIBLE);
						alertHolder.viewCheck.setVisibility(View.GONE);
						alertHolder.viewDelete.setVisibility(View. VISIBLE);
						alertHolder.viewRestore.setVisibility(View.VISIBLE);
						break;
				}
				//Filtra los botones segun hasCompletedButton, hasDeletedButton, hasRestoredButton de la tarea
				if (taskItem.getHasCompletedButton() != null && taskItem.getHasCompletedButton() == 1){
					alertHolder.llComplete.setVisibility(View.VISIBLE);
					alertHolder.viewCheck.setVisibility(View.VISIBLE);
				} else {
					alertHolder.llComplete.setVisibility(View.GONE);
					alertHolder.viewCheck.setVisibility(View.GONE);
				}
				if (taskItem.getHasDeletedButton() != null && taskItem.getHasDeletedButton() == 1){
					alertHolder.llDelete.setVisibility(View. VISIBLE);
					alertHolder.viewDelete.setVisibility(View. VISIBLE);
				} else {
					alertHolder.llDelete.setVisibility(View. GONE);
					alertHolder.viewDelete.setVisibility(View. GONE);
				}
				if (taskItem.getHasRestoredButton() != null && taskItem.getHasRestoredButton() == 1){
					alertHolder.llRestore.setVisibility(View.VISIBLE);
					alertHolder.viewRestore.setVisibility(View.VISIBLE);
				} else {
					alertHolder.llRestore.setVisibility(View.GONE);
					alertHolder.viewRestore.setVisibility(View.GONE);
				}

				/*
				 * Expands or collapses the row on arrow click
				 */
				alertHolder.ivArrowParent.setOnClickListener(v -> {
					if (taskItem.isExpanded()) {
						expand(false, i);
					} else {
						if (!taskItem.getBanSwipe()) {
							expand(true, i);
						}
					}
				});

				// Taps on the icon only toggle selection while edit mode is on.
				alertHolder.alertListRowEditModeIV.setOnClickListener(view -> {
					// Solo permite seleccionar en modo edición
					if (isEditMode) {
						setCheck(taskItem, i);
					}

				});

				alertHolder.llComplete.setOnClickListener(view -> listener.onClickCheckButton(taskItem.getId()));
				alertHolder.llRestore.setOnClickListener(view -> listener.onClickRestoreButton(taskItem.getId()));
				alertHolder.llDelete.setOnClickListener(view -> listener.onClickTrashButton(taskItem.getId()));
				//Al seleccionar cambia el color del icono y el fondo de la vista conteniendo
				alertHolder.viewCheck.setOnClickListener(view -> {
					ImageViewCompat.setImageTintList(alertHolder.ivCheck, ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
					alertHolder.viewCheck.setBackground(Lib.getDrawableBorder(activity, generalCards.getIconComplete().getColor(),whiteString));
					listener.onClickCheckButton(taskItem.getId());
				});
				alertHolder.viewRestore.setOnClickListener(view -> {
					ImageViewCompat.setImageTintList(alertHolder.ivRestore, ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
					alertHolder.viewRestore.setBackground(Lib.getDrawableBorder(activity, generalCards.getIconRestore().getColor(),whiteString));
					listener.onClickRestoreButton(taskItem.getId());
				});
				alertHolder.viewDelete.setOnClickListener(view -> {
					ImageViewCompat.setImageTintList(alertHolder.ivDelete, ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
					alertHolder.viewDelete.setBackground(Lib.getDrawableBorder(activity, generalCards.getIconDelete().getColor(), whiteString));
					listener.onClickTrashButton(taskItem.getId());
				});

				// Every bind starts from the collapsed look. banExpanded is set again below only
				// when the task is expanded, and the swipe listener reads it.
				taskItem.setBanExpanded(false);
				alertHolder.layoutHiddenContentMyday.setVisibility(View.GONE);
				alertHolder.titleTV.setMaxLines(1);
				alertHolder.descTV.setMaxLines(1);

				if (taskItem.isExpanded()) {
					// The web view is set up and loaded only when the task has non-empty HTML.
					// Otherwise the hidden section is shown without new content.
					if (taskItem.getHtml() != null && !taskItem.getHtml().isEmpty()) {
						alertHolder.conteinerhtmlTV.initView(activity, null, null, fragment);
						try {
							alertHolder.conteinerhtmlTV.loadDataWithBaseURL(null, taskItem.getHtml(), "text/html", "UTF-8", null);
							alertHolder.conteinerhtmlTV.setVerticalScrollBarEnabled(false);
							alertHolder.conteinerhtmlTV.setHorizontalScrollBarEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					alertHolder.titleTV.setMaxLines(Integer.MAX_VALUE);
					alertHolder.descTV.setMaxLines(Integer.MAX_VALUE);
					taskItem.setBanExpanded(true);
					Lib.loadImage(alertHolder.ivArrow, generalCards.getIconCollapse());
					alertHolder.layoutHiddenContentMyday.setVisibility(View.VISIBLE);
				}

				// A recycled holder may still be open from another task, so its swipe is closed
				// unless this task is currently swiped.
				if (!taskItem.getBanSwipe()) {
					binder.closeLayout(origen + taskItem.getId());
				}

				// After layout, the buttons row gets the same height as the visible card, so the
				// revealed buttons fill the card's height.
				alertHolder.parentVisibleRow.post(() -> {
					int itemHeight = alertHolder.parentVisibleRow.getHeight();
					Lib.setLayoutHeight(alertHolder.parentButtonsRow, itemHeight);
				});
				listener.resize();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public long getYourItemId(int i) {
		// The stable id comes from the task id parsed as a long. A non-numeric id makes
		// Long.parseLong throw NumberFormatException.
		return Long.parseLong(list.get(i).getId());
	}

	@Override
	public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup viewGroup) {
		// Every item row inflates row_item_myday, using the inflater from the base adapter.
		return new ViewHolderAlert(mInflater.inflate(R.layout.row_item_myday, viewGroup, false));
	}

	/**
	 * Compara el ancho de las vistas con botones.
	 * @param delete View de botón delete
	 * @param complete View de botón complete
	 * @param restore View de botón restore
	 */
	private void whichIsWider(View delete, View complete, View restore) {
			// && binds tighter than ||, so this runs once complete and delete are both measured,
			// or once wider is already set. Example: complete 120, delete 90 and restore not yet
			// measured give wider 120, and restore is left as it is. When restore later measures
			// 140, wider becomes 140 and all three buttons take that width. wider only ever grows.
			if (completeWidth != 0 && deleteWidth != 0 || wider != 0) {
				if (wider == 0)wider = Math.max(completeWidth, deleteWidth);
				if (restoreWidth != 0) {
					wider = Math.max(wider, restoreWidth);
					Lib.setLayoutWidth(restore, wider);
				}
				Lib.setLayoutWidth(delete, wider);
				Lib.setLayoutWidth(complete, wider);
				if (deleteView0 != null) {  // también iguala el botón delete de la primera fila
					Lib.setLayoutWidth(deleteView0, wider);
				}
			}
	}

	/**
	 * Flips the task's selection, stores it back at the same position and redraws only that row.
	 */
	private void setCheck(Tasks tasks, int position) {
		tasks.setChecked(!tasks.getChecked());
		list.set(position, tasks);
		notifyItemChanged(position);
	}

	/**
	 * Replaces the whole list and the styling in one step, then tells the base adapter the new
	 * count through setItems before the full refresh. With firstOpen set, the first task is
	 * expanded again on every call.
	 */
	public void setList(List<Tasks> list, GeneralCards generalCards, int statusfilter) {
		this.generalCards = generalCards;
		this.list.clear();
		this.list.addAll(list);
		if (firstOpen && !this.list.isEmpty()) {
			this.list.get(0).setExpanded(true);
		}
		statusFilter = statusfilter;
		this.setItems(this.list.size());
		notifyDataSetChanged();
	}

	/**
	 * Turning edit mode off clears every selection, so no checked state is left when edit mode is
	 * turned on again.
	 */
	public void enableEditMode(boolean editMode) {
		isEditMode = editMode;
		if (!editMode) {
			for (Tasks myTasks : list) {
				myTasks.setChecked(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Selection changes only in edit mode, but the list is refreshed either way.
	 */
	public void checkAll(boolean checked) {
		if (isEditMode) {
			for (Tasks myTasks : list) {
				myTasks.setChecked(checked);
			}
		}
		notifyDataSetChanged();
	}

	/*---------- CLASS ALERT_LIST_ROW_VIEW_HOLDER -----------*/
	static class ViewHolderAlert extends RecyclerView.ViewHolder {
		private final SwipeLayout swipeLayout;
		private final ImageView ivArrow;
		private final View ivArrowParent;
		private final TextView titleTV;
		private final TextView descTV;
		private final ImageView alertListRowEditModeIV;
		private final CustomClientWebView conteinerhtmlTV;
		private final ImageView btnDelete;
		private final ImageView btnComplete;
		private final ImageView btnRestore;
		private final ImageView ivCheck;
		private final ImageView ivDelete;
		private final ImageView ivRestore;
		private final RelativeLayout llDelete;
		private final RelativeLayout llComplete;
		private final RelativeLayout llRestore;
		private final TextView tvDelete;
		private final TextView tvComplete;
		private final TextView tvRestore;
		private final View viewRestore;
		private final View viewCheck;
		private final View viewDelete;
		private final TextView tvDate;
		private final View layoutHiddenContentMyday;
		private final View parentVisibleRow;
		private final View parentButtonsRow;

		ViewHolderAlert(View v) {
			super(v);
			swipeLayout = v.findViewById(R.id.swipe_fresh);
			ivArrow = v.findViewById(R.id.ic_small_arrow_iv);
			ivArrowParent = v.findViewById(R.id.rl_small_arrow_iv);
			titleTV = v.findViewById(R.id.alertListTitleTV);
			descTV = v.findViewById(R.id.alertListDescTV);
			alertListRowEditModeIV = v.findViewById(R.id.alertListRowEditModeIV);
			conteinerhtmlTV = v.findViewById(R.id.tvHtml_contenier);
			btnDelete = v.findViewById(R.id.btn_delete);
			btnComplete = v.findViewById(R.id.btn_complete);
			btnRestore = v.findViewById(R.id.btn_restore);
			ivCheck = v.findViewById(R.id.iv_check);
			ivDelete = v.findViewById(R.id.iv_delete);
			ivRestore = v.findViewById(R.id.iv_restore);
			llDelete = v.findViewById(R.id.ll_delete);
			llComplete = v.findViewById(R.id.ll_complete);
			llRestore = v.findViewById(R.id.ll_restore);
			tvDelete = v.findViewById(R.id.tv_delete);
			tvComplete = v.findViewById(R.id.tv_complete);
			tvRestore = v.findViewById(R.id.tv_restore);
			viewRestore = v.findViewById(R.id.view_restore);
			viewCheck = v.findViewById(R.id.view_check);
			viewDelete = v.findViewById(R.id.view_delete);
			tvDate = v.findViewById(R.id.tvDate);
			layoutHiddenContentMyday = v.findViewById(R.id.layout_hidden_content_myday);
			parentVisibleRow = v.findViewById(R.id.top_card_layout_show);
			parentButtonsRow = v.findViewById(R.id.view_bottom_container);

		}

	}

	/**
	 * Sets the task's expanded flag. With firstOpen only that row is redrawn; otherwise the whole
	 * list is rebound, which also collapses the look of rows whose flags changed elsewhere.
	 */
	public void expand(boolean b, int position) {
		list.get(position).setExpanded(b);
		if (firstOpen) {
			notifyItemChanged(position);
		} else {
			notifyDataSetChanged();
		}
	}
}
