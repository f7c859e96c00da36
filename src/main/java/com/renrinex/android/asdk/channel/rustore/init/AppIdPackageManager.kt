/*
 * Wraps a PackageManager so that the host app's own meta-data carries an extra
 * "console_app_id_value" entry holding appId, while every other call is forwarded to base. Three
 * lookups (getApplicationInfo and both getPackageInfo overloads) let base build the result first.
 * When the requested package name equals baseContext.packageName, they then write appId into that
 * result's metaData Bundle. The host name is read from baseContext on each call, not cached, and
 * the write changes the object base returned. List queries such as getInstalledApplications or
 * getInstalledPackages pass through untouched, so the key is visible only through those three
 * single-package lookups.
 */
package com.renrinex.android.asdk.channel.rustore.init

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ChangedPackages
import android.content.pm.FeatureInfo
import android.content.pm.InstrumentationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.SharedLibraryInfo
import android.content.pm.VersionedPackage
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.UserHandle
import com.renrinex.android.asdk.channel.rustore.PayContextWrapper

/**
 * Delegates to [base] and injects [appId] as "console_app_id_value" into the meta-data
 * of the application info it returns.
 */
// android-all shows the framework's hidden abstract members, which the SDK's android.jar leaves out
@Suppress("ABSTRACT_CLASS_MEMBER_NOT_IMPLEMENTED")
class AppIdPackageManager(
    val baseContext: PayContextWrapper,
    val base: PackageManager,
    val appId: String,
) : PackageManager() {
    /**
     * Unit-returning calls like this one just hand back base's Unit. Any exception base throws
     * reaches the caller unchanged, because the wrapper catches nothing.
     */
    override fun addPackageToPreferred(packageName: String) {
        return base.addPackageToPreferred(packageName)
    }

    override fun addPermission(info: PermissionInfo): Boolean {
        return base.addPermission(info)
    }

    override fun addPermissionAsync(info: PermissionInfo): Boolean {
        return base.addPermissionAsync(info)
    }

    override fun addPreferredActivity(
        filter: IntentFilter,
        match: Int,
        set: Array<ComponentName>?,
        activity: ComponentName
    ) {
        return base.addPreferredActivity(filter, match, set, activity)
    }

    override fun canRequestPackageInstalls(): Boolean {
        return base.canRequestPackageInstalls()
    }

    /**
     * Name translation and the other package-level queries below go straight to base. They never
     * consult appId or baseContext, so they behave exactly as the wrapped manager would.
     */
    override fun canonicalToCurrentPackageNames(packageNames: Array<String>): Array<String> {
        return base.canonicalToCurrentPackageNames(packageNames)
    }

    override fun checkPermission(permName: String, packageName: String): Int {
        return base.checkPermission(permName, packageName)
    }

    override fun checkSignatures(packageName1: String, packageName2: String): Int {
        return base.checkSignatures(packageName1, packageName2)
    }

    override fun clearInstantAppCookie() {
        return base.clearInstantAppCookie()
    }

    override fun clearPackagePreferredActivities(packageName: String) {
        return base.clearPackagePreferredActivities(packageName)
    }

    override fun currentToCanonicalPackageNames(packageNames: Array<String>): Array<String> {
        return base.currentToCanonicalPackageNames(packageNames)
    }

    override fun extendVerificationTimeout(
        id: Int,
        verificationCodeAtTimeout: Int,
        millisecondsToDelay: Long
    ) {
        return base.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay)
    }

    override fun getActivityBanner(activityName: ComponentName): Drawable? {
        return base.getActivityBanner(activityName)
    }

    override fun getActivityIcon(activityName: ComponentName): Drawable {
        return base.getActivityIcon(activityName)
    }

    /**
     * Component lookups are not altered even when the component belongs to the host package. The
     * ApplicationInfo nested in the returned ActivityInfo is whatever base produced, without the
     * app id.
     */
    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        return base.getActivityInfo(component, flags)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return base.getActivityLogo(activityName)
    }

    override fun getAllPermissionGroups(flags: Int): MutableList<PermissionGroupInfo> {
        return base.getAllPermissionGroups(flags)
    }

    override fun getApplicationBanner(info: ApplicationInfo): Drawable? {
        return base.getApplicationBanner(info)
    }

    override fun getApplicationEnabledSetting(packageName: String): Int {
        return base.getApplicationEnabledSetting(packageName)
    }

    override fun getApplicationIcon(info: ApplicationInfo): Drawable {
        return base.getApplicationIcon(info)
    }

    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        // The key is added only for the host package, matching getPackageInfo below, which also
        // limits the injection to baseContext.packageName.
        return base.getApplicationInfo(packageName, flags).apply {
            // If the package is unknown, base throws before apply runs, so nothing is injected.
            // For the host package, a caller passing GET_META_DATA gets a non-null metaData and
            // sees the key. With flags 0, metaData is null and the ?. call skips the write.
            if (packageName == baseContext.packageName) {
                // putString replaces any value already stored under the same key, so a manifest
                // entry with this name is overridden by appId. Example: with
                // baseContext.packageName "a.b", getApplicationInfo("a.b", GET_META_DATA) yields a
                // Bundle whose "console_app_id_value" is appId. The same call for "c.d" returns
                // base's Bundle as is.
                metaData?.putString("console_app_id_value", appId)
            }
        }
    }

    override fun getApplicationLabel(info: ApplicationInfo): CharSequence {
        return base.getApplicationLabel(info)
    }

    override fun getApplicationLogo(info: ApplicationInfo): Drawable? {
        return base.getApplicationLogo(info)
    }

    override fun getChangedPackages(sequenceNumber: Int): ChangedPackages? {
        return base.getChangedPackages(sequenceNumber)
    }

    override fun getComponentEnabledSetting(componentName: ComponentName): Int {
        return base.getComponentEnabledSetting(componentName)
    }

    /**
     * Kotlin property syntax on base calls base's own getter, not this override, so this does not
     * recurse.
     */
    override fun getDefaultActivityIcon(): Drawable {
        return base.defaultActivityIcon
    }

    override fun getDrawable(packageName: String, resid: Int, appInfo: ApplicationInfo?): Drawable? {
        return base.getDrawable(packageName, resid, appInfo)
    }

    /**
     * Entries listed here never receive the app id, including the host's own entry. Only
     * getApplicationInfo adds it.
     */
    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> {
        return base.getInstalledApplications(flags)
    }

    /**
     * As with installed applications, the host's PackageInfo in this list carries base's meta-data
     * only. Callers needing appId must use getPackageInfo for the host package.
     */
    override fun getInstalledPackages(flags: Int): MutableList<PackageInfo> {
        return base.getInstalledPackages(flags)
    }

    override fun getInstallerPackageName(packageName: String): String? {
        return base.getInstallerPackageName(packageName)
    }

    override fun getInstantAppCookie(): ByteArray {
        return base.getInstantAppCookie()
    }

    override fun getInstantAppCookieMaxBytes(): Int {
        return base.getInstantAppCookieMaxBytes()
    }

    override fun getInstrumentationInfo(className: ComponentName, flags: Int): InstrumentationInfo {
        return base.getInstrumentationInfo(className, flags)
    }

    override fun getLaunchIntentForPackage(packageName: String): Intent? {
        return base.getLaunchIntentForPackage(packageName)
    }

    override fun getLeanbackLaunchIntentForPackage(packageName: String): Intent? {
        return base.getLeanbackLaunchIntentForPackage(packageName)
    }

    override fun getNameForUid(uid: Int): String? {
        return base.getNameForUid(uid)
    }

    override fun getPackageGids(packageName: String): IntArray {
        return base.getPackageGids(packageName)
    }

    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo {
        // Only the own package gets the app id injected
        return if (packageName == baseContext.packageName) {
            // Unlike getApplicationInfo, the name is checked before calling base, so the other
            // branch returns base's result with no apply block. Either way base is called exactly
            // once.
            base.getPackageInfo(packageName, flags).apply {
                // Two ?. steps are needed here. applicationInfo can be null on a PackageInfo, and
                // metaData stays null unless the flags include GET_META_DATA. For example, flags =
                // GET_ACTIVITIES alone returns a PackageInfo without the key.
                applicationInfo?.metaData?.putString("console_app_id_value", appId)
            }
        } else {
            base.getPackageInfo(packageName, flags)
        }
    }

    /**
     * Property access on base again reaches base's getter, so the installer handed back is base's
     * own, not one tied to this wrapper.
     */
    override fun getPackageInstaller(): PackageInstaller {
        return base.packageInstaller
    }

    override fun getPackageUid(packageName: String, flags: Int): Int {
        return base.getPackageUid(packageName, flags)
    }

    /**
     * Uid lookups return package names only. Resolving the host's uid here gives no meta-data, so
     * a later getPackageInfo or getApplicationInfo call is what supplies the app id.
     */
    override fun getPackagesForUid(uid: Int): Array<String>? {
        return base.getPackagesForUid(uid)
    }

    override fun getPackagesHoldingPermissions(
        permissions: Array<String>,
        flags: Int
    ): MutableList<PackageInfo> {
        return base.getPackagesHoldingPermissions(permissions, flags)
    }

    override fun getPermissionGroupInfo(groupName: String, flags: Int): PermissionGroupInfo {
        return base.getPermissionGroupInfo(groupName, flags)
    }

    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo {
        return base.getPermissionInfo(permName, flags)
    }

    override fun getPreferredActivities(
        outFilters: MutableList<IntentFilter>,
        outActivities: MutableList<ComponentName>,
        packageName: String?
    ): Int {
        return base.getPreferredActivities(outFilters, outActivities, packageName)
    }

    override fun getPreferredPackages(flags: Int): MutableList<PackageInfo> {
        return base.getPreferredPackages(flags)
    }

    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo {
        return base.getProviderInfo(component, flags)
    }

    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo {
        return base.getReceiverInfo(component, flags)
    }

    override fun getResourcesForActivity(activityName: ComponentName): Resources {
        return base.getResourcesForActivity(activityName)
    }

    override fun getResourcesForApplication(app: ApplicationInfo): Resources {
        return base.getResourcesForApplication(app)
    }

    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo {
        return base.getServiceInfo(component, flags)
    }

    override fun getSharedLibraries(flags: Int): MutableList<SharedLibraryInfo> {
        return base.getSharedLibraries(flags)
    }

    override fun getSystemAvailableFeatures(): Array<FeatureInfo> {
        return base.getSystemAvailableFeatures()
    }

    override fun getSystemSharedLibraryNames(): Array<String>? {
        return base.getSystemSharedLibraryNames()
    }

    override fun getText(packageName: String, resid: Int, appInfo: ApplicationInfo?): CharSequence? {
        return base.getText(packageName, resid, appInfo)
    }

    override fun getUserBadgedDrawableForDensity(
        drawable: Drawable,
        user: UserHandle,
        badgeLocation: Rect?,
        badgeDensity: Int
    ): Drawable {
        return base.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity)
    }

    override fun getUserBadgedIcon(drawable: Drawable, user: UserHandle): Drawable {
        return base.getUserBadgedIcon(drawable, user)
    }

    override fun getUserBadgedLabel(label: CharSequence, user: UserHandle): CharSequence {
        return base.getUserBadgedLabel(label, user)
    }

    override fun getXml(packageName: String, resid: Int, appInfo: ApplicationInfo?): XmlResourceParser? {
        return base.getXml(packageName, resid, appInfo)
    }

    override fun hasSystemFeature(featureName: String): Boolean {
        return base.hasSystemFeature(featureName)
    }

    override fun isInstantApp(): Boolean {
        return base.isInstantApp
    }

    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return base.isPermissionRevokedByPolicy(permName, packageName)
    }

    override fun isSafeMode(): Boolean {
        return base.isSafeMode
    }

    /**
     * ResolveInfo results come back as base built them. Their nested component and application
     * info is never given the app id, even for components of the host package.
     */
    override fun queryBroadcastReceivers(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return base.queryBroadcastReceivers(intent, flags)

    }

    override fun queryContentProviders(
        processName: String?,
        uid: Int,
        flags: Int
    ): MutableList<ProviderInfo> {
        return base.queryContentProviders(processName, uid, flags)

    }

    override fun queryInstrumentation(
        targetPackage: String,
        flags: Int
    ): MutableList<InstrumentationInfo> {
        return base.queryInstrumentation(targetPackage, flags)

    }

    override fun queryIntentActivities(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return base.queryIntentActivities(intent, flags)
    }

    override fun queryIntentActivityOptions(
        caller: ComponentName?,
        specifics: Array<Intent>?,
        intent: Intent,
        flags: Int
    ): MutableList<ResolveInfo> {
        return base.queryIntentActivityOptions(caller, specifics, intent, flags)

    }

    override fun queryIntentContentProviders(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return base.queryIntentContentProviders(intent, flags)
    }

    override fun queryIntentServices(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return base.queryIntentServices(intent, flags)
    }

    override fun queryPermissionsByGroup(group: String?, flags: Int): MutableList<PermissionInfo> {
        return base.queryPermissionsByGroup(group, flags)
    }

    override fun removePackageFromPreferred(packageName: String) {
        return base.removePackageFromPreferred(packageName)
    }

    override fun removePermission(permName: String) {
        return base.removePermission(permName)
    }

    /**
     * Intent resolution is forwarded unchanged, so a match inside the host package is reported
     * exactly as base reports it.
     */
    override fun resolveActivity(intent: Intent, flags: Int): ResolveInfo? {
        return base.resolveActivity(intent, flags)
    }

    override fun resolveContentProvider(authority: String, flags: Int): ProviderInfo? {
        return base.resolveContentProvider(authority, flags)
    }

    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? {
        return base.resolveService(intent, flags)
    }

    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        return base.setApplicationCategoryHint(packageName, categoryHint)
    }

    /**
     * Enabled-state changes go to base immediately. The wrapper keeps no state of its own besides
     * its three constructor values, so nothing here needs refreshing afterwards.
     */
    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        return base.setApplicationEnabledSetting(packageName, newState, flags)
    }

    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        return base.setComponentEnabledSetting(componentName, newState, flags)
    }

    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        return base.setInstallerPackageName(targetPackage, installerPackageName)
    }

    override fun updateInstantAppCookie(cookie: ByteArray?) {
        return base.updateInstantAppCookie(cookie)
    }

    override fun verifyPendingInstall(id: Int, verificationCode: Int) {
        return base.verifyPendingInstall(id, verificationCode)
    }

    /**
     * This uid-based overload and the name-based checkSignatures above each forward to their
     * matching base overload. Kotlin picks between them by argument types.
     */
    override fun checkSignatures(uid1: Int, uid2: Int): Int {
        return base.checkSignatures(uid1, uid2)
    }

    override fun getActivityBanner(intent: Intent): Drawable? {
        return base.getActivityBanner(intent)
    }

    override fun getActivityIcon(intent: Intent): Drawable {
        return base.getActivityIcon(intent)
    }

    override fun getActivityLogo(intent: Intent): Drawable? {
        return base.getActivityLogo(intent)
    }

    override fun getApplicationBanner(packageName: String): Drawable? {
        return base.getApplicationBanner(packageName)
    }

    override fun getApplicationIcon(packageName: String): Drawable {
        return base.getApplicationIcon(packageName)
    }

    override fun getApplicationLogo(packageName: String): Drawable? {
        return base.getApplicationLogo(packageName)
    }

    /**
     * The flag-taking getPackageGids is forwarded separately from the single-argument one, so each
     * reaches its own base counterpart.
     */
    override fun getPackageGids(packageName: String, flags: Int): IntArray {
        return base.getPackageGids(packageName, flags)
    }

    override fun getResourcesForApplication(packageName: String): Resources {
        return base.getResourcesForApplication(packageName)
    }

    override fun hasSystemFeature(featureName: String, version: Int): Boolean {
        return base.hasSystemFeature(featureName, version)
    }

    override fun isInstantApp(packageName: String): Boolean {
        return base.isInstantApp(packageName)
    }

    /**
     * Same host-only rule as the String overload, but compared on versionedPackage.packageName
     * alone. Any version code requested for the host package still gets the key. A request base
     * cannot satisfy throws NameNotFoundException before apply runs.
     */
    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo {
        if (versionedPackage.packageName == baseContext.packageName) {
            return base.getPackageInfo(versionedPackage, flags).apply {
                // The key goes into the Bundle of the object base returned. With flags lacking
                // GET_META_DATA, the ?. chain stops at null and the PackageInfo comes back without
                // it.
                applicationInfo?.metaData?.putString("console_app_id_value", appId)
            }
        } else {
            return base.getPackageInfo(versionedPackage, flags)
        }
    }
}
