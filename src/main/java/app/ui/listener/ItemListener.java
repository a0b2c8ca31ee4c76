package app.ui.listener;

import android.view.View;

/**
 * Told when a row of a list is tapped, with the tapped view and the row's item.
 */
public interface ItemListener<T> {
    void onItemClick(View view, T item);
}
