/*
 * Shows contacts as rows with a letter header, a colored avatar circle, a name, an optional theme
 * label and a check icon, and tracks which contacts the user has ticked. onBindViewHolder draws
 * each row from its ContactItem and wires both the row and the check icon to toggleSelection.
 * toggleSelection flips the item's selected flag, updates selectedContacts and reports that live
 * list to the ContactListener. The contacts list is the caller's own object, and setData edits it
 * in place.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContactItem> contacts;
    private Typeface typeface;
    /**
     * Holds ticked items in the order they were ticked. The same list object goes to the listener
     * on every toggle, so a listener that keeps it sees later changes.
     */
    private List<ContactItem> selectedContacts = new ArrayList<>();
    /**
     * Avatar colors are chosen by row position. The array has 19 entries, which matches the
     * modulus used when binding.
     */
    private String[] colors = new String[]{"#689F38", "#757575", "#9C27B0", "#673AB7", "#DB4437", "#0F9D58", "#0097A7", "#FF5722",
            "#4285F4", "#757575", "#9C27B0", "#FF5722", "#673AB7", "#DB4437", "#0F9D58", "#689F38", "#0F9D58", "#0097A7", "#FF5722"};

    public ContactAdapter(Context context, List<ContactItem> contactItems) {
        this.context = context;
        this.contacts = contactItems;
        typeface = FontProvider.getRegularTypeface();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactHolder) {
            final ContactHolder contactHolder = (ContactHolder) holder;
            final int pos = position;
            final ContactItem item = contacts.get(position);
            String letter = item.getSortLetter();
            // The letter header shows only on the first row of each letter group: sort letters A,
            // A, B give visible, invisible, visible. INVISIBLE keeps the header's space so names
            // stay aligned. Groups are only contiguous when the rows come sorted by sort letter.
            if (position == 0 || !contacts.get(position - 1).getSortLetter().equals(letter)) {
                contactHolder.letterText.setVisibility(View.VISIBLE);
            } else {
                contactHolder.letterText.setVisibility(View.INVISIBLE);
            }
            contactHolder.letterText.setText(item.getSortLetter());
            contactHolder.nameText.setText(item.getName());
            ((GradientDrawable) contactHolder.headImage.getBackground()).setColor(Color.parseColor(colors[position % 19]));
            // The theme label is hidden when the theme is null or equals "1.1". GONE removes its
            // space from the row.
            if (item.getTheme() != null && !"1.1".equals(item.getTheme())) {
                contactHolder.themeText.setVisibility(View.VISIBLE);
                contactHolder.themeText.setText(item.getTheme());
            } else {
                contactHolder.themeText.setVisibility(View.GONE);
            }
            // The icon is set from the item's flag on every bind, because a recycled holder still
            // shows the previous row's icon.
            if (item.selected) {
                contactHolder.checkBox.setImageResource(R.drawable.ic_select_blue_24dp);
            } else {
                contactHolder.checkBox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            }

            // The row and the icon toggle the same item, so a tap on either has the same effect.
            contactHolder.flItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(v, contactHolder, pos);
                }
            });
            contactHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(v, contactHolder, pos);

                }
            });
        }
    }

    /**
     * Flips the flag and sets the icon directly on the holder instead of rebinding, then keeps
     * selectedContacts in step. An item is added only when it was unselected, so repeated taps
     * never add it twice.
     */
    private void toggleSelection(View v, ContactHolder holder, int pos) {
        ContactItem item = contacts.get(pos);
        Logger.logError("contact", "是否勾选：" + pos + "-->" + item.selected);
        if (item.selected) {
            item.selected = false;
            holder.checkBox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            selectedContacts.remove(item);
        } else {
            item.selected = true;
            holder.checkBox.setImageResource(R.drawable.ic_select_blue_24dp);
            selectedContacts.add(item);
        }

        // With no listener the selection still changes; only the callback is skipped.
        if (listener != null) {
            listener.onItemChecked(v, pos, selectedContacts);
        }
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        private FrameLayout flItem;
        private TextView letterText;
        private ImageView headImage;
        private TextView nameText;
        private TextView themeText;
        private ImageView checkBox;

        /**
         * This is an inner class so it can read the adapter's regular typeface, which the
         * constructor sets before any holder exists. The letter header uses the medium face
         * instead.
         */
        public ContactHolder(View itemView) {
            super(itemView);
            flItem = itemView.findViewById(R.id.fl_item);
            letterText = itemView.findViewById(R.id.tv_letter);
            headImage = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
            themeText = itemView.findViewById(R.id.tv_theme);
            checkBox = itemView.findViewById(R.id.iv_checkbox);

            letterText.setTypeface(FontProvider.getMediumTypeface());
            nameText.setTypeface(typeface);
            themeText.setTypeface(typeface);
        }
    }

    private ContactListener listener;

    public void setListener(ContactListener l) {
        this.listener = l;
    }

    public interface ContactListener {
        void onItemChecked(View view, int pos, List<ContactItem> items);
    }

    /**
     * Appends the given contacts to the adapter's own list, clearing it first when isCleanPage is
     * true; a null argument changes nothing. It makes no notify call, so the caller must refresh
     * the view. selectedContacts is left as it is.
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
