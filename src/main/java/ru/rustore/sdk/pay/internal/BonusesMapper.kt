/*
 * Turns a bonuses DTO into a BalanceState, picking the variant from the DTO's state text and, for
 * the two locked states, also parsing a lock reason. A null DTO or an unrecognized state gives
 * BalanceState.Empty. A locked state with a missing or unknown reason is reported to the crash
 * tracer and then thrown.
 */
package ru.rustore.sdk.pay.internal

import java.util.Locale

internal class BonusesMapper(
    val logger: CrashReporter
) {
    fun mapState(bonuses: BonusesDto?): BalanceState {
        return if (bonuses == null) {
            BalanceState.Empty
        } else {
            val availableBonuses = bonuses.availableBonuses
            val withdrawAmount = bonuses.withdrawAmount
            val accrualAmount = bonuses.accrualAmount
            // Matching ignores case, so "accrual" and "Accrual" both reach the ACCRUAL branch.
            when (bonuses.state.uppercase(Locale.ROOT)) {
                "WITHDRAWAL" -> {
                    BalanceState.Withdraw(availableBonuses, withdrawAmount, accrualAmount)
                }
                "ACCRUAL" -> {
                    // Unlike the other branches, Accrual receives availableForWithdrawal instead
                    // of withdrawAmount.
                    BalanceState.Accrual(availableBonuses, bonuses.availableForWithdrawal, accrualAmount)
                }
                "WITHDRAWAL_LOCKED" -> BalanceState.WithdrawLocked(
                    availableBonuses,
                    withdrawAmount,
                    accrualAmount,
                    parseLockReason(bonuses)
                )
                "ACCRUAL_LOCKED" -> BalanceState.AccrualLocked(
                    availableBonuses,
                    withdrawAmount,
                    accrualAmount,
                    parseLockReason(bonuses)
                )
                else -> BalanceState.Empty
            }
        }
    }

    fun parseLockReason(bonuses: BonusesDto): BonusesLockReason {
        // A null reason is thrown inside runCatching, so it takes the same report-and-rethrow path
        // as a name that valueOf does not recognize.
        val result = Result.runCatching {
            BonusesLockReason.valueOf(
                bonuses.lockReason?.uppercase()
                    ?: throw IllegalArgumentException(
                        "Bonuses lockReason is required for locked state: ${bonuses.state}"
                    )
            )
        }

        val exception = result.exceptionOrNull()
        if (exception != null) {
            logger.tracer.report(exception)

            throw IllegalStateException(
                "Failed to map bonuses lockReason for state: ${bonuses.state}",
                exception
            )
        }

        return result.getOrThrow()
    }
}
