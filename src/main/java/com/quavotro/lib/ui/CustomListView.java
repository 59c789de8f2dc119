package com.quavotro.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A class to replace the standard ListView layout, it uses a custom Adapter layout with:<br>
 * 1. Icon.<br>
 * 2. Title Text.<br>
 * 3. Summary Text.<br><br>
 * For example:
 * <pre>{@code
 * <LinearLayout
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:orientation="horizontal">
 *
 *         <ImageView
 *             android:id="@+id/ivItemIcon"
 *             android:layout_width="@dimen/clv_icon_size"
 *             android:layout_height="@dimen/clv_icon_size" />
 *
 *         <LinearLayout
 *             android:layout_width="wrap_content"
 *             android:layout_height="wrap_content"
 *             android:layout_marginHorizontal="@dimen/clv_margin"
 *             android:orientation="vertical">
 *
 *             <TextView
 *                 android:id="@+id/tvItemTitle"
 *                 style="@style/Ubuntu_BoldCondensedForTitle"
 *                 android:layout_width="wrap_content"
 *                 android:layout_height="wrap_content" />
 *
 *             <TextView
 *                 android:id="@+id/tvItemSummary"
 *                 style="@style/Ubuntu_LightNormal"
 *                 android:layout_width="wrap_content"
 *                 android:layout_height="wrap_content" />
 *
 *         </LinearLayout>
 *
 *     </LinearLayout> }</pre>
 * @see #setLayoutResId For adjust the layout view.
 * @see #set
 */
@SuppressWarnings("unused")
public class CustomListView extends ListView {

    /**
     * The adapter wraps listItems itself, so the setters change this list in place and only notify
     * the adapter.
     */
    private CustomAdapter adapter;
    /**
     * Starts empty so the XML and array constructors have a list to clear and refill.
     */
    private ArrayList<CustomItem> listItems = new ArrayList<>();
    private Context context;

    /**
     * Constructor for layout XML
     * @param context current activity context
     * @param attrs attributes in xml
     */
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createAdapter();
    }

    /**
     * Constructor with an initial list
     * @param context current activity context
     * @param items list of the items view that has title string and icon resource
     * @param backgroundResId background resource, ignored if not positive
     */
    public CustomListView(Context context, ArrayList<CustomItem> items, int backgroundResId) {
        super(context);
        // background
        if (backgroundResId > 0)
            this.setBackgroundResource(backgroundResId);

        this.context = context;
        // The caller's list is kept, not copied; later changes by the caller show in the view
        // after a notify.
        listItems = items;

        createAdapter();
    }

    /**
     * A standard ListView that has Image icon resources for the item.
     * @param context  current activity
     * @param icons    array of icons
     * @param strNames array of strings for labels.
     */
    @SuppressWarnings("unused")
    public CustomListView(Context context, int[] icons, String[] strNames) {
        super(context);
        this.context = context;
        // The adapter must exist before set, which calls notifyDataSetChanged on it.
        createAdapter();
        set(icons, strNames);
    }

    /**
     * A standard ListView that has Image icon resources for the item.
     * @param icons   array of icons
     * @param labels array of strings for labels.
     */
    public void set(int[] icons, String[] labels) {
        // Clearing in place keeps the adapter bound to the same list. icons must have at least
        // labels.length entries, and neither array may be null.
        listItems.clear();
        for (int i = 0; i < labels.length; i++) {
            listItems.add(new CustomItem(
                    icons[i],
                    labels[i], null));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A standard ListView that has Image icon resources for the item, label, and summary.
     * For example, you can set the list of the server IP or devices name, so you can add
     * the item info like Connected (status), speed, etc.
     *
     * @param icons    array of icons
     * @param labels   array of strings for labels.
     * @param summary array of strings for summary content
     */
    public void set(int[] icons, String[] labels, String[] summary) {
        listItems.clear();
        for (int i = 0; i < labels.length; i++) {
            // A null icons array gives icon 0 (no icon); a null summary array gives an empty
            // summary, which hides the summary view.
            listItems.add(new CustomItem(
                    (icons == null) ? 0 : icons[i],
                    labels[i],
                    (summary == null) ? "" : summary[i]));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Set the list (without arrays) to the ListView.
     * Best used for non-static contents.
     *
     * @param strings All strings for the listView
     */
    @SuppressWarnings("unused")
    public void setStrings(ArrayList<String> strings) {
        listItems.clear();
        // A null or empty list clears all items.
        if (!(strings == null || strings.isEmpty())) {
            for (String string : strings) {
                listItems.add(new CustomItem(string));
            }
        }
        // Moves to the first row only when there is something to select.
        if (!listItems.isEmpty()) setSelection(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Method to pass an array list of items for the custom list view.
     * @param items of the custom list view with custom properties.
     */
    public void set(ArrayList<CustomItem> items) {
        // the list kept from the constructor may be the one given here: copy it before clearing
        if (items == listItems) items = new ArrayList<>(items);
        listItems.clear();
        if (!(items == null || items.isEmpty())) {
            // Items are copied into listItems by reference, so changing one later and notifying
            // updates its row.
            for (CustomItem item : items) {
                listItems.add(item);
            }
        }
        if (!listItems.isEmpty()) setSelection(0);
        adapter.notifyDataSetChanged();
    }

    /*
     * ==================== INDIVIDUAL METHODS ==================== *
     */

    public void setItemTitle(int itemIndex, String title) {
        // itemIndex must be within the current list size.
        listItems.get(itemIndex).title = title;
        this.notifyDataSetChanged();
    }

    public void setItemSummary(int itemIndex, String summary) {
        listItems.get(itemIndex).summary = summary;
        this.notifyDataSetChanged();
    }

    /**
     * Summaries are set from index 0 onward; strNames must not be longer than the list.
     */
    public void updateSummary(String[] strNames) {
        for (int i = 0; i < strNames.length; i++) {
            listItems.get(i).summary = strNames[i];
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /*
     * ==================== PRIVATE METHODS ==================== *
     */

    /**
     * Creates the adapter for the list items and attaches it to this list view.
     */
    private void createAdapter() {
        // context is assigned before this call in every constructor.
        adapter = new CustomAdapter(context, listItems);
        setAdapter(adapter);
    }

    @SuppressWarnings("all")
    public CustomAdapter getAdapter() {
        return adapter;
    }

    /**
     * Title-only layout: ids of 0 turn off the icon, loading view and color handling in the
     * adapter. The summary view is also left out, so items with a summary would fail.
     */
    public void setLayoutResId(int layoutItemId, int titleId) {
        this.setLayoutResId(layoutItemId, 0, titleId, 0, 0, 0, 0);
    }

    /**
     * Method to define all layout related views
     * @param layoutItemId row item layout (this view)
     * @param iconId        image icon
     * @param titleId   title view
     * @param summaryId     summary view
     * @param loadingId     progress loading view
     * @param textColorTitle    Title text color
     * @param textColorTitleSummary Summary text color
     */
    public void setLayoutResId(int layoutItemId, int iconId, int titleId, int summaryId, int loadingId,
                               int textColorTitle, int textColorTitleSummary) {
        // Must be set before rows are built; rows already created keep their old layout.
        adapter.setLayoutItemRes(layoutItemId, iconId, titleId, summaryId, loadingId,
                textColorTitle, textColorTitleSummary);
    }
}
