package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** Stand-in for the card library's card with a header and a list of rows. */
public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: the header, then the options, then the rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** The layout of one row. */
    public abstract int d();

    /** Fills one inflated row layout. */
    public abstract View a(c_2 row, View rowView);

    /** The library's progress-bar option; this stand-in draws no progress bar. */
    protected void a(boolean useProgressBar) {
    }

    /** A row. */
    public static class c_2 {
        public d_2 listener;
    }

    /** A row of a card. */
    public static class a_3 extends c_2 {
        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Called when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }
}
