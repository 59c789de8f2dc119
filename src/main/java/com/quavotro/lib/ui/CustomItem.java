package com.quavotro.lib.ui;

/**
 * Model class for a row item in the list view, each row with 3 types of info:
 * 1. Title text
 * 2. Summary text
 * 3. Icon image
 */
public class CustomItem {
    public int iconRes;
    public String title;
    public String summary;
    public Object data;

    /**
     * All fields stay at their defaults: icon 0, which the adapter treats as no icon, and null
     * texts, which hide their views.
     */
    public CustomItem() {
    }

    /**
     * For list with title only
     * @param title string
     */
    public CustomItem(String title) {
        // With icon 0 and a null summary the row shows only the title.
        this.title = title;
    }

    /**
     * For list with Icon and title only
     * @param iconRes is a drawable.
     * @param title string
     */
    public CustomItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    /**
     * For list with Icon, title, and summary
     * @param iconRes is a drawable.
     * @param title string
     * @param summary string
     */
    public CustomItem(int iconRes, String title, String summary) {
        // Argument order here differs from the field order; iconRes comes first in the signature.
        this.title = title;
        this.summary = summary;
        this.iconRes = iconRes;
    }

    /**
     * For list with Icon, title, summary, and object for data extra
     * @param iconRes is a drawable.
     * @param title string
     * @param summary string
     * @param data an extra object to be added in the item
     */
    public CustomItem(int iconRes, String title, String summary, Object data) {
        this.title = title;
        this.summary = summary;
        this.iconRes = iconRes;
        // Extra payload for the caller; the adapter never reads it.
        this.data = data;
    }
}
