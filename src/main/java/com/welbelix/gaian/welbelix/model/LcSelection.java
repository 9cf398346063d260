/*
 * An item of a pick list whose selected flag can be changed; setSelected is its only mutator. The
 * list is rebuilt on the receiving side of an Intent through CREATOR, so writeToParcel and the
 * Parcel constructor must handle the same fields in the same order.
 */
package com.welbelix.gaian.welbelix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state, district or landing centre that can be picked in a list. It is Parcelable because
 * the picked list goes back to the caller inside an Intent.
 */
public class LcSelection implements Parcelable {
    private String id;
    private String name;
    private boolean selected;

    public LcSelection(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Reads id, then name, then one byte, in the order writeToParcel writes them; any byte other
     * than 0 counts as selected. Adding a field means changing both methods in step.
     */
    protected LcSelection(Parcel in) {
        id = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<LcSelection> CREATOR = new Creator<LcSelection>() {
        @Override
        public LcSelection createFromParcel(Parcel in) {
            return new LcSelection(in);
        }

        @Override
        public LcSelection[] newArray(int size) {
            return new LcSelection[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // The boolean goes as one byte: 1 for selected and 0 otherwise.
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
