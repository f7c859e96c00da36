/*
 * Room queries over two tables: token-only acknowledgedpurchase rows, reached through the
 * Deprecated methods, and acknowledgedpurchaseresult rows that also hold product id, type and
 * count.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AcknowledgedPurchaseDao {

    @Query("SELECT * FROM acknowledgedpurchase")
    suspend fun getAllDeprecated(): List<AcknowledgedPurchase>

    @Query("SELECT * FROM acknowledgedpurchaseresult")
    suspend fun getAll(): List<AcknowledgedPurchaseResult>

    @Query("SELECT * FROM acknowledgedpurchase WHERE token IN (:tokens)")
    suspend fun findByTokensDeprecated(tokens: List<String>): List<AcknowledgedPurchase>

    /**
     * Tokens that are not stored are simply absent from the result, and an empty list matches no
     * rows.
     */
    @Query("SELECT * FROM acknowledgedpurchaseresult WHERE token IN (:tokens)")
    suspend fun findByTokens(tokens: List<String>): List<AcknowledgedPurchaseResult>

    /**
     * Room's default abort strategy applies, so inserting a token that is already stored throws a
     * constraint error.
     */
    @Insert
    suspend fun insert(acknowledgedPurchase: AcknowledgedPurchaseResult)

    @Insert
    suspend fun insertDeprecated(acknowledgedPurchase: AcknowledgedPurchase)

    @Delete
    suspend fun deleteDeprecated(acknowledgedPurchase: AcknowledgedPurchase)

    @Query("DELETE FROM acknowledgedpurchaseresult WHERE token = :token")
    suspend fun delete(token: String)
}
