/*
 * Holds a customer's approval for an appointment as a customer id plus an array of MassnahmeZiel
 * entries. It is passed between Android components as a Parcelable or Serializable, and can be
 * flattened into a string-only form for JSON. The parcel constructor must read the id and then the
 * array, in the same order writeToParcel writes them.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.BackendId
import java.io.Serializable

data class TerminKundenBewilligung(var kid: BackendId? = null, var massnahmenZiele: Array<MassnahmeZiel> = arrayOf()) : Parcelable, Serializable {
  companion object {
    @JvmStatic
    fun neuerTermin(kid: BackendId, massnahmenZiele: List<MassnahmeZiel>) = TerminKundenBewilligung(kid, massnahmenZiele.toTypedArray())
    @JvmStatic
    fun vomServer(kid: BackendId, massnahmenZiele: List<MassnahmeZiel>) = TerminKundenBewilligung(kid, massnahmenZiele.toTypedArray())

    @JvmField
    val CREATOR: Parcelable.Creator<TerminKundenBewilligung> = object : Parcelable.Creator<TerminKundenBewilligung> {
      override fun createFromParcel(parcel: Parcel): TerminKundenBewilligung {
        return TerminKundenBewilligung(parcel)
      }

      override fun newArray(size: Int): Array<TerminKundenBewilligung?> {
        return arrayOfNulls(size)
      }
    }

    private const val serialVersionUID = 1345540503439978152L
  }

  /**
   * Each element read from the parcel is cast to MassnahmeZiel, so any other stored type throws
   * ClassCastException.
   */
  constructor(parcel: Parcel) : this(
    parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
    readParcelableArray(parcel, MassnahmeZiel::class.java.classLoader).map { it as MassnahmeZiel }.toTypedArray()
  )

  override fun describeContents() = 0
  /**
   * True if at least one entry has a lid or a bzid; an empty array gives false.
   */
  fun hatMassnahmeOderZiel() = massnahmenZiele.any { it.lid != null || it.bzid != null }

  // Einträge mit refid werden als Dokumentationsinhalte übernommen, die übrigen als Maßnahmen über ihre lid
  fun toTerminKundenBewilligungForJson(): TerminKundenBewilligungForJson = massnahmenZiele.firstOrNull().let { TerminKundenBewilligungForJson(kid?.get() ?: "", kbid = it?.kbid?.get(), massnahmen = massnahmenZiele.filter { z -> z.refid == null }.mapNotNull { it.lid?.get() }.toTypedArray(), dokumentationsinhalte = massnahmenZiele.mapNotNull { it.refid }.toTypedArray()) }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(kid, flags)
    dest.writeParcelableArray(massnahmenZiele, flags)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as TerminKundenBewilligung

    if (kid != other.kid) return false
    // Arrays are compared by content, because the generated data class equals would compare array
    // references.
    if (!massnahmenZiele.contentEquals(other.massnahmenZiele)) return false

    return true
  }

  override fun hashCode(): Int {
    // A null kid contributes 0; for example, a kid hash of 5 and an array hash of 7 give 31*5+7 =
    // 162.
    var result = kid?.hashCode() ?: 0
    result = 31 * result + massnahmenZiele.contentHashCode()
    return result
  }

  /**
   * kid is empty when the source id was null, and kbid is taken only from the first entry.
   */
  data class TerminKundenBewilligungForJson(var kid: String, var kbid: String?, var dokumentationsinhalte: Array<String>, var massnahmen: Array<String>) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as TerminKundenBewilligungForJson

      if (kid != other.kid) return false
      if (kbid != other.kbid) return false
      if (!dokumentationsinhalte.contentEquals(other.dokumentationsinhalte)) return false
      if (!massnahmen.contentEquals(other.massnahmen)) return false

      return true
    }

    override fun hashCode(): Int {
      // Matches the content-based equals, with a null kbid counting as 0.
      var result = kid.hashCode()
      result = 31 * result + (kbid?.hashCode() ?: 0)
      result = 31 * result + dokumentationsinhalte.contentHashCode()
      result = 31 * result + massnahmen.contentHashCode()
      return result
    }
  }
}
