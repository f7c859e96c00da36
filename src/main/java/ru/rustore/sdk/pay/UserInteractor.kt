/*
 * Reports the user's authorization status as a Task. The session manager authorizes with an
 * AuthStatusFunction built from itself, and UserAuthorizationMapper converts the result. Any error
 * is turned into a value by NoConnectionAuthMapper rather than failing the Task.
 */
package ru.rustore.sdk.pay

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.internal.AuthStatusFunction
import ru.rustore.sdk.pay.internal.NoConnectionAuthMapper
import ru.rustore.sdk.pay.internal.UserAuthorizationMapper
import ru.rustore.sdk.pay.internal.UserController
import ru.rustore.sdk.pay.internal.toTask
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.onErrorReturn

public class UserInteractor internal constructor(
    private val controller: UserController,
) {

    /**
     * Получение информации о пользователе: авторизация пользователя
     */
    public fun getUserAuthorizationStatus(): Task<UserAuthorizationStatus> {
        // The session manager and the mapper both come from the same sessionMapperHolder, which is
        // read once through let.
        return controller.sessionMapperHolder.let {
            it.sessionManager
                .authorize(AuthStatusFunction(it.sessionManager))
                .map(UserAuthorizationMapper(it.mapper))
                .onErrorReturn(NoConnectionAuthMapper)
                .toTask()
        }
    }
}
