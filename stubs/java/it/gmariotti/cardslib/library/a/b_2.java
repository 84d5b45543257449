package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** Stand-in for the card library's card: the context it is drawn in. */
public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
