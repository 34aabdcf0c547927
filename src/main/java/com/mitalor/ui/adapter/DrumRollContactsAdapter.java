/*
 * Lists contacts with checkboxes in a fast-scroll RecyclerView, using ListAdapter diffing with
 * ContactModel.diffCallback. Selection state lives in each ContactModel's mutable selected field,
 * not in the adapter. The adapter keeps its own reference to the last submitted list, so
 * selectAll, deselectAll and getSelectedItems act on the same objects that are displayed. The host
 * context is bound as ContactsSelectionListener on attach and released on detach, and every
 * checkbox toggle writes back to its model and then notifies that listener. Fast-scroll section
 * labels are the uppercase first letter of each name.
 */
package com.mitalor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitalor.R;
import com.mitalor.model.ContactModel;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DrumRollContactsAdapter extends ListAdapter<ContactModel, DrumRollContactsAdapter.ContactViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Non-null only while the adapter is attached to a RecyclerView.
     */
    private ContactsSelectionListener listener;
    /**
     * Mirrors the argument of the latest submitList call; it is null before the first call or
     * after submitting null.
     */
    private List<ContactModel> list;

    public DrumRollContactsAdapter() {
        super(ContactModel.diffCallback);
    }

    @Override
    public void submitList(@Nullable List<ContactModel> list) {
        // Stored before handing the list to ListAdapter, so the bulk helpers below see the same
        // list that is displayed.
        this.list = list;
        Log.d("pling1", "submitList: " + (list != null ? list.size() : 0));
        super.submitList(list);
    }

    /**
     * Mutates the models in place without submitting a new list, so no diff runs.
     * notifyDataSetChanged then rebinds every row so the checkboxes match the cleared flags. With
     * a null list it only rebinds.
     */
    public void deselectAll() {
        if (list != null) {
            for (ContactModel c : list) {
                c.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        if (list != null) {
            for (ContactModel c : list) {
                c.selected = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in display order; it is empty when nothing is selected or no list was
     * submitted.
     */
    public List<ContactModel> getSelectedItems() {
        List<ContactModel> selected = new ArrayList<>();
        if (list != null) {
            for (ContactModel c : list) {
                if (c.selected) {
                    selected.add(c);
                }
            }
        }
        return selected;
    }

    /**
     * Returns the stored reference itself, which may be null, not a copy.
     */
    public List<ContactModel> getList() {
        return list;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        // Attaching to a RecyclerView whose context does not implement the listener throws, so the
        // host must implement it before setting the adapter.
        if (context instanceof ContactsSelectionListener) {
            listener = (ContactsSelectionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement ContactsSelectionListener");
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Cleared so the adapter holds no reference to the host after detach.
        listener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Expects a non-empty name; for example, "alice" gives the section label "A".
        return getItem(position).name.substring(0, 1).toUpperCase();
    }

    public interface ContactsSelectionListener {
        void onSelectContact();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, phoneView;
        CheckBox checkBox;

        ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvNumber);
            checkBox = itemView.findViewById(R.id.cbSelect);
        }

        void bind(ContactModel model) {
            nameView.setText(model.name);
            phoneView.setText(model.phone);
            checkBox.setChecked(model.selected);

            // The listener is replaced on every bind. It finds its model by the holder's current
            // adapter position when the box is toggled, so it updates whichever contact the row
            // shows at that moment.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                getItem(getAdapterPosition()).selected = isChecked;
                listener.onSelectContact();
            });
        }
    }
}
