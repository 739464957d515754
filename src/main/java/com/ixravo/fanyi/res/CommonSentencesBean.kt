/*
 * Holds one phrasebook sentence in nine languages, built from one asset line by
 * CommonSentences.readData. It is Parcelable, so it can be passed in Android intents and bundles.
 */
package com.ixravo.fanyi.res

import android.os.Parcel
import android.os.Parcelable

data class CommonSentencesBean(
    val zh: String,
    val en: String,
    val jp: String,
    val kor: String,
    val th: String,
    val ru: String,
    val fra: String,
    val spa: String,
    val de: String,
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; a null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?:"",
        parcel.readString() ?:"",
        parcel.readString() ?:"",
        parcel.readString() ?:"",
        parcel.readString() ?:"",
        parcel.readString() ?:"",
        parcel.readString() ?:"",
        parcel.readString() ?:""
    )
    /**
     * Picks the text for a CommonLanguage entry. ru has no entry in CommonLanguage, so it can only
     * be read as a property.
     */
    fun getLanguageText(l: CommonLanguage): String{
        return when(l){
            CommonLanguage.zh ->  zh
            CommonLanguage.en ->  en
            CommonLanguage.jp ->  jp
            CommonLanguage.kor ->  kor
            CommonLanguage.fra ->  fra
            CommonLanguage.de ->  de
            CommonLanguage.spa ->  spa
            CommonLanguage.th ->  th
        }
    }


    /**
     * The write order must match the parcel constructor, zh first and de last, or the fields swap
     * when restored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zh)
        parcel.writeString(en)
        parcel.writeString(jp)
        parcel.writeString(kor)
        parcel.writeString(th)
        parcel.writeString(ru)
        parcel.writeString(fra)
        parcel.writeString(spa)
        parcel.writeString(de)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up this object by the name CREATOR to rebuild beans from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CommonSentencesBean> {
        override fun createFromParcel(parcel: Parcel): CommonSentencesBean {
            return CommonSentencesBean(parcel)
        }

        override fun newArray(size: Int): Array<CommonSentencesBean?> {
            return arrayOfNulls(size)
        }
    }
}
