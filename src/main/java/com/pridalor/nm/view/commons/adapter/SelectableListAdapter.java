/*
 * Backs a RecyclerView list of labels, each with an optional sub-label and icon, where one
 * position can be marked as selected with a check badge. The constructor and setItems wrap each
 * label in a ListItem that also stores its original index. Rows are drawn from items, while
 * itemsCopy keeps the full list so filter can rebuild items. onBindViewHolder styles every row
 * from adapter-wide settings, using built-in default colors until setNewColors turns on custom
 * colors. Clicks report both the row position and the original index. The layout and color setters
 * do not refresh rows, so they only show on rows bound afterwards.
 */
package com.pridalor.nm.view.commons.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.StartupActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.CustomViewHolder> {

    /**
     * The rows currently shown; adapter positions index this list, and filter replaces its
     * contents.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Every item in original order, sharing the same ListItem objects as items; filter always
     * rebuilds items from here.
     */
    private ArrayList<ListItem> itemsCopy = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Colors use -2 to mean "not set, leave as is"; margins and iconSize use 0 to mean "not
     * applied".
     */
    private int leftMargin = 0, topBottomMargin = 0, colorIcon = -2, colorIconSelected = -2;
    private int colorBackground = -2, colorBackgroundSelected = -2;
    private int colorText = -2, colorTextSelected = -2, colorCheck = -2, iconSize = 0;
    private boolean changeDefaultColors = false;
    private boolean isTextCentered = false;
    private boolean isTextBold = false;
    private boolean enableColorFilterDarkMode = false;
    /**
     * Compared against the adapter position, not the original index; any negative value means no
     * row is selected.
     */
    private int selectedPos;
    private boolean allCaps = false;
    /**
     * Captured in onCreateViewHolder and then used during binding for dp conversion and resource
     * lookups.
     */
    private Context context;

    /**
     * Icons and sub-labels are paired by position, but only when their list is non-empty and
     * exactly as long as listItems. For example, 3 labels with 2 icons give every item a null
     * icon.
     */
    public SelectableListAdapter(ArrayList<String> listItems, ArrayList<ListItemSubLabel> subItems, ArrayList<ListItemIcons> icons, int selectedPos) {
        this.selectedPos = selectedPos;
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                String item = listItems.get(i);
                ListItemIcons drawable = null;
                ListItemSubLabel subLabel = null;
                if (icons != null && icons.size() > 0 && icons.size() == listItems.size()) {
                    drawable = icons.get(i);
                }

                if (subItems != null && subItems.size() > 0 && subItems.size() == listItems.size()) {
                    subLabel = subItems.get(i);
                }

                ListItem listItem = new ListItem(item, subLabel, drawable, i);
                items.add(listItem);
            }
            // Adds the same objects, so later changes to a ListItem show up in both lists.
            itemsCopy.addAll(items);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Refreshed for each new holder so onBindViewHolder has a context to work with.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.row_bottom_sheet_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        String item = items.get(position).getLabel();
        ListItemSubLabel subItem = items.get(position).getSubLabel();
        ListItemIcons icon = items.get(position).getDrawable();

        // The icon area is shown when there is a resource id (not -1) or a URL. If both are
        // present, the resource id is used.
        if (icon != null && (icon.getIcon() != -1 || icon.getIconURL() != null)) {
            holder.rlIcon.setVisibility(View.VISIBLE);
            if (icon.getIcon() != -1) {
                // Vector resources are set directly. Other resource images go through Picasso.
                if(icon.isVector){
                    holder.imgIcon.setImageResource(icon.getIcon());
                } else {
                    Picasso.get().load(icon.getIcon()).into(holder.imgIcon);
                }

                // A color of -2 means the icon keeps whatever tint it already has.
                if (icon.getColor() != -2) {
                    ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(icon.getColor()));
                }
            } else if (icon.getIconURL() != null) {
                // Clears any tint a recycled holder may still carry, so the remote image keeps its
                // own colors.
                ImageViewCompat.setImageTintList(holder.imgIcon, null);
                Picasso.get().load(icon.getIconURL()).into(holder.imgIcon);
            }
        } else {
            holder.rlIcon.setVisibility(View.GONE);
        }

        holder.label.setText(item);

        // The same value is used for width and height.
        if (iconSize != 0) {
            Lib.setLayoutSize(holder.imgIcon, iconSize, iconSize);
        }

        // Only the left padding is replaced; the other three sides keep their current values.
        if (leftMargin != 0) {
            holder.wrapperView.setPadding(leftMargin, holder.wrapperView.getPaddingTop(), holder.wrapperView.getPaddingRight(), holder.wrapperView.getPaddingBottom());
        }

        // Sets top and bottom to the same value and keeps left and right as they are.
        if (topBottomMargin != 0) {
            holder.wrapperView.setPadding(holder.wrapperView.getPaddingLeft(), topBottomMargin, holder.wrapperView.getPaddingRight(), topBottomMargin);
        }

        // Centered rows that have a resource icon get a fixed 25dp left inset. Other rows get back
        // the layout's original left padding, which the holder stored.
        if (isTextCentered) {
            holder.label.setGravity(Gravity.CENTER);
            if (icon != null && icon.getIcon() != -1) {
                holder.label.setPadding(Lib.converDpToPixel(holder.label.getContext(), 25), holder.label.getPaddingTop(), holder.label.getPaddingRight(), holder.label.getPaddingBottom());
            } else {
                holder.label.setPadding(holder.labelPaddingLeft, holder.label.getPaddingTop(), holder.label.getPaddingRight(), holder.label.getPaddingBottom());
            }
        }

        if (isTextBold) {
            // The typeface is set on every bind, so a recycled row never keeps the weight from an
            // earlier row.
            holder.label.setTypeface(Branding.clientFont.fontBold);
        } else {
            holder.label.setTypeface(Branding.clientFont.fontNormal);
        }

        holder.label.setAllCaps(allCaps);

        // The sub-label is hidden when it is missing, when its text is null or empty, or when its
        // color is -2.
        if (subItem == null || subItem.getText() == null || subItem.getText().isEmpty() || subItem.getColor() == -2) {
            holder.subLabel.setVisibility(View.GONE);
        } else {
            holder.subLabel.setText(subItem.getText());
            holder.subLabel.setTextColor(subItem.getColor());
            holder.subLabel.setVisibility(View.VISIBLE);
        }

        // Branch for the selected row. It also sets the check badge, which is hidden on all other
        // rows.
        if (selectedPos > -1 && selectedPos == position) {
            //Elemento actualmente seleccionado
            if (changeDefaultColors) {
                if (colorBackgroundSelected != -2) {
                    // When dark mode is on, the selected background becomes transparent instead of
                    // using the custom selected color.
                    if (Globals.isDarkModeEnabled) {
                        holder.parentView.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.parentView.setBackgroundColor(colorBackgroundSelected);
                    }
                }

                if (colorTextSelected != -2) {
                    holder.label.setTextColor(colorTextSelected);
                }

                if (colorIconSelected != -2) {
                    ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(colorIconSelected));
                    if (enableColorFilterDarkMode) {
                        StartupActivity.setColorToImage(holder.imgIcon);
                    }
                }

                // Both the badge background and the checkmark image are set only when a custom
                // check color was given.
                if (colorCheck != -2) {
                    GradientDrawable shapeCheck = new GradientDrawable();
                    shapeCheck.setColor(colorCheck);
                    shapeCheck.setShape(GradientDrawable.RECTANGLE);
                    shapeCheck.setCornerRadius(Lib.converDpToPixel(context, 2));
                    holder.imgCheck.setBackground(shapeCheck);
                    holder.imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_active_checkmark));
                }
            } else {
                // Default selected style: transparent background, brand text color, white tint on
                // resource icons, and a brand-colored rounded badge with a white checkmark.
                holder.parentView.setBackgroundColor(Color.TRANSPARENT);
                holder.label.setTextColor(Branding.clientColor);


                // URL icons are skipped so remote images are never tinted.
                if (icon != null && icon.getIconURL() == null) {
                    ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(Color.WHITE));
                    if (enableColorFilterDarkMode) {
                        StartupActivity.setColorToImage(holder.imgIcon);
                    }
                }

                GradientDrawable shapeCheck = new GradientDrawable();
                shapeCheck.setColor(Branding.clientColor);
                shapeCheck.setShape(GradientDrawable.RECTANGLE);
                shapeCheck.setCornerRadius(Lib.converDpToPixel(context, 2));
                holder.imgCheck.setBackground(shapeCheck);
                holder.imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_active_checkmark));
                ImageViewCompat.setImageTintList(holder.imgCheck, ColorStateList.valueOf(Color.WHITE));
            }

            holder.rlCheck.setVisibility(View.VISIBLE);
        } else {
            // Custom unselected style. Each color that is -2 leaves that part of the row as it
            // was.
            if (changeDefaultColors) {
                if (colorBackground != -2) {
                    holder.parentView.setBackgroundColor(colorBackground);
                }

                if (colorText != -2) {
                    holder.label.setTextColor(colorText);
                }

                if (colorIcon != -2) {
                    if (icon != null) {
                        ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(colorIcon));
                        if (enableColorFilterDarkMode) {
                            StartupActivity.setColorToImage(holder.imgIcon);
                        }
                    }
                } else {
                    // With custom colors but no colorIcon, the tint is cleared. This also removes
                    // the per-icon color applied above.
                    if (icon != null) {
                        ImageViewCompat.setImageTintList(holder.imgIcon, null);
                    }
                }

                // Only the badge background is updated, because the badge is hidden on unselected
                // rows anyway.
                if (colorCheck != -2) {
                    GradientDrawable shapeCheck = new GradientDrawable();
                    shapeCheck.setColor(colorCheck);
                    shapeCheck.setShape(GradientDrawable.RECTANGLE);
                    shapeCheck.setCornerRadius(Lib.converDpToPixel(context, 2));
                    holder.imgCheck.setBackground(shapeCheck);
                }
            } else {
                // Default unselected style. It resets the background, text and icon tint that this
                // recycled holder may still carry from a selected row.
                holder.parentView.setBackgroundColor(Color.TRANSPARENT);
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.black_common));

                if (icon != null && icon.getIconURL() == null) {
                    // Restores the icon's own color, or clears the tint when that color is -2.
                    if (icon.getColor() != -2) {
                        ImageViewCompat.setImageTintList(holder.imgIcon, ColorStateList.valueOf(icon.getColor()));
                    } else {
                        ImageViewCompat.setImageTintList(holder.imgIcon, null);
                    }

                    if (enableColorFilterDarkMode) {
                        StartupActivity.setColorToImage(holder.imgIcon);
                    }
                }
            }

            holder.rlCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // items starts non-null and is only ever cleared and refilled, so this returns its size.
        return items != null ? items.size() : 0;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopBottomMargin(int topBottomMargin) {
        this.topBottomMargin = topBottomMargin;
    }


    /**
     * Turns custom color mode on for good; pass -2 for any color that should be left alone. No
     * rows are refreshed, so call this before binding or refresh the adapter yourself.
     */
    public void setNewColors(int colorIcon, int colorIconSelected, int colorBackground, int colorBackgroundSelected,
                             int colorCheck, int colorText, int colorTextSelected) {
        this.colorIcon = colorIcon;
        this.colorIconSelected = colorIconSelected;
        this.colorBackground = colorBackground;
        this.colorBackgroundSelected = colorBackgroundSelected;
        this.colorCheck = colorCheck;
        this.colorText = colorText;
        this.colorTextSelected = colorTextSelected;
        this.changeDefaultColors = true;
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
     * Redraws every row so the old selection loses its badge and the new one gains it.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    public void setEnableColorFilterDarkMode(boolean enableColorFilterDarkMode) {
        this.enableColorFilterDarkMode = enableColorFilterDarkMode;
        notifyDataSetChanged();
    }

    /**
     * Assigns icons.get(i) to the i-th item in the list currently shown. icons must have at least
     * items.size() entries, or get throws IndexOutOfBoundsException.
     */
    public void setItemIcons(ArrayList<ListItemIcons> icons) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).setDrawable(icons.get(i));

        notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists with the same pairing rules as the constructor. selectedPos is kept, so
     * it now points at whatever item sits at that position in the new data.
     */
    public void setItems(ArrayList<String> listItems, ArrayList<ListItemSubLabel> subItems, ArrayList<ListItemIcons> icons) {
        items.clear();
        itemsCopy.clear();

        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                String item = listItems.get(i);
                ListItemIcons drawable = null;
                ListItemSubLabel subLabel = null;
                if (icons != null && icons.size() > 0 && icons.size() == listItems.size()) {
                    drawable = icons.get(i);
                }

                if (subItems != null && subItems.size() > 0 && subItems.size() == listItems.size()) {
                    subLabel = subItems.get(i);
                }
                ListItem listItem = new ListItem(item, subLabel, drawable, i);
                items.add(listItem);
            }

            itemsCopy.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Case-insensitive substring match on the label, and s must not be null. For example, "AR"
     * becomes "ar" and matches "Cards" and "Bar" but not "Rain". An empty string restores every
     * item in original order.
     */
    public void filter(String s) {
        items.clear();
        if (s.isEmpty()) {
            items.addAll(itemsCopy);
        } else {
            s = s.toLowerCase();
            for (ListItem item : itemsCopy) {
                if (item.getLabel().toLowerCase().contains(s)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * position is the row in the shown, possibly filtered, list. index is the item's position in
     * the list it was created from.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position, int index);
    }

    /**
     * Pairs a label with its optional sub-label and icon. It also keeps the position the item had
     * when it was created.
     */
    private static class ListItem {
        private String label;
        private ListItemSubLabel subLabel;
        private ListItemIcons drawable;
        /**
         * Set from the loop counter when the item is built and not changed by filtering. This lets
         * clicks on filtered rows map back to the source list.
         */
        private int index;

        ListItem(String label, @Nullable ListItemSubLabel subLabel, @Nullable ListItemIcons drawable, int index) {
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

        ListItemSubLabel getSubLabel() {
            return subLabel;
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
    }

    /**
     * Looks up the row's child views once so each bind can restyle them without searching again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        TextView subLabel;
        AppCompatImageView imgIcon;
        AppCompatImageView imgCheck;
        RelativeLayout rlCheck;
        RelativeLayout rlIcon;
        View parentView;
        View wrapperView;
        /**
         * Read before any binding changes it, so centered rows without an icon can restore the
         * layout's own left padding.
         */
        int labelPaddingLeft;

        CustomViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_label);
            labelPaddingLeft = label.getPaddingLeft();
            subLabel = itemView.findViewById(R.id.tv_sub_label);
            imgIcon = itemView.findViewById(R.id.iv_icon);
            imgCheck = itemView.findViewById(R.id.iv_check);
            rlCheck = itemView.findViewById(R.id.rl_check);
            rlIcon = itemView.findViewById(R.id.rl_icon);
            parentView = itemView.findViewById(R.id.cv_parent);
            wrapperView = itemView.findViewById(R.id.ll_wrapper);

            // Clicks are handled on the cv_parent view, not on the whole itemView.
            parentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the data is
            // changing, which makes items.get throw. The exception is printed and that click is
            // dropped.
            try {
                if (listener != null) {
                    listener.onItemClicked(getAdapterPosition(), items.get(getAdapterPosition()).index);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * icon uses -1 for "no resource" and color uses -2 for "no tint". The URL constructor leaves
     * icon at -1 so binding takes the URL path.
     */
    public static class ListItemIcons {
        private int icon = -1, color = -1;
        private String iconURL = null;
        private boolean isVector;

        /**
         * Treats the resource as a vector, so binding sets it directly without Picasso.
         */
        public ListItemIcons(int icon, int color) {
            this.icon = icon;
            this.color = color;
            this.isVector = true;
        }

        public ListItemIcons(int icon, int color, boolean isVector) {
            this.icon = icon;
            this.color = color;
            this.isVector = isVector;
        }

        /**
         * Sets the color to -2, so binding leaves the icon's tint untouched.
         */
        public ListItemIcons(int icon, boolean isVector) {
            this.icon = icon;
            this.color = -2;
            this.isVector = isVector;
        }

        /**
         * Not a vector and has no resource id, so binding loads the URL through Picasso and clears
         * any tint.
         */
        public ListItemIcons(String iconURL) {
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
     * A color of -2 hides the sub-label even when it has text, as does null or empty text.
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
}
