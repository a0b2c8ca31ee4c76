package app.ui.callback;

import android.view.View;

/**
 * Told when an item is taken out of the selection, with the remove button's view and the item.
 */
public interface SelectionListener<T> {
    void onItemRemoved(View view, T item);
}
