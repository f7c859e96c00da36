/*
 * Turns a DiscountDto into a Discount in four steps: it maps each available coupon, derives a
 * selection state from the server's lock state and selected list, maps bonuses through
 * BonusesMapper, and works out which discount blocks to show. Coupon mapping runs inside the
 * CouponMappers scope, which is where dateTimeMapper and statusMapper come from. Bad coupons stop
 * the whole call: a blank id or a non-positive nominal throws IllegalStateException, and an
 * unknown status or resolution is reported to the tracer and then thrown as
 * IllegalArgumentException.
 */
package ru.rustore.sdk.pay.internal

internal class CouponsBonusesMapper(
    private val couponsMapper: CouponMappers,
    private val bonusesMapper: BonusesMapper,
) {

    fun map(dto: DiscountDto): Discount {

        val couponMapper = couponsMapper
        val coupons = with(couponMapper) {
            // If the coupons block or its available list is null, coupons stays null, which later
            // forces NoSelection and hides the coupons block.
            dto.coupons?.available?.map {
                val id = it.id
                check(id.isNotBlank())
                val discountPercent = it.nominal
                check(discountPercent > 0L)
                val couponValidFrom = dateTimeMapper.map(it.couponInterval.startDate)
                val couponValidTo = dateTimeMapper.map(it.couponInterval.endDate)
                val status = it.status
                val resolutionReason = it.resolution
                // Only CLOSED reads the resolution field; PROCESSING and ACTIVE ignore it, so an
                // unknown resolution on an active coupon passes.
                val resolutionState = when (status) {
                    "PROCESSING" -> CouponResolutionState.Processing
                    "ACTIVE" -> CouponResolutionState.Active
                    "CLOSED" -> {
                        val reason = when (resolutionReason) {
                            "USED" -> CouponResolutionReason.USED
                            "EXPIRED" -> CouponResolutionReason.EXPIRED
                            "CANCELLED" -> CouponResolutionReason.CANCELLED
                            else -> {
                                val exception =
                                    IllegalArgumentException("Unsupported resolution reason: $resolutionReason")
                                // The exception is reported before it is thrown, so the tracer
                                // records it even if a caller catches it.
                                statusMapper.errorReporter.tracer.report(exception)
                                throw exception
                            }
                        }
                        CouponResolutionState.Closed(reason)
                    }

                    else -> {
                        val exception = IllegalArgumentException("Unsupported coupon status: $status")
                        statusMapper.errorReporter.tracer.report(exception)
                        throw exception
                    }
                }
                val description = it.shortDescription
                // Unknown segments fall back to segment A
                val segment = when (it.segment) {
                    "A" -> CouponSegment.A
                    "B" -> CouponSegment.B
                    "C" -> CouponSegment.C
                    "D" -> CouponSegment.D
                    "E" -> CouponSegment.E
                    "F" -> CouponSegment.F
                    "G" -> CouponSegment.G
                    "H" -> CouponSegment.H
                    "Z" -> CouponSegment.Z
                    else -> CouponSegment.A
                }
                Coupon(
                    id = id,
                    discountPercent = discountPercent,
                    couponValidFrom = couponValidFrom,
                    couponValidTo = couponValidTo,
                    resolutionState = resolutionState,
                    description = description,
                    segment = segment
                )
            }
        }

        // Selected coupons keep only their ids; a null selected list also leads to NoSelection.
        val selectedCoupons = dto.coupons?.selected?.map { SelectedCoupon(it.id) }

        // The state is matched ignoring case, so "locked" counts as LOCKED, and a null or other
        // state falls to NoSelection. For example, UNLOCKED with two coupons and one selected id
        // gives CancellationAvailable.
        val couponsState = if (coupons != null && coupons.isNotEmpty() && selectedCoupons != null) when {
            dto.coupons?.state.equals("LOCKED", true) && selectedCoupons.isEmpty() -> {
                CouponSelectionState.SelectionUnavailable(all = coupons)
            }

            dto.coupons?.state.equals("LOCKED", true) && selectedCoupons.isNotEmpty() -> {
                CouponSelectionState.CancellationUnavailable(all = coupons, selectedCoupons = ArrayList(selectedCoupons))
            }

            dto.coupons?.state.equals("UNLOCKED", true) && selectedCoupons.isEmpty() -> {
                CouponSelectionState.SelectionAvailable(all = coupons)
            }

            dto.coupons?.state.equals("UNLOCKED", true) && selectedCoupons.isNotEmpty() -> {
                CouponSelectionState.CancellationAvailable(all = coupons, selectedCoupons = ArrayList(selectedCoupons))
            }

            else -> CouponSelectionState.NoSelection
        } else CouponSelectionState.NoSelection

        val bonuses = bonusesMapper.mapState(dto.bonuses)

        // The server sends the amounts; the blocks follow from what it sent.
        val discountInfo = with(dto.summary) {
            // showDiscountsBlock only checks that a coupons or bonuses block was sent, so it can
            // be true while showCouponsBlock is false. With three coupons, the UNLOCKED states
            // give an available count of 3 and a locked count of 0, the LOCKED states give the
            // reverse, and NoSelection gives 0 for both.
            DiscountInfo(
                showDiscountAmount = totalDiscount > 0,
                showDiscountsBlock = dto.coupons != null || dto.bonuses != null,
                showCouponsBlock = !coupons.isNullOrEmpty(),
                couponsAvailableCount = if (couponsState is CouponSelectionState.SelectionAvailable || couponsState is CouponSelectionState.CancellationAvailable) coupons.orEmpty().size else 0,
                couponsLockedCount = if (couponsState is CouponSelectionState.SelectionUnavailable || couponsState is CouponSelectionState.CancellationUnavailable) coupons.orEmpty().size else 0
            )
        }

        return Discount(
            coupons = couponsState,
            bonuses = bonuses,
            info = discountInfo
        )
    }
}
