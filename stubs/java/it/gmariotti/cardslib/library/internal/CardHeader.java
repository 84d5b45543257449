package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/** Stand-in for the card library's card header: the layout it inflates and its title. */
public class CardHeader {
    public final int layoutId;
    public String mTitle;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header layout. */
    public void setupInnerViewElements(View view) {
    }
}
