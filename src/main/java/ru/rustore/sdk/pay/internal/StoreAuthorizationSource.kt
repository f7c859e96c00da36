package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.reactive.single.SingleEmitter
import ru.rustore.sdk.reactive.single.subscribe

/**
 * Emits the answer's body of a session request sent with [context]: an authorized session's when
 * [authorized] (the user is signed in to the RuStore app), else an anonymous one's.
 */
internal class StoreAuthorizationSource(
    private val context: SessionManager,
    private val authorized: Boolean,
) : (SingleEmitter<JSONObject>) -> Unit {
    override fun invoke(emitter: SingleEmitter<JSONObject>) {
        context.request(SessionRequest(context, authorized)).subscribe(emitter::error, emitter::success)
    }
}
