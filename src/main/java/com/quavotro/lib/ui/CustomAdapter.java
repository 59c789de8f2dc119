package com.quavotro.lib.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An adapter class to load and manage Items for the custom list view.
 */
public class CustomAdapter extends ArrayAdapter<CustomItem> {

    //layout for each row of the list view item
    private int rowLayoutResId;
    // icon view, id in the item view layout
    private int rowIconResId;
    // title view, id in the item view layout
    private int rowTitleResId;
    // summary view, id in the item view layout
    private int rowSummaryResId;
    // loading progress, id in the item view layout
    private int rowLoadingResId;
    // Loading progress view, hidden when the row is created
    private ProgressBar pbCustomListViewLoading;
    // Title text color
    private int rowTitleTextColorResId;
    // Summary text color
    private int rowSummaryTextColorResId;
    // title text size
    private int textSizeTitle;
    // summary text size
    private int textSizeSummary;

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class Holder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvSummary;
    }

    public CustomAdapter(Context context, ArrayList<CustomItem> items) {
        super(context, 0, items);
    }

    /**
     * Builds or reuses a row; the style, size and color settings are applied only when a row is
     * first inflated, so later setter calls affect only rows created after them.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(rowLayoutResId, null);

            // The loading view is optional; a non-positive id skips it, and it starts hidden on
            // every newly inflated row.
            if (rowLoadingResId > 0) {
                pbCustomListViewLoading = convertView
                        .findViewById(rowLoadingResId);
                pbCustomListViewLoading.setVisibility(View.GONE);
            }

            holder = new Holder();
            holder.ivIcon = convertView.findViewById(rowIconResId);

            holder.tvTitle = convertView.findViewById(rowTitleResId);
            // A size of 0 or less keeps the size from the layout; the value is passed to
            // setTextSize as given.
            if (textSizeTitle > 0) holder.tvTitle.setTextSize(textSizeTitle);
            if (rowTitleTextColorResId > 0) {
                holder.tvTitle.setTextColor(convertView.getResources().getColor(rowTitleTextColorResId));
            }
            holder.tvSummary = convertView.findViewById(rowSummaryResId);
            if (textSizeSummary > 0) holder.tvSummary.setTextSize(textSizeSummary);
            if (rowSummaryTextColorResId > 0) {
                holder.tvSummary.setTextColor(convertView.getResources().getColor(rowSummaryTextColorResId));
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Get data item for the current position
        CustomItem item = getItem(position);

        // show icon
        if (rowIconResId > 0) {
            // Hides the icon when the item has no positive drawable id, so a recycled row does not
            // keep the previous item's icon.
            if (item.iconRes > 0) {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.ivIcon.setImageResource(item.iconRes);
            } else {
                holder.ivIcon.setImageResource(item.iconRes);
                holder.ivIcon.setVisibility(View.GONE);
            }
        }
        // title
        if (TextUtils.isEmpty(item.title)) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(item.title);
        }
        // summary
        if (TextUtils.isEmpty(item.summary)) {
            // Only this view is null-checked; an empty summary with no summary view in the layout
            // is tolerated, but a non-empty summary still needs the view.
            if (holder.tvSummary != null) holder.tvSummary.setVisibility(View.GONE);
        } else {
            holder.tvSummary.setVisibility(View.VISIBLE);
            holder.tvSummary.setText(item.summary);
        }

        return convertView;
    }

    /**
     * Takes effect only for rows inflated after this call.
     */
    public void setTextSizeTitle(int size) {
        textSizeTitle = size;
    }

    public void setTextSizeSummary(int size) {
        textSizeSummary = size;
    }

    // Sets the row layout and the ids of its views, used when binding data to the rows
    public void setLayoutItemRes(int rowLayout, int rowIcon, int rowTitle, int rowSummary, int rowLoading, int rowTitleTextColor, int rowSummaryTextColor) {
        // Must be called before the first row is inflated, since getView inflates rowLayoutResId
        // and keeps the views it finds then.
        rowLayoutResId = rowLayout;
        rowIconResId = rowIcon;
        rowTitleResId = rowTitle;
        rowSummaryResId = rowSummary;
        rowLoadingResId = rowLoading;
        // text color
        rowTitleTextColorResId = rowTitleTextColor;
        rowSummaryTextColorResId = rowSummaryTextColor;
    }
}
