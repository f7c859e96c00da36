/*
 * Loads the user profile for the host app's package name and maps it with UserProfileMapper.
 * Errors are passed to onErrorReturn with AlwaysFalseErrorPredicate. The result is then
 * flat-mapped through ConditionalSubscribeFunction and finally mapped through SessionUpdater, with
 * both steps sharing the same SessionManager.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.onErrorReturn

internal class UserProfileLoader(
    val dependencies: SessionManager
) : () -> Single<*> {
    override fun invoke(): Single<*> {
        val userProfileProvider = dependencies.contextProvider.userProfileProvider
        val packageName = dependencies.contextProvider.context.packageName
        return userProfileProvider.getUserProfile(packageName)
            .map(UserProfileMapper)
            .onErrorReturn(AlwaysFalseErrorPredicate)
            .flatMap(ConditionalSubscribeFunction(dependencies))
            .map(SessionUpdater(dependencies))
    }
}
