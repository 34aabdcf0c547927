package com.mitalor.model;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;

/**
 * Contact identity is the phone number alone; name and selected count only as content.
 */
public class ContactModel {

    public static DiffUtil.ItemCallback<ContactModel> diffCallback
            = new DiffUtil.ItemCallback<ContactModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContactModel oldItem, @NonNull ContactModel newItem) {
            return oldItem.phone.equals(newItem.phone);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContactModel oldItem, @NonNull ContactModel newItem) {
            // equals compares only phone, so name and selected state are compared here too.
            return oldItem.equals(newItem) && oldItem.name.equals(newItem.name)
                    && oldItem.selected.equals(newItem.selected);
        }
    };

    public String name;
    public String phone;
    /**
     * New contacts start selected.
     */
    public Boolean selected = true;

    public ContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactModel) {
            ContactModel contactModel = (ContactModel) obj;
            // phone must be non-null, or this comparison throws NullPointerException.
            return contactModel.phone.equals(this.phone);
        }
        return false;
    }
}
