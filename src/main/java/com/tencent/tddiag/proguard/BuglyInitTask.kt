/*
 * Writes a fixed string into a private preferences file under a fixed key unless that same string
 * is already stored there, and logs which path ran.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import com.tencent.tddiag.util.LogUtil

internal class BuglyInitTask constructor(private val context: Context) : Runnable {

  override fun run() {
    with(context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE)) {
      if ("0.4.11" != getString("BUGLY_APP_ID", null)) {
        LogUtil.i("tddiag.core", "initBugly appid=BUGLY_APP_ID, version=0.4.11")
        edit().putString("BUGLY_APP_ID", "0.4.11").apply()
      } else {
        LogUtil.d("tddiag.core", "initBugly skip same version")
      }
    }
  }
}
