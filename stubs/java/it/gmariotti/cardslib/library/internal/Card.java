package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/** Stand-in for the card library's card: the context it is drawn in. */
public class Card {
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
