/*
 * Binds contacts into rows with a colored avatar, a name, a theme label and a check icon, and
 * keeps selectedContacts in step with each item's selected flag. setMode stores the mode and
 * rebinds every row; onBindViewHolder reads the mode to show or hide the icon and to enable the
 * row. toggleSelection reports the live selection list to the RemoveContactListener. The
 * SectionIndexer methods let a scroller find rows by first letter, and setData edits the caller's
 * contacts list in place.
 */
package com.brileto.colorphonecallscreen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact list for removal, with two modes. Mode 0 shows checkboxes and lets rows be toggled. Mode
 * 1 hides them and clears the selection of each row as it is bound. Section indexes are
 * character codes of the first letter.
 */
public class RemoveContactAdapter extends RecyclerView.Adapter implements SectionIndexer {
    private Context context;
    private List<ContactItem> contacts;
    private Typeface typeface;

    /**
     * Starts at 1, so no row can be ticked until setMode(0) is called. For values other than 0 and
     * 1, binding changes neither the icon's visibility nor the row's enabled state, so the
     * recycled view keeps what it had.
     */
    public int mode = 1;
    /**
     * This list is public and shared. The same object is passed to the listener on each toggle,
     * and binding in mode 1 removes items from it.
     */
    public List<ContactItem> selectedContacts = new ArrayList<>();
    private String[] colors = new String[]{"#689F38", "#757575", "#9C27B0", "#673AB7", "#DB4437", "#0F9D58", "#0097A7", "#FF5722",
            "#4285F4", "#757575", "#9C27B0", "#FF5722", "#673AB7", "#DB4437", "#0F9D58", "#689F38", "#0F9D58", "#0097A7", "#FF5722"};

    public RemoveContactAdapter(Context context, List<ContactItem> contactItems) {
        this.context = context;
        this.contacts = contactItems;
        typeface = FontProvider.getRegularTypeface();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemoveContactHolder(LayoutInflater.from(context).inflate(R.layout.item_remove_contact_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RemoveContactHolder) {
            final RemoveContactHolder removeContactHolder = (RemoveContactHolder) holder;
            final int pos = position;
            final ContactItem item = contacts.get(position);
            removeContactHolder.nameText.setText(item.getName());
            ((GradientDrawable) removeContactHolder.headImage.getBackground()).setColor(Color.parseColor(colors[position % 19]));
            // The theme label shows only when the theme is neither null nor empty; otherwise GONE
            // removes its space.
            if (item.getTheme() != null && !"".equals(item.getTheme())) {
                removeContactHolder.themeText.setVisibility(View.VISIBLE);
                removeContactHolder.themeText.setText(item.getTheme());
            } else {
                removeContactHolder.themeText.setVisibility(View.GONE);
            }
            // Mode 1 disables the row so it ignores clicks. The check icon keeps its listener, but
            // it is INVISIBLE, and invisible views receive no touch events.
            if (mode != 0) {
                if (mode == 1) {
                    removeContactHolder.checkBox.setVisibility(View.INVISIBLE);
                    removeContactHolder.flItem.setEnabled(false);
                    // Only rows that get bound are cleared and leave the selection. Items that are
                    // never bound keep their flag.
                    if (item.selected) {
                        item.selected = false;
                        selectedContacts.remove(item);
                    }
                }
            } else {
                removeContactHolder.checkBox.setVisibility(View.VISIBLE);
                removeContactHolder.flItem.setEnabled(true);
            }
            // The icon follows the flag after the mode step, so in mode 1 it always shows as
            // unselected.
            if (item.selected) {
                removeContactHolder.checkBox.setImageResource(R.drawable.ic_select_blue_24dp);
            } else {
                removeContactHolder.checkBox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            }
            // The row and the icon both call toggleSelection for the position captured at bind
            // time.
            removeContactHolder.flItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(v, removeContactHolder, pos);
                }
            });
            removeContactHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(v, removeContactHolder, pos);
                }
            });
        }
    }

    /**
     * Flips the flag and sets the icon directly instead of rebinding, then keeps selectedContacts
     * in step. An item is added only when it was unselected, so this path never adds it twice.
     */
    private void toggleSelection(View v, RemoveContactHolder holder, int pos) {
        ContactItem item = contacts.get(pos);
        if (item.selected) {
            item.selected = false;
            holder.checkBox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            selectedContacts.remove(item);
        } else {
            item.selected = true;
            holder.checkBox.setImageResource(R.drawable.ic_select_blue_24dp);
            selectedContacts.add(item);
        }
        Logger.logError("deletecontact", "Adapter中要删除的数据：-->"+selectedContacts.size());
        if (listener != null) {
            listener.onItemChecked(v, pos, selectedContacts);
        }
    }

    public void setListener(RemoveContactListener l) {
        listener = l;
    }

    private RemoveContactListener listener;

    public interface RemoveContactListener {
        void onItemChecked(View view, int pos, List<ContactItem> items);
    }

    /**
     * notifyDataSetChanged rebinds the rows, and that rebind applies the mode; in mode 1, each
     * rebound row loses its selection.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getSortLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return contacts.get(position).getSortLetter().charAt(0);
    }

    class RemoveContactHolder extends RecyclerView.ViewHolder {
        private FrameLayout flItem;
        private ImageView headImage;
        private TextView nameText;
        private TextView themeText;
        private ImageView checkBox;

        /**
         * This is an inner class so it can use the adapter's regular typeface, which the
         * constructor sets before any holder is created.
         */
        public RemoveContactHolder(View itemView) {
            super(itemView);
            flItem = itemView.findViewById(R.id.fl_item);
            headImage = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
            themeText = itemView.findViewById(R.id.tv_theme);
            checkBox = itemView.findViewById(R.id.iv_checkbox);

            nameText.setTypeface(typeface);
            themeText.setTypeface(typeface);
        }
    }

    /**
     * Appends the given contacts, clearing the list first when isCleanPage is true; a null
     * argument does nothing. It makes no notify call, so the caller must refresh the view.
     * selectedContacts is not touched.
     */
    public void setData(List<ContactItem> contacts, boolean isCleanPage) {
        if (contacts != null) {
            if (isCleanPage) {
                this.contacts.clear();
            }
            this.contacts.addAll(contacts);
        }
    }
}
