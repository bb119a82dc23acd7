/*
 * Base RecyclerView adapter holding a typed item list and a LayoutInflater for subclasses, which
 * build the views. getItemCount follows the list size, and no method here calls notify, so callers
 * must refresh the view after a change.
 */
package com.brileto.colorphonecallscreen.adapter2;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected ArrayList<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * With clear true the list is replaced, otherwise the new items are appended; a null list
     * changes nothing, even with clear true.
     */
    public void setItems(ArrayList<T> list, boolean clear) {
        if (list != null) {
            if (clear) {
                this.items.clear();
            }
            this.items.addAll(list);
        }
    }

    public void removeItem(int index) {
        // Only the upper bound is checked, so a negative index still throws.
        if (items != null && items.size() > index) {
            this.items.remove(index);
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
