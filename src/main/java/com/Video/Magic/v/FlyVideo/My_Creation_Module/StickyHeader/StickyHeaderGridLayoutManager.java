package com.Video.Magic.v.FlyVideo.My_Creation_Module.StickyHeader;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout for a StickyHeaderGridAdapter: a header takes a whole row, each item one column.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    private RecyclerView.Adapter adapter;
    private int headerShadowSize;

    public StickyHeaderGridLayoutManager(int columns) {
        // GridLayoutManager does not use the context it is given.
        super(null, columns);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter instanceof StickyHeaderGridAdapter
                        && adapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER)
                    return getSpanCount();
                return 1;
            }
        });
    }

    /**
     * Height in pixels of the shadow under a header. It is only stored: headers scroll with the
     * grid and draw no shadow.
     */
    public void setHeaderShadowSize(int size) {
        headerShadowSize = size;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        adapter = view.getAdapter();
    }
}
