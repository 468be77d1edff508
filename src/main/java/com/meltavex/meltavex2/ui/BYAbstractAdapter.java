/*
 * Holds the list of items and the click listener, and hands each row's item to the subclass for
 * binding. setData swaps in a whole new list and redraws every row. Each BasicViewHolder belongs
 * to its adapter, so a tap on its row looks up that row's item in the adapter's current list and
 * passes it to the listener.
 */
package com.meltavex.meltavex2.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a list of items. A tap on an item's view reports the item to the click
 * listener; subclasses bind one item to its holder.
 */
public abstract class BYAbstractAdapter<T, VH extends BYAbstractAdapter.BasicViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final AdapterClickListener<T> clickListener;
    /**
     * Never null: setData swaps in an empty list when given null, so getItemCount and the tap
     * handler can always read it.
     */
    private List<T> data = new ArrayList<>();

    public BYAbstractAdapter(AdapterClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Turns the framework's position into the item at that position, so subclasses bind items
        // rather than indexes.
        onBindViewHolder(holder, data.get(position));
    }

    public abstract void onBindViewHolder(VH holder, T item);

    protected View inflate(@LayoutRes int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public interface AdapterClickListener<T> {
        void onItemClicked(T item);
    }

    /**
     * Binds the subclass's annotated views and reports taps on the item view.
     */
    public class BasicViewHolder extends RecyclerView.ViewHolder {

        public BasicViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated view fields of the concrete holder subclass, because `this` is
            // that subclass.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is checked against the list as it is now. It is NO_POSITION
                    // while the row is being removed or laid out. It can also be past the end when
                    // setData has given a shorter list before the next layout. In either case the
                    // tap is dropped.
                    final int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION
                            && position < data.size()) {
                        clickListener.onItemClicked(data.get(position));
                    }
                }
            });
        }
    }
}
