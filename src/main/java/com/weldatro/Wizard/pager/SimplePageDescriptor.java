/*
 * Holds a page's fragment tag and title, and carries them through a Parcel so the descriptor list
 * can be saved and restored.
 */
package com.weldatro.Wizard.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page descriptor made of a fragment tag and a title.
 */
public class SimplePageDescriptor implements PageDescriptor {

    public static final Parcelable.Creator<SimplePageDescriptor> CREATOR =
            new Parcelable.Creator<SimplePageDescriptor>() {
                public SimplePageDescriptor createFromParcel(Parcel in) {
                    // Reads the tag and then the title, the same order in which writeToParcel
                    // writes them.
                    return new SimplePageDescriptor(in.readString(), in.readString());
                }

                public SimplePageDescriptor[] newArray(int size) {
                    return new SimplePageDescriptor[size];
                }
            };

    private final String tag;
    private final String title;

    public SimplePageDescriptor(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    @Override
    public String getFragmentTag() {
        return tag;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tag);
        out.writeString(title);
    }
}
