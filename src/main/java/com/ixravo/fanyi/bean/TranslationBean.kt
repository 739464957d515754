/*
 * Carries a source and translated text with their two language values through an Android Parcel.
 */
package com.ixravo.fanyi.bean

import android.os.Parcel
import android.os.Parcelable

class TranslationBean(val fromText:String, val toText:String, val fromLanguage:String, val toLanguage:String):
    Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, and turns a null string into
     * an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fromText)
        parcel.writeString(toText)
        parcel.writeString(fromLanguage)
        parcel.writeString(toLanguage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework looks up the companion named CREATOR to rebuild instances and
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<TranslationBean> {
        override fun createFromParcel(parcel: Parcel): TranslationBean {
            return TranslationBean(parcel)
        }

        override fun newArray(size: Int): Array<TranslationBean?> {
            return arrayOfNulls(size)
        }
    }

}
