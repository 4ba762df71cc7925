/*
 * Describes a pager page by fragment tag and title; implementers must also be Parcelable.
 */
package com.weldatro.Wizard.pager;

import android.os.Parcelable;

public interface PageDescriptor extends Parcelable {

    String getFragmentTag();

    String getTitle();
}
