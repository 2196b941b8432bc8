/*
 * Builds the JSON text of a bid request's user object with kotlinx.serialization. A non-null eid
 * map becomes a one-element eids list; otherwise only ext carries extId1. Null fields keep their
 * defaults, which Json.Default leaves out of the output.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object PFXBidRequestUserCreator {
  fun parameter(
    extId1: String? = null,
    eid: Map<String, Any?>? = null
  ): String {
    // A non-null eid takes precedence, so extId1 is dropped even when both arguments are passed.
    return if (eid != null) {
      Json.Default.encodeToString(
        UserData.serializer(), UserData(
          eids = EidsCreator.buildData(eid),
          ext = null
        )
      )
    } else {
      Json.Default.encodeToString(
        UserData.serializer(), UserData(
          ext = ExtData(extId1)
        )
      )
    }
  }

  @Serializable
  data class UserData(
    val eids: List<EidData>? = null,
    val ext: ExtData? = null
  )

  @Serializable
  data class ExtData(
    val extId1: String? = null,
  )

  @Serializable
  data class EidData(
    val source: String,
    val uids: List<UidData>
  )

  @Serializable
  data class UidData(
    val id: String,
    val atype: Int
  )

  object EidsCreator {
    fun buildData(eid: Map<String, Any?>): List<EidData> {
      val source = eid["source"] as? String
      val uids = eid["uids"] as? List<*>
      // If source or uids is missing or has the wrong type, the result is an empty list, which
      // encodes as "eids":[] rather than being left out.
      return if (source != null && uids != null) {
        listOf(
          EidData(
            source = source,
            uids = UidsCreator.buildData(uids),
          )
        )
      } else {
        listOf()
      }
    }

    object UidsCreator {
      fun buildData(uids: List<*>): List<UidData> {
        return uids.mapNotNull {
          // Entries that are not maps, or that lack a String id or an Int atype, are dropped; for
          // example, an atype of 1L fails the Int cast.
          val map = it as? Map<*, *> ?: return@mapNotNull null
          val id = map["id"] as? String
          val atype = map["atype"] as? Int
          if (id != null && atype != null) {
            UidData(id, atype)
          } else {
            null
          }
        }
      }
    }
  }
}
