/*
 * Describes a purchase request passed between processes; its fields carry Gson names for JSON and
 * are flattened into a Parcel. writeToParcel and the parcel constructor must keep the same field
 * order: three strings, two ints, then two nullable strings. Adding or reordering a field on one
 * side only misaligns every later read.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SdkOrder(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("sdkOrderId")
    val sdkOrderId: String,
    @SerializedName("productId")
    val productId: String,
    @SerializedName("productType")
    val productType: Int,
    @SerializedName("sdkVersionCode")
    val sdkVersionCode: Int,
    @SerializedName("obfuscatedAccountId")
    val obfuscatedAccountId: String?,
    @SerializedName("obfuscatedProfileId")
    val obfuscatedProfileId: String?
) : Parcelable {

    /**
     * Null reads of the three leading strings fall back to empty strings so the non-null
     * properties stay valid; the last two strings keep null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(sdkOrderId)
        parcel.writeString(productId)
        parcel.writeInt(productType)
        parcel.writeInt(sdkVersionCode)
        parcel.writeString(obfuscatedAccountId)
        parcel.writeString(obfuscatedProfileId)
    }

    override fun describeContents(): Int {
        return 1
    }

    companion object CREATOR : Parcelable.Creator<SdkOrder> {
        override fun createFromParcel(parcel: Parcel): SdkOrder {
            return SdkOrder(parcel)
        }

        override fun newArray(size: Int): Array<SdkOrder?> {
            return arrayOfNulls(size)
        }
    }
}
