/*
 * Carries a payment outcome between processes as a Parcelable, with Gson names for JSON. The
 * parcel constructor reads fields in the exact order writeToParcel writes them, and CREATOR
 * rebuilds instances from that stream.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PayResult(
    @SerializedName("sdkOrderId")
    val sdkOrderId: String,
    @SerializedName("sessionId")
    val sessionId: String?,
    @SerializedName("paymentId")
    val paymentId: String?,
    @SerializedName("code")
    val code: Int
) : Parcelable {

    /**
     * A null first string becomes an empty sdkOrderId, because that property is non-null; the two
     * optional ids keep null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sdkOrderId)
        parcel.writeString(sessionId)
        parcel.writeString(paymentId)
        parcel.writeInt(code)
    }

    override fun describeContents(): Int {
        return 1
    }

    companion object CREATOR : Parcelable.Creator<PayResult> {
        override fun createFromParcel(parcel: Parcel): PayResult {
            return PayResult(parcel)
        }

        override fun newArray(size: Int): Array<PayResult?> {
            return arrayOfNulls(size)
        }
    }
}
