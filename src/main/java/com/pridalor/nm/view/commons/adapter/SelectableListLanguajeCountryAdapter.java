/*
 * Shows a list of labelled rows, each with an optional icon and sub-label, in a RecyclerView, and
 * leaves the currently selected entry out of the shown rows. Two lists hold the state: itemsCopy
 * keeps every entry in label order, and items holds what is on screen, which is itemsCopy minus
 * the selected entry or a text-filtered subset of it. onBindViewHolder styles each row from
 * per-item icon and sub-label data plus adapter-wide settings that the setters store, so call the
 * setters before binding or follow them with a refresh. A row click reports the entry's position
 * in the full list to the OnItemClickListener.
 */
package com.pridalor.nm.view.commons.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.StartupActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableListLanguajeCountryAdapter extends RecyclerView.Adapter<SelectableListLanguajeCountryAdapter.CustomViewHolder> {

    /**
     * Rows on screen; positions here are adapter positions and can differ from positions in
     * itemsCopy once the selected entry is removed or a filter applies.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Every entry in original label order, holding the same ListItem objects as items, so indexOf
     * in onClick finds them by reference.
     */
    private ArrayList<ListItem> itemsCopy = new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    /**
     * Zero means keep the padding from the row layout.
     */
    private int leftMargin = 0, topBottomMargin = 0;
    /**
     * -2 marks a color as unset; bind code skips any color equal to -2.
     */
    private int colorIcon = -2, colorIconSelected = -2;
    private int colorBackground = -2, colorBackgroundSelected = -2;
    private int colorText = -2, colorTextSelected = -2;
    private int colorCheck = -2;
    private int iconSize = 0;
    /**
     * Set only by setNewColors; it picks which of the two coloring branches onBindViewHolder runs.
     */
    private boolean changeDefaultColors = false;
    private boolean isTextCentered = false;
    private boolean isTextBold = false;
    private boolean enableColorFilterDarkMode = false;
    private boolean allCaps = false;
    /**
     * Index into itemsCopy of the entry hidden from the list; it must be a valid index whenever
     * there is more than one label, or remove throws.
     */
    private int selectedPos;

    /**
     * Builds one ListItem per label with its label index, fills itemsCopy with all of them, then
     * drops the selected entry from the shown list, e.g. labels A,B,C with selected 1 show A and
     * C.
     */
    public SelectableListLanguajeCountryAdapter(ArrayList<String> labels, final ArrayList<ListItemSubLabel> subLabels, final ArrayList<ListItemIcons> icons, int selected) {
        this.selectedPos = selected;
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                ListItemIcons drawable = null;
                ListItemSubLabel subLabel = null;

                // Icons and sub-labels are paired by index only when their list has exactly as
                // many entries as labels; otherwise every row gets null for that part.
                if (icons != null && icons.size() > 0 && icons.size() == labels.size())
                    drawable = icons.get(i);

                if (subLabels != null && subLabels.size() > 0 && subLabels.size() == labels.size())
                    subLabel = subLabels.get(i);

                items.add(new ListItem(label, subLabel, drawable, i));
            }
            itemsCopy.addAll(items);
            // With a single label nothing is removed, so the only entry stays visible even when it
            // is selected.
            if (items.size() > 1)
                items.remove(selectedPos);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, which needs it for colors and dp conversion; binding relies
        // on a holder having been created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.row_bottom_sheet_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        String label = items.get(position).getLabel();
        ListItemSubLabel listItemSubLabel = items.get(position).getSubLabel();
        ListItemIcons drawable = items.get(position).getDrawable();

        // An icon counts as absent when it has neither a resource id (-1) nor a URL.
        if (drawable == null || (drawable.getIcon() == -1 && drawable.getIconURL() == null)) {
            holder.rlIcon.setVisibility(View.GONE);
        } else {
            holder.rlIcon.setVisibility(View.VISIBLE);
            if (drawable.getIcon() != -1) {
                // Vector resources are set directly; other resource ids go through Picasso.
                if (drawable.isVector) {
                    holder.imgIcon.setImageResource(drawable.getIcon());
                } else
                    Picasso.get().load(drawable.getIcon()).into(holder.imgIcon);

                // The per-item tint is applied only to resource icons here; URL icons get no tint.
                if (drawable.getColor() != -2)
                    ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(drawable.getColor()));
            } else if (drawable.getIconURL() != null)
                Picasso.get().load(drawable.getIconURL()).into(holder.imgIcon);
        }

        holder.label.setText(label);

        // Zero keeps the layout's icon size.
        if (iconSize != 0)
            Lib.setLayoutSize(holder.imgIcon, iconSize, iconSize);

        // leftMargin replaces only the left padding, and topBottomMargin replaces top and bottom,
        // so both can apply to the same row.
        if (leftMargin != 0)
            holder.wrapperView.setPadding(leftMargin, holder.wrapperView.getPaddingTop(), holder.wrapperView.getPaddingRight(), holder.wrapperView.getPaddingBottom());
        if (topBottomMargin != 0)
            holder.wrapperView.setPadding(holder.wrapperView.getPaddingLeft(), topBottomMargin, holder.wrapperView.getPaddingRight(), topBottomMargin);

        if (isTextCentered) {
            holder.label.setGravity(Gravity.CENTER);
            // A resource icon shifts centered text by 25dp; otherwise the layout's original left
            // padding is restored, so a recycled row does not keep the shift.
            if (drawable != null && drawable.getIcon() != -1)
                holder.label.setPadding(Lib.converDpToPixel(holder.label.getContext(), 25), holder.label.getPaddingTop(),
                        holder.label.getPaddingRight(), holder.label.getPaddingBottom());
            else
                holder.label.setPadding(holder.labelPaddingLeft, holder.label.getPaddingTop(),
                        holder.label.getPaddingRight(), holder.label.getPaddingBottom());
        }
        if (isTextBold)
            holder.label.setTypeface(Branding.clientFont.fontBold);
        else
            holder.label.setTypeface(Branding.clientFont.fontNormal);

        holder.label.setAllCaps(allCaps);
        // The sub-label shows only with non-empty text and a color other than -2.
        if (listItemSubLabel != null && listItemSubLabel.text != null && !listItemSubLabel.text.isEmpty() && listItemSubLabel.color != -2) {
            holder.subLabel.setText(listItemSubLabel.text);
            holder.subLabel.setTextColor(listItemSubLabel.color);
            holder.subLabel.setVisibility(View.VISIBLE);
        } else {
            holder.subLabel.setVisibility(View.GONE);
        }

        // Custom colors apply only to values other than -2, so unset ones keep whatever the row
        // had before.
        if (changeDefaultColors) {
            if (colorBackground != -2)
                holder.parentView.setBackgroundColor(colorBackground);
            if (colorText != -2)
                holder.label.setTextColor(colorText);

            if (colorIcon != -2) {
                if (drawable != null) {
                    ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(colorIcon));
                    if (enableColorFilterDarkMode) {
                        StartupActivity.setColorToImage(holder.imgIcon);
                    }
                }
            } else if (drawable != null && (drawable.getColor() == -2 || drawable.getIcon() == -1)) {
                // Clears any tint left on a recycled row when the item has no tint of its own.
                ImageViewCompat.setImageTintList(holder.imgIcon, null);
            }

            if (colorCheck != -2) { //Change check color
                // The check background becomes a rectangle of colorCheck with 2dp rounded corners.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(colorCheck);
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadius(Lib.converDpToPixel(context, 2));
                holder.imgCheck.setBackground(gradientDrawable);
            }
        } else {
            // Without custom colors every row gets a transparent background and the common black
            // text color.
            holder.parentView.setBackgroundColor(0);
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.black_common));
            // Resource icons take their own tint or have it cleared, so a recycled row never keeps
            // another item's tint.
            if (drawable != null && drawable.iconURL == null) {
                if (drawable.getColor() != -2)
                    ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(drawable.getColor()));
                else
                    ImageViewCompat.setImageTintList(holder.imgIcon, null);

                if (enableColorFilterDarkMode) {
                    StartupActivity.setColorToImage(holder.imgIcon);
                }
            } else if (drawable != null) {
                ImageViewCompat.setImageTintList(holder.imgIcon, null);
            }
        }
        // The check area stays hidden on every row.
        holder.rlCheck.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopBottomMargin(int topBottomMargin) {
        this.topBottomMargin = topBottomMargin;
    }

    /**
     * @param colorCheck              The square in check icon
     */
    public void setNewColors(int colorIcon, int colorIconSelected, int colorBackground,
                             int colorBackgroundSelected, int colorCheck, int colorText, int colorTextSelected) {
        this.colorIcon = colorIcon;
        this.colorIconSelected = colorIconSelected;
        this.colorBackground = colorBackground;
        this.colorBackgroundSelected = colorBackgroundSelected;
        this.colorCheck = colorCheck;
        this.colorText = colorText;
        this.colorTextSelected = colorTextSelected;
        changeDefaultColors = true;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setIsTextCentered(boolean isTextCentered) {
        this.isTextCentered = isTextCentered;
    }

    public void setIsTextBold(boolean isTextBold) {
        this.isTextBold = isTextBold;
    }

    /**
     * Rebuilds the shown list from itemsCopy without the new selected entry, which also drops any
     * active filter.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        items.clear();
        items.addAll(itemsCopy);

        if (items.size() > 1)
            items.remove(selectedPos);

        notifyDataSetChanged();
    }

    public void setEnableColorFilterDarkMode(boolean enableColorFilterDarkMode) {
        this.enableColorFilterDarkMode = enableColorFilterDarkMode;
        notifyDataSetChanged();
    }

    /**
     * Icons are matched to shown rows by position, not to label order, so icons needs at least as
     * many entries as items.
     */
    public void setItemIcons(ArrayList<ListItemIcons> icons) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).setDrawable(icons.get(i));

        notifyDataSetChanged();
    }

    /**
     * Like the constructor but keeps the current selectedPos; with null labels both lists are left
     * empty and no refresh is sent.
     */
    public void setItems(ArrayList<String> labels, final ArrayList<ListItemSubLabel> subLabels, final ArrayList<ListItemIcons> icons) {
        items.clear();
        itemsCopy.clear();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                ListItemIcons drawable = null;
                ListItemSubLabel subLabel = null;

                if (icons != null && icons.size() > 0 && icons.size() == labels.size())
                    drawable = icons.get(i);

                if (subLabels != null && subLabels.size() > 0 && subLabels.size() == labels.size())
                    subLabel = subLabels.get(i);

                ListItem item = new ListItem(label, subLabel, drawable, i);
                items.add(item);
            }
            itemsCopy.addAll(items);
            // selectedPos must still be a valid index for the new labels.
            if (items.size() > 1)
                items.remove(selectedPos);

            notifyDataSetChanged();
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by case-insensitive substring over itemsCopy, so the selected entry can reappear; an
     * empty query restores every entry, e.g. query "sp" keeps "Spain" and "Español". query must
     * not be null.
     */
    public void filter(String query) {
        items.clear();
        if (query.isEmpty()) {
            items.addAll(itemsCopy);
        } else {
            query = query.toLowerCase();
            for (ListItem item : itemsCopy) {
                if (item.getLabel().toLowerCase().contains(query)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views; the click target is the parent view, not the whole item view.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label, subLabel;
        int labelPaddingLeft;
        AppCompatImageView imgIcon, imgCheck;
        RelativeLayout rlCheck, rlIcon;
        View parentView, wrapperView;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.tv_label);
            // Kept so centered-text binding can restore the layout's left padding.
            this.labelPaddingLeft = label.getPaddingLeft();
            this.subLabel = itemView.findViewById(R.id.tv_sub_label);
            this.imgIcon = itemView.findViewById(R.id.iv_icon);
            this.imgCheck = itemView.findViewById(R.id.iv_check);
            this.rlCheck = itemView.findViewById(R.id.rl_check);
            this.rlIcon = itemView.findViewById(R.id.rl_icon);
            this.parentView = itemView.findViewById(R.id.cv_parent);
            this.wrapperView = itemView.findViewById(R.id.ll_wrapper);

            parentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (listener != null) {
                    // While the row has no adapter position this is -1, items.get throws, and the
                    // catch below logs it.
                    int pos = getAdapterPosition();
                    ListItem item = items.get(pos);
                    // The first argument is the entry's position in itemsCopy and the second its
                    // stored label index; as built here both are the same number.
                    listener.onItemClicked(itemsCopy.indexOf(item), item.index);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int pos, int posOld);
    }

    /**
     * Icon data: icon -1 means no resource, color -2 means no tint of its own.
     */
    public static class ListItemIcons {
        private int icon = -1, color = -2;
        private String iconURL = null;
        private boolean isVector;

        public ListItemIcons(int icon, int color, boolean isVector) {
            this.icon = icon;
            this.color = color;
            this.isVector = isVector;
        }

        public ListItemIcons(int icon, boolean isVector) {
            this.icon = icon;
            this.isVector = isVector;
        }

        /**
         * This form always treats the resource as a vector.
         */
        public ListItemIcons(int icon, int color) {
            this.icon = icon;
            this.color = color;
            this.isVector = true;
        }

        /**
         * URL icons have color -1 and are loaded with Picasso; the bind code clears their tint.
         */
        public ListItemIcons(String iconURL) {
            this.color = -1;
            this.iconURL = iconURL;
            this.isVector = false;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getIconURL() {
            return iconURL;
        }

        public void setIconURL(String iconURL) {
            this.iconURL = iconURL;
        }

        public boolean isVector() {
            return isVector;
        }

        public void setVector(boolean vector) {
            isVector = vector;
        }
    }

    /**
     * Text and color for a row's second line; onBindViewHolder reads its fields directly.
     */
    public static class ListItemSubLabel {
        private String text;
        private int color;

        public ListItemSubLabel(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    private static class ListItem {
        private String label;
        private ListItemSubLabel subLabel;
        private ListItemIcons drawable = null;
        /**
         * Position of the entry in the label list it was built from.
         */
        private int index;

        ListItem(String label, ListItemSubLabel subLabel, ListItemIcons drawable, int index) {
            this.label = label;
            this.subLabel = subLabel;
            this.drawable = drawable;
            this.index = index;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSubLabel(ListItemSubLabel subLabel) {
            this.subLabel = subLabel;
        }

        public ListItemIcons getDrawable() {
            return drawable;
        }

        public void setDrawable(ListItemIcons drawable) {
            this.drawable = drawable;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        ListItemSubLabel getSubLabel() {
            return subLabel;
        }
    }
}
