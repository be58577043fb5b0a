/*
 * Binds selectable rows, each with a label, an optional sub label and an optional icon, through
 * FooterLoaderAdapter's item hooks. setItems rebuilds the rows and the selection. The setters
 * store layout and color options that bindYourViewHolder applies on each bind. Taps report the
 * adapter position and the stored index to an OnItemClickListener. Colors use -2 for unset: after
 * setNewColors each set color overrides the default palette, otherwise the selected row takes the
 * branding color with a checkmark. Icons come from a resource id, set directly or loaded with
 * Picasso, or from a URL.
 */
package com.pridalor.nm.view.commons.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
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
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.inifinitescroll.FooterLoaderAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableLazyLoadListAdapter extends FooterLoaderAdapter {

    /**
     * Looks up the row's views once and makes the card view the click target.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView label;
        TextView subLabel;
        AppCompatImageView imgIcon;
        AppCompatImageView imgCheck;
        RelativeLayout rlCheck;
        RelativeLayout rlIcon;
        View parentView;
        View wrapperView;
        int labelPaddingLeft;

        CustomViewHolder(View v)
        {
            super(v);
            label = v.findViewById(R.id.tv_label);
            // Saved before any bind changes it, so centered rows without an icon can get the
            // layout's original left padding back.
            labelPaddingLeft = label.getPaddingLeft();
            subLabel = v.findViewById(R.id.tv_sub_label);
            imgIcon = v.findViewById(R.id.iv_icon);
            imgCheck = v.findViewById(R.id.iv_check);
            rlCheck = v.findViewById(R.id.rl_check);
            rlIcon = v.findViewById(R.id.rl_icon);
            parentView = v.findViewById(R.id.cv_parent);
            wrapperView = v.findViewById(R.id.ll_wrapper);
            parentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            try
            {
                if (listener != null)
                {
                    // getAdapterPosition returns -1 when the holder is not bound to a row, so
                    // items.get throws; that exception and any other are caught and only printed.
                    // The two values sent are equal as long as setItems built the rows, since it
                    // gives row i the index i.
                    listener.onItemClicked(getAdapterPosition(), items.get(getAdapterPosition()).index);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rows in display order. setItems rebuilds the list, and setItemIcons changes only each row's
     * drawable.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    /**
     * Padding in pixels for the wrapper view; 0 keeps the padding from the layout.
     */
    private int leftMargin = 0;
    private int topBottomMargin = 0;

    /**
     * -2 marks a color as unset, and each color is compared with -2 before use. The int -2 is
     * itself the color 0xFFFFFFFE, so that exact color cannot be set. These are read only when
     * changeDefaultColors is true.
     */
    private int colorIcon = -2;
    private int colorIconSelected = -2;
    private int colorBackground = -2;
    private int colorBackgroundSelected = -2;
    private int colorText = -2;
    private int colorTextSelected = -2;
    private int colorCheck = -2;

    /**
     * Side length handed to Lib.setLayoutSize for the icon; 0 keeps the layout's size.
     */
    private int iconSize = 0;

    /**
     * Row drawn as selected; any negative value, e.g. -1, selects no row.
     */
    private int selectedPos;
    /**
     * Set by setNewColors and never cleared in this class. It switches binding from the default
     * palette to the supplied colors.
     */
    private boolean changeDefaultColors = false;
    private boolean isTextCentered = false;
    private boolean isTextBold = false;
    private boolean enableColorFilterDarkMode = false;
    private boolean allCaps = false;

    public SelectableLazyLoadListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Used from the next bind on; no refresh is requested here, and the same holds for the other
     * plain setters.
     */
    public void setLeftMargin(int leftMargin)
    {
        this.leftMargin = leftMargin;
    }

    public void setTopBottomMargin(int topBottomMargin)
    {
        this.topBottomMargin = topBottomMargin;
    }

    /**
     * Stores all seven colors at once and turns on custom coloring; pass -2 for any color that
     * should stay as the layout or tint has it. No refresh is requested, so rows that are already
     * bound keep their look until they are bound again.
     */
    public void setNewColors(int colorIcon, int colorIconSelected, int colorBackground, int colorBackgroundSelected, int colorCheck, int colorText, int colorTextSelected)
    {
        this.colorIcon = colorIcon;
        this.colorIconSelected = colorIconSelected;
        this.colorBackground = colorBackground;
        this.colorBackgroundSelected = colorBackgroundSelected;
        this.colorCheck = colorCheck;
        this.colorText = colorText;
        this.colorTextSelected = colorTextSelected;

        changeDefaultColors = true;
    }

    public void setIconSize(int iconSize)
    {
        this.iconSize = iconSize;
    }

    public void setAllCaps(boolean allCaps)
    {
        this.allCaps = allCaps;
    }

    public void setIsTextCentered(boolean isTextCentered)
    {
        this.isTextCentered = isTextCentered;
    }

    public void setIsTextBold(boolean isTextBold)
    {
        this.isTextBold = isTextBold;
    }

    /**
     * Rebinds every row, because the old and the new selection can be anywhere in the list.
     */
    public void setSelectedPos(int selectedPos)
    {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    public void setEnableColorFilterDarkMode(boolean isEnable)
    {
        this.enableColorFilterDarkMode = isEnable;
        notifyDataSetChanged();
    }

    @Override
    public long getYourItemId(int i)
    {
        // The row's stored index serves as its id; setItems makes these 0 to n-1.
        return items.get(i).index;
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent)
    {
        // mInflater is not declared in this class, so it comes from FooterLoaderAdapter.
        return new CustomViewHolder(mInflater.inflate(R.layout.row_bottom_sheet_list, parent, false));
    }

    @Override
    public void bindYourViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        // Rows are recycled, so most visual state is set on every bind, for both the selected and
        // the unselected case. Holders of any other type are left as they are.
        if (holder instanceof CustomViewHolder)
        {
            CustomViewHolder itemHolder = (CustomViewHolder) holder;

            String label = items.get(i).getLabel();
            ListItemSubLabel subLabel = items.get(i).getSubLabel();
            ListItemIcons icon = items.get(i).getDrawable();

            // The icon area shows only if the icon has a resource id other than -1 or a URL. For
            // example, ListItemIcons(String) with a null URL has the id -1 and no URL, so the area
            // is hidden.
            if (icon != null && (icon.getIcon() != -1 || icon.getIconURL() != null))
            {
                itemHolder.rlIcon.setVisibility(View.VISIBLE);

                // A resource id wins over a URL when both are set.
                if (icon.getIcon() != -1)
                {
                    if (icon.isVector)
                    {
                        // Cancels any pending Picasso load on this recycled view, so a late result
                        // cannot replace the resource set next.
                        Picasso.get().cancelRequest(itemHolder.imgIcon);
                        itemHolder.imgIcon.setImageResource(icon.getIcon());
                    }
                    else
                    {
                        Picasso.get().load(icon.getIcon()).into(itemHolder.imgIcon);
                    }

                    // -2 means no tint for this icon. The selection colors further down may
                    // replace this tint within the same bind.
                    if (icon.getColor() != -2)
                    {
                        ImageViewCompat.setImageTintList(itemHolder.imgIcon, ColorStateList.valueOf(icon.getColor()));
                    }
                }
                else if (icon.getIconURL() != null)
                {
                    Picasso.get().load(icon.getIconURL()).into(itemHolder.imgIcon);
                }
            }
            else
            {
                itemHolder.rlIcon.setVisibility(View.GONE);
            }

            itemHolder.label.setText(label);

            // Applied on every bind once set; 0 leaves the size from the layout.
            if (iconSize != 0)
            {
                Lib.setLayoutSize(itemHolder.imgIcon, iconSize, iconSize);
            }

            if (leftMargin != 0)
            {
                // Changes only the left side and keeps the current top, right and bottom padding.
                itemHolder.wrapperView.setPadding(leftMargin, itemHolder.wrapperView.getPaddingTop(), itemHolder.wrapperView.getPaddingRight(), itemHolder.wrapperView.getPaddingBottom());
            }

            if (topBottomMargin != 0)
            {
                // Runs after the left padding step, so both apply: e.g. leftMargin 16 and
                // topBottomMargin 8 give padding 16, 8, right, 8.
                itemHolder.wrapperView.setPadding(itemHolder.wrapperView.getPaddingLeft(), topBottomMargin, itemHolder.wrapperView.getPaddingRight(), topBottomMargin);
            }

            // A centered label gets a 25 dp left inset when the row has a resource icon, and the
            // saved original left padding otherwise.
            if (isTextCentered)
            {
                itemHolder.label.setGravity(Gravity.CENTER);

                if (icon != null && icon.getIcon() != -1)
                {
                    itemHolder.label.setPadding(Lib.converDpToPixel(itemHolder.label.getContext(), 25), itemHolder.label.getPaddingTop(), itemHolder.label.getPaddingRight(), itemHolder.label.getPaddingBottom());
                }
                else
                {
                    itemHolder.label.setPadding(itemHolder.labelPaddingLeft, itemHolder.label.getPaddingTop(), itemHolder.label.getPaddingRight(), itemHolder.label.getPaddingBottom());
                }
            }

            if (isTextBold)
            {
                itemHolder.label.setTypeface(Branding.clientFont.fontBold);
            }
            else
            {
                itemHolder.label.setTypeface(Branding.clientFont.fontNormal);
            }

            itemHolder.label.setAllCaps(allCaps);

            // A sub label shows only with non-empty text and a color other than -2. Otherwise it
            // is hidden, so a recycled row does not show an old sub label.
            if (subLabel != null && subLabel.text != null && !subLabel.text.isEmpty() && subLabel.color != -2)
            {
                itemHolder.subLabel.setText(subLabel.text);
                itemHolder.subLabel.setTextColor(subLabel.color);
                itemHolder.subLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                itemHolder.subLabel.setVisibility(View.GONE);
            }

            // With selectedPos at -1 every row goes to the unselected branch.
            if (selectedPos > -1 && selectedPos == i)
            {
                if (changeDefaultColors)
                {
                    if (colorBackgroundSelected != -2)
                    {
                        // When Globals.isDarkModeEnabled is set, the selected background is
                        // transparent instead of colorBackgroundSelected.
                        if(Globals.isDarkModeEnabled) {
                            itemHolder.parentView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            itemHolder.parentView.setBackgroundColor(colorBackgroundSelected);
                        }
                    }

                    if (colorTextSelected != -2)
                    {

                        itemHolder.label.setTextColor(colorTextSelected);
                    }

                    if (colorIconSelected != -2)
                    {
                        // This replaces any tint set for the icon earlier in this bind, and it is
                        // set even on rows whose icon area is hidden.
                        ImageViewCompat.setImageTintList(itemHolder.imgIcon, ColorStateList.valueOf(colorIconSelected));

                        if (enableColorFilterDarkMode)
                        {
                            StartupActivity.setColorToImage(itemHolder.imgIcon);
                        }
                    }

                    if (colorCheck != -2)
                    {
                        // The check box background is a rectangle with 2 dp corners in colorCheck.
                        // The checkmark drawable is set only for the selected row.
                        GradientDrawable shape =  new GradientDrawable();
                        shape.setColor(colorCheck);
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadius(Lib.converDpToPixel(context, 2));

                        itemHolder.imgCheck.setBackground(shape);
                        itemHolder.imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_active_checkmark));
                    }
                }
                else
                {
                    // Default selected look: branding color for the text and the check box, with a
                    // white checkmark. Resource icons are tinted white, and URL icons keep their
                    // own colors.
                    itemHolder.parentView.setBackgroundColor(Color.TRANSPARENT);
                    itemHolder.label.setTextColor(Branding.clientColor);

                    if (icon != null && icon.iconURL == null)
                    {
                        ImageViewCompat.setImageTintList(itemHolder.imgIcon, ColorStateList.valueOf(Color.WHITE));

                        if (enableColorFilterDarkMode)
                        {
                            StartupActivity.setColorToImage(itemHolder.imgIcon);
                        }
                    }

                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(Branding.clientColor);
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setCornerRadius(Lib.converDpToPixel(context, 2));

                    itemHolder.imgCheck.setBackground(shape);
                    itemHolder.imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_active_checkmark));
                    ImageViewCompat.setImageTintList(itemHolder.imgCheck, ColorStateList.valueOf(Color.WHITE));
                }

                itemHolder.rlCheck.setVisibility(View.VISIBLE);
            }
            else
            {
                if (changeDefaultColors)
                {
                    // Unselected rows with custom colors take colorBackground and colorText when
                    // these are set.
                    if (colorBackground != -2)
                    {
                        itemHolder.parentView.setBackgroundColor(colorBackground);
                    }

                    if (colorText != -2)
                    {
                        itemHolder.label.setTextColor(colorText);
                    }

                    if (colorIcon != -2)
                    {
                        if (icon != null)
                        {
                            ImageViewCompat.setImageTintList(itemHolder.imgIcon, ColorStateList.valueOf(colorIcon));

                            if (enableColorFilterDarkMode)
                            {
                                StartupActivity.setColorToImage(itemHolder.imgIcon);
                            }
                        }
                    }
                    else if (icon != null)
                    {
                        // With no custom icon color the tint is cleared, and that includes any
                        // tint set for the icon above, so an old selected tint does not stay on a
                        // recycled holder.
                        ImageViewCompat.setImageTintList(itemHolder.imgIcon, null);
                    }

                    if (colorCheck != -2)
                    {
                        GradientDrawable shape =  new GradientDrawable();
                        shape.setColor(colorCheck);
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadius(Lib.converDpToPixel(context, 2));

                        // Only the background is set here; the check area is hidden below for
                        // unselected rows.
                        itemHolder.imgCheck.setBackground(shape);
                    }
                }
                else
                {
                    // Default unselected look: transparent background and black_common text. A
                    // resource icon takes its own tint when its color is not -2, or no tint.
                    itemHolder.parentView.setBackgroundColor(Color.TRANSPARENT);
                    itemHolder.label.setTextColor(ContextCompat.getColor(context, R.color.black_common));

                    if (icon != null && icon.iconURL == null)
                    {
                        if (icon.getColor() != -2)
                        {
                            ImageViewCompat.setImageTintList(itemHolder.imgIcon, ColorStateList.valueOf(icon.getColor()));
                        }
                        else
                        {
                            ImageViewCompat.setImageTintList(itemHolder.imgIcon, null);
                        }

                        if (enableColorFilterDarkMode)
                        {
                            StartupActivity.setColorToImage(itemHolder.imgIcon);
                        }
                    }
                }

                itemHolder.rlCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces each current row's icon by position, and the given list must have at least as many
     * entries as there are rows. A shorter list makes items.get throw IndexOutOfBoundsException,
     * and extra entries are ignored.
     */
    public void setItemIcons(ArrayList<ListItemIcons> items)
    {
        for (int i = 0; i < this.items.size(); i++)
        {
            this.items.get(i).setDrawable(items.get(i));
        }

        notifyDataSetChanged();
    }

    /**
     * Sub labels and icons are used only when their list size equals newItems exactly; otherwise
     * all are dropped, never partly applied. With null newItems the rows are cleared.
     */
    public void setItems(ArrayList<String> newItems, ArrayList<ListItemSubLabel> subLabels, ArrayList<ListItemIcons> icons, int selectedPos)
    {
        // Stored without a range check; a value beyond the new list simply matches no row.
        this.selectedPos = selectedPos;

        items.clear();

        if (newItems != null)
        {
            for (int i = 0; i < newItems.size(); i++)
            {
                String label = newItems.get(i);
                ListItemIcons icon = null;
                ListItemSubLabel subLabel = null;

                // e.g. 3 labels with 2 icons fails the size check, so all 3 rows get a null icon
                // and the icon area is hidden for each.
                if (icons != null && icons.size() > 0 && icons.size() == newItems.size())
                {
                    icon = icons.get(i);
                }

                if (subLabels != null && subLabels.size() > 0 && subLabels.size() == newItems.size())
                {
                    subLabel = subLabels.get(i);
                }

                // i is the row's position at creation; it is reported on click and used as the
                // item id.
                ListItem obj = new ListItem(label, subLabel, icon, i);

                items.add(obj);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Row model that holds the label, the sub label, the icon and the index fixed when setItems
     * built it.
     */
    private static class ListItem
    {
        private String label;
        private ListItemSubLabel subLabel;
        private ListItemIcons drawable;
        private int index;

        ListItem(String label, ListItemSubLabel subLabel, ListItemIcons drawable, int index)
        {
            this.label = label;
            this.subLabel = subLabel;
            this.drawable = drawable;
            this.index = index;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public void setSubLabel(ListItemSubLabel subLabel)
        {
            this.subLabel = subLabel;
        }

        ListItemSubLabel getSubLabel()
        {
            return subLabel;
        }

        public ListItemIcons getDrawable()
        {
            return drawable;
        }

        public void setDrawable(ListItemIcons drawable)
        {
            this.drawable = drawable;
        }

        public int getIndex()
        {
            return index;
        }

        public void setIndex(int index)
        {
            this.index = index;
        }
    }

    /**
     * Text and color of a row's second line; the line shows only with non-empty text and a color
     * other than -2.
     */
    static public class ListItemSubLabel
    {
        private String text;
        private int color;

        public ListItemSubLabel(String text, int color)
        {
            this.text = text;
            this.color = color;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public int getColor()
        {
            return color;
        }

        public void setColor(int color)
        {
            this.color = color;
        }
    }

    /**
     * Icon source for a row: a resource id or a URL. isVector picks setImageResource or a Picasso
     * load for resource ids. An icon of -1 means no resource, and a color of -2 means no tint of
     * its own.
     */
    static public class ListItemIcons
    {
        private int icon;
        private int color;
        private String iconURL;
        private boolean isVector;

        /**
         * Defaults to isVector true, so binding sets the resource directly.
         */
        public ListItemIcons(int icon, int color)
        {
            this.iconURL = null;
            this.icon = icon;
            this.color = color;
            this.isVector = true;
        }

        public ListItemIcons(int icon, int color, boolean isVector)
        {
            this.iconURL = null;
            this.icon = icon;
            this.color = color;
            this.isVector = isVector;
        }

        /**
         * Color -2, so the icon gets no tint of its own.
         */
        public ListItemIcons(int icon, boolean isVector)
        {
            this.iconURL = null;
            this.icon = icon;
            this.color = -2;
            this.isVector = isVector;
        }

        /**
         * Sets the icon to -1 so binding takes the URL path. The color -1 is not read on that
         * path.
         */
        public ListItemIcons(String iconURL)
        {
            this.icon = -1;
            this.color = -1;
            this.iconURL = iconURL;
            this.isVector = false;
        }

        public int getIcon()
        {
            return icon;
        }

        public void setIcon(int icon)
        {
            this.icon = icon;
        }

        public int getColor()
        {
            return color;
        }

        public void setColor(int color)
        {
            this.color = color;
        }

        public String getIconURL()
        {
            return iconURL;
        }

        public void setIconURL(String iconURL)
        {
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
     * Null is allowed; taps then report nothing.
     */
    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * listPos is the adapter position, and value is the row's stored index.
     */
    public interface OnItemClickListener
    {
        void onItemClicked(int listPos, int value);
    }
}
