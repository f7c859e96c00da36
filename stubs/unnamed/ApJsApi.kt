// Placeholder until src/main/java/unnamed/ApJsApi.kt compiles (web pages, issue 7): delete this file then.
package unnamed

import org.json.JSONObject

class ApJsApi {
    companion object {
        val headers = HashMap<String, String>()
        val paymentJson = JSONObject()
    }
}
