/*
 * Polls the server for the outcome of one login and hands it on. fetchLoginResult sends up to
 * three open-info requests through the JNI handler and waits after each error or empty answer. A
 * legal answer goes to reportLoginResult, and running out of epochs goes to notifyTimeOut. Every
 * ending path cancels the shared loginJob and timeOutJob, and the suspend paths call the listener
 * on the main dispatcher.
 */
package com.renrinex.android.asdk.core.login.task

import android.view.View
import androidx.core.view.isVisible
import com.renrinex.android.asdk.base.CancelLoginException
import com.renrinex.android.asdk.base.LoginTimeOutException
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogLauncher
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginActivityCloser
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.login.LoginReporter
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo
import com.renrinex.android.asdk.core.net.entity.checkLegal
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import com.renrinex.android.asdk.core.net.service.GetOpenInfoTask
import com.renrinex.android.asdk.core.report.ErrorInfo
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

abstract class LoginTask(
        val loginId: String,
        val loginMethod: LoginMethod,
        val listener: LoginListenerProxy
) {

  val logger = LoggerFactory.getLogger("loginLog|LoginManagerLogTask")

  /**
   * Neither job is assigned in this class; both are cancelled, never cleared, whenever the login
   * ends.
   */
  internal var loginJob: Job? = null
  internal var timeOutJob: Job? = null

  suspend fun fetchLoginResult() {
    logger.info("begin fetch login result.")

    var retCode: Int
    var retMsg: String

    // Becomes true only once a poll returned a legal open info.
    var hasResult: Boolean = false

    // A thrown error, a non-zero retcode or an open info failing checkLegal each cause a wait and
    // a retry, so an unanswered login ends after three requests and about 3 s of waiting, the last
    // wait included.
    retry@ for (epoch in 0 until epochCount) {
      // The index is clamped to the last entry; with three epochs and ten entries, epoch 2 reads
      // index 2, which is 1000 ms.
      val nextDelayTime = retryDelays[Math.min(epoch, retryDelays.size - 1)]

      logger.info("epoch: $epoch begin. nextDelayTime: $nextDelayTime")

      val getOpenInfoRsp: GetOpenInfoRsp
      try {
        val service = ASDKManager.service
        val checkTokenReq = GetOpenInfoReq(loginId)
        val app = (service as ApiServiceImpl).app
        // The request runs on the worker handler and resumes this coroutine with the response.
        getOpenInfoRsp = suspendCancellableCoroutine<GetOpenInfoRsp> { continuation ->
          ThreadHandlers.getJniHandler()!!.post(GetOpenInfoTask(checkTokenReq, app, continuation))
        }
      } catch (error: Throwable) {
        logger.debug("epoch: $epoch fetch error, reason: ${error.message}")
        delay(nextDelayTime.toLong())
        continue@retry
      }

      retCode = getOpenInfoRsp.retcode
      retMsg = getOpenInfoRsp.errmsg

      if (retCode != 0 || !getOpenInfoRsp.openInfo.checkLegal()) {
        logger.info("login no result, code: $retCode, msg: $retMsg, retry query after ${nextDelayTime}ms")
        delay(nextDelayTime.toLong())
        continue@retry
      }

      logger.info("login success.")
      hasResult = true
      reportLoginResult(getOpenInfoRsp.openInfo!!, getOpenInfoRsp.userInfo)

      break@retry
    }

    logger.info("通过轮询是否找到结果: $hasResult")
    if (!hasResult) {
      notifyTimeOut()
    }
    LoginManager2.isFetchingResult = false
  }

  /**
   * The jobs are cancelled and the report sent only after LoginSucceedTask has returned on main;
   * login_user_id is userInfo.openId, or empty when either is null.
   */
  private suspend fun reportLoginResult(openInfo: OpenInfo, userInfo: UserInfo?) {
    withContext(Dispatchers.Main) {
      LoginSucceedTask(openInfo, userInfo, this@LoginTask)()
    }

    cancelLoginJob()
    cancelTimeOutJob()

    val userId = userInfo?.openId ?: ""
    // Success and timeout share the event name epoch_login_result; the error passed here (null
    // versus LoginTimeOutException) and the user id tell them apart.
    val params = ErrorInfo.putErrorInfo(LinkedHashMap(), null)
    params["package_name"] = ASDKManager.app.packageName
    params["login_id"] = loginId
    params["login_method_name"] = loginMethod.method_id
    params["login_user_id"] = userId
    LoginReporter.report("epoch_login_result", params)
  }

  /**
   * Unlike notifyTimeOut, this leaves the login activity open and sends no report.
   */
  suspend fun notifyFailure(e: Throwable) {
    withContext(Dispatchers.Main) {
      listener.onFailed(loginId, e)
    }

    cancelLoginJob()
    cancelTimeOutJob()
  }

  /**
   * Closes the login activity before failing the listener with LoginTimeOutException, both on
   * main, then reports with an empty user id.
   */
  internal suspend fun notifyTimeOut() {
    withContext(Dispatchers.Main) {
      LoginActivityCloser.finishLoginActivity()
      listener.onFailed(loginId, LoginTimeOutException())
    }

    cancelLoginJob()
    cancelTimeOutJob()

    val params = ErrorInfo.putErrorInfo(LinkedHashMap(), LoginTimeOutException())
    params["package_name"] = ASDKManager.app.packageName
    params["login_id"] = loginId
    params["login_method_name"] = loginMethod.method_id
    params["login_user_id"] = ""
    LoginReporter.report("epoch_login_result", params)

  }

  /**
   * The null check only skips the log; because the job is kept, a repeat call logs again and
   * cancels an already cancelled Job, which has no effect.
   */
  internal fun cancelLoginJob() {
    if (loginJob == null) { return }
    logger.info("close fetch login result..")
    loginJob?.cancel()
  }

  /**
   * This is not a suspend function, so unlike the other failure paths it calls the listener on the
   * caller's thread, after closing any dialog and the login activity.
   */
  internal fun cancelLogin(cancelLoginException: CancelLoginException) {
    cancelLoginJob()
    cancelTimeOutJob()

    DialogLauncher.closeDialog()

    LoginActivityCloser.finishLoginActivity()

    listener.onFailed(loginId, cancelLoginException)
  }

  /**
   * Shows the view with id R.id.n if the activity has it; subclasses may extend this.
   */
  open fun onLoginActivityShown(activity: LoginActivity) {
    activity.findViewById<View>(R.id.n)?.isVisible = true

    logger.info("login $loginMethod, listener: ${listener.hashCode()}")
  }

  internal fun cancelTimeOutJob() {
    if (timeOutJob == null) { return }
    logger.info("close time out listener.")
    timeOutJob?.cancel()
  }

  override fun toString(): String {
    return "login task, loginId: $loginId, type: $loginMethod, listener: ${listener.hashCode()}"
  }

  /**
   * retryDelays has ten 1000 ms entries, but fetchLoginResult reads only the first epochCount (3).
   */
  protected companion object {

    private const val retryTime = 10
    private val retryDelays = Array(retryTime) {
      1000
    }

    /**
     * Number of polling rounds in fetchLoginResult.
     */
    private val epochCount = 3

  }

}
