/*
 * Adds nothing to CustomListView. Its (Context, AttributeSet) constructor is the one used when
 * inflating the view from XML.
 */
package pl.daldazo.bestwifikeeper.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavotro.lib.ui.CustomListView;

public class ListViewInfo extends CustomListView {

    public ListViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
