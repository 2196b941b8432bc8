/*
 * Holds one income or expense record with its dates, amount, memo, category and state fields, plus
 * an optional Category in fixedCost. Equality and hashing cover all fourteen constructor
 * properties. getColumnNames and toString cover only the first nine, listed in the same order.
 */
package app.obvito.db

import app.obvito.constants.TransactionKind
import java.io.Serializable

/**
 * 取引履歴のデータクラス
 * @property id Long ID
 * @property inputDate Long 入力日
 * @property amount Long 金額
 * @property memo String メモ
 * @property categoryId Int カテゴリID
 * @property type Int 支出, 収入の種別
 * @property fixedCostSettingId Long 固定費設定ID
 * @property createdAt Long 作成日時
 * @property updatedAt Long 更新日時
 * @property status Int ステータス
 * @property kind Int 取引の種類
 */
class Transaction (
    var id: Long = -1,
    var inputDate :Long = 0L,
    var amount: Long = 0L,
    var memo: String = "",
    var categoryId: Int = -1,
    var type: Int = -1,
    var fixedCostSettingId: Long = 0,
    var createdAt: Long = 0,
    var updatedAt: Long = 0,

    var fixedCost: Category? = null,

    var status: Int = 0,
    var kind: Int = TransactionKind.DATA_TYPE.value,
    var rank: Int = 0,

    var name: String = ""


): Model(), Serializable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and the
     * column list. Two transactions that differ only in note count as equal.
     */
    var note: String = ""

    companion object Columns {
        /**
         * Returns the nine names joined by ", " with no trailing separator, starting with "id,
         * inputDate" and ending with "updatedAt". The leading empty string adds nothing.
         */
        fun getColumnNames(): String {
            return "" +
                    "id, " +
                    "inputDate, " +
                    "amount, " +
                    "memo, " +
                    "categoryId, " +
                    "type, " +
                    "fixedCostSettingId, " +
                    "createdAt, " +
                    "updatedAt"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Transaction) return false

        if (id != other.id) return false
        if (inputDate != other.inputDate) return false
        if (amount != other.amount) return false
        if (memo != other.memo) return false
        if (categoryId != other.categoryId) return false
        if (type != other.type) return false
        if (fixedCostSettingId != other.fixedCostSettingId) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        // Relies on Category's own equals, and two null values compare equal.
        if (fixedCost != other.fixedCost) return false
        if (status != other.status) return false
        if (kind != other.kind) return false
        if (rank != other.rank) return false
        if (name != other.name) return false

        return true
    }


    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + inputDate.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + memo.hashCode()
        result = 31 * result + categoryId
        result = 31 * result + type
        result = 31 * result + fixedCostSettingId.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + updatedAt.hashCode()
        // A null fixedCost adds 0, so the hash stays defined for records without one.
        result = 31 * result + (fixedCost?.hashCode() ?: 0)
        result = 31 * result + status
        result = 31 * result + kind
        result = 31 * result + rank
        result = 31 * result + name.hashCode()
        return result
    }


    /**
     * Prints only the nine fields named by getColumnNames, in that order. Records that differ in
     * status, kind, rank, name or fixedCost can therefore print the same text.
     */
    override fun toString(): String {
        var result = ""

        result += (id.toString()
                +", "+inputDate
                +", "+amount
                +", "+memo
                +", "+categoryId
                +", "+type
                +", "+fixedCostSettingId
                +", "+createdAt
                +", "+updatedAt)

        return result
    }
}
