// Placeholder until src/main/java/.../channel/web/PayWebViewActivity.kt compiles (web pages, issue 7): delete this file then.
package com.renrinex.android.asdk.channel.web

import android.app.Activity

class PayWebViewActivity : Activity()
