package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** Stand-in for the card library's card with a header and a list of rows. */
public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: the header, then the options, then the rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Fills one inflated row layout. */
    public abstract View setupChildView(ListObject row, View rowView);

    /** This stand-in draws no progress bar. */
    protected void setUseProgressBar(boolean useProgressBar) {
    }

    /** A row. */
    public static class ListObject {
        public OnItemClickListener listener;
    }

    /** A row of a card. */
    public static class DefaultListObject extends ListObject {
        /**
         * The parent card is ignored here, while the library's row keeps it.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /** Called when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }
}
