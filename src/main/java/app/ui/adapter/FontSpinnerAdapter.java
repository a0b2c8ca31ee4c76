/*
 * Supplies spinner rows for a list of fonts, each row showing the font's name drawn in that font,
 * which is loaded from the asset path of the item. Item ids are simply positions, and a row view
 * passed in for reuse is kept instead of inflating a new one.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.media.model.FontItem;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.view.CustomViews.FontHelper;

import java.util.ArrayList;

public class FontSpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<FontItem> items;

    public FontSpinnerAdapter(Context context, ArrayList<FontItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A new row is inflated only when the spinner has no view to reuse.
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_single_item, parent, false);
        }
        TextView text = view.findViewById(R.id.text1);
        text.setText(items.get(position).getName());
        // A Typeface is built from the asset on every call, and the path must name a font file
        // under assets or createFromAsset throws.
        text.setTypeface(Typeface.createFromAsset(context.getAssets(),items.get(position).getPath()));
        FontHelper.applyFont(context,text,items.get(position).getPath());
        return view;
    }

}
