package com.Video.Magic.v.FlyVideo.My_Creation_Module.StickyHeader;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a grid in sections: each section is one header row followed by its items. For
 * sections of 2 and 3 items the adapter positions are header 0, items 1-2, header 3, items 4-6.
 * Subclasses give the counts and make and bind the two kinds of holder.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Number of sections.
     */
    public abstract int getGroupCount();

    /**
     * Number of items in the section, its header not counted.
     */
    public abstract int getChildCount(int section);

    public abstract HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void bindHeader(HeaderHolder holder, int section);

    /**
     * position is the item's index inside its section.
     */
    public abstract void bindItem(ItemHolder holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getGroupCount(); section++) {
            count += 1 + getChildCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER)
            return onCreateHeaderViewHolder(parent, 0);
        return onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0)
            bindHeader((HeaderHolder) holder, place[0]);
        else
            bindItem((ItemHolder) holder, place[0], place[1]);
    }

    /**
     * The section of an adapter position and the item's index in it, -1 for the header.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < getGroupCount(); section++) {
            int size = 1 + getChildCount(section);
            if (position < start + size)
                return new int[]{section, position - start - 1};
            start += size;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }
}
