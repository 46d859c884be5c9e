/*
 * Carries one nullable provider name across a Parcel: writeToParcel writes just that string and
 * CREATOR reads it back the same way, so a null name survives the round trip.
 */
package com.zenrario.ui.fragment.startline_game_fragment.modal

import android.os.Parcel
import android.os.Parcelable

/** A game provider, handed between screens in the PROVIDER extra. */
class Result(var providerName: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(providerName)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Result> {
        override fun createFromParcel(parcel: Parcel) = Result(parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<Result>(size)
    }
}
