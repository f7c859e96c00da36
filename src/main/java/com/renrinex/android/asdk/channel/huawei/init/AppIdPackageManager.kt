/*
 * Wraps a real PackageManager and passes each overridden call straight to it, except for the
 * lookups that return application meta-data: getApplicationInfo and the two getPackageInfo
 * overloads. Those lookups first call the wrapped manager. They then overwrite the
 * com.huawei.hms.client.appid entry in the returned meta-data Bundle with the app id given at
 * construction. getApplicationInfo does this for any package it is asked about, while the
 * getPackageInfo overloads do it only when the requested name equals the package name of the
 * HuaweiContextWrapper passed in. No state is kept beyond the three constructor values, and calls
 * need no particular order.
 */
package com.renrinex.android.asdk.channel.huawei.init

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
import com.renrinex.android.asdk.channel.huawei.HuaweiContextWrapper

/**
 * Delegating [PackageManager] that writes the given HMS app id into the returned
 * application meta-data, so the HMS client reads [appId] instead of the manifest value.
 */
// android-all shows the framework's hidden abstract members, which the SDK's android.jar leaves out
@Suppress("ABSTRACT_CLASS_MEMBER_NOT_IMPLEMENTED")
class AppIdPackageManager(private val baseContext: HuaweiContextWrapper, private val base: PackageManager, private val appId: String) : PackageManager() {

    /**
     * Writes such as this one go straight to base, and the wrapper adds no bookkeeping of its own,
     * so preferred-activity, permission and verification changes act on the real package manager
     * exactly as if it were called directly.
     */
    override fun addPackageToPreferred(packageName: String) {
        base.addPackageToPreferred(packageName)
    }

    override fun addPermission(info: PermissionInfo): Boolean {
        return base.addPermission(info)
    }

    override fun addPermissionAsync(info: PermissionInfo): Boolean {
        return base.addPermissionAsync(info)
    }

    override fun addPreferredActivity(filter: IntentFilter, match: Int, set: Array<ComponentName>?, activity: ComponentName) {
        base.addPreferredActivity(filter, match, set, activity)
    }

    override fun canRequestPackageInstalls(): Boolean {
        return base.canRequestPackageInstalls()
    }

    override fun canonicalToCurrentPackageNames(names: Array<String>): Array<String> {
        return base.canonicalToCurrentPackageNames(names)
    }

    /**
     * Permission and signature checks return base's answer unchanged; wrapping the manager does
     * not affect grant or signature results.
     */
    override fun checkPermission(permName: String, pkgName: String): Int {
        return base.checkPermission(permName, pkgName)
    }

    override fun checkSignatures(pkg1: String, pkg2: String): Int {
        return base.checkSignatures(pkg1, pkg2)
    }

    override fun clearInstantAppCookie() {
        base.clearInstantAppCookie()
    }

    override fun clearPackagePreferredActivities(packageName: String) {
        base.clearPackagePreferredActivities(packageName)
    }

    override fun currentToCanonicalPackageNames(names: Array<String>): Array<String> {
        return base.currentToCanonicalPackageNames(names)
    }

    override fun extendVerificationTimeout(id: Int, verificationCodeAtTimeout: Int, millisecondsToDelay: Long) {
        base.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay)
    }

    override fun getActivityBanner(activityName: ComponentName): Drawable? {
        return base.getActivityBanner(activityName)
    }

    override fun getActivityIcon(activityName: ComponentName): Drawable {
        return base.getActivityIcon(activityName)
    }

    /**
     * Component lookups return base's objects as they are. The applicationInfo nested in an
     * ActivityInfo is not rewritten by this wrapper, because only getApplicationInfo and
     * getPackageInfo touch the app id key.
     */
    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        return base.getActivityInfo(component, flags)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return base.getActivityLogo(activityName)
    }

    override fun getAllPermissionGroups(flags: Int): List<PermissionGroupInfo> {
        return base.getAllPermissionGroups(flags)
    }

    override fun getApplicationBanner(info: ApplicationInfo): Drawable? {
        return base.getApplicationBanner(info)
    }

    override fun getApplicationEnabledSetting(packageName: String): Int {
        return base.getApplicationEnabledSetting(packageName)
    }

    /**
     * Icon, banner, logo and label calls read only drawables and text, so they need no meta-data
     * change and simply delegate.
     */
    override fun getApplicationIcon(info: ApplicationInfo): Drawable {
        return base.getApplicationIcon(info)
    }

    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        // Base is asked first, so an unknown package still fails inside base with
        // NameNotFoundException before any rewrite is attempted.
        val appInfo = base.getApplicationInfo(packageName, flags)
        // Unlike getPackageInfo, this makes no package-name check, so the ApplicationInfo of any
        // package gets the key. metaData is null when the flags lack GET_META_DATA or the manifest
        // declares no meta-data, and in that case nothing is written. Example: with appId "12345",
        // a later getString on this key returns "12345" whatever the manifest held.
        appInfo?.let { it.metaData?.putString("com.huawei.hms.client.appid", appId) }
        // The object base produced is returned, now carrying the changed Bundle.
        return appInfo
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

    override fun getDefaultActivityIcon(): Drawable {
        return base.getDefaultActivityIcon()
    }

    override fun getDrawable(packageName: String, resid: Int, appInfo: ApplicationInfo?): Drawable? {
        return base.getDrawable(packageName, resid, appInfo)
    }

    /**
     * Entries in this list come straight from base and are not rewritten here, so reading the app
     * id key through them yields base's value, not appId.
     */
    override fun getInstalledApplications(flags: Int): List<ApplicationInfo> {
        return base.getInstalledApplications(flags)
    }

    override fun getInstalledPackages(flags: Int): List<PackageInfo> {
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
        // The requested name is compared with baseContext.packageName. Only a match is patched,
        // and a lookup of any other package returns base's result untouched.
        return if (packageName == baseContext.packageName) {
            // also keeps base's PackageInfo as the return value while the block edits the
            // ApplicationInfo nested inside it.
            base.getPackageInfo(packageName, flags).also {
                // applicationInfo and its metaData may each be null. metaData is filled only when
                // the flags include GET_META_DATA, so a call without that flag gets no app id
                // written and still returns normally.
                it.applicationInfo?.let { appInfo ->
                    appInfo.metaData?.putString(
                        "com.huawei.hms.client.appid",
                        appId
                    )
                }
            }
        } else {
            // Another package's info is fetched and returned as is, with no meta-data change.
            base.getPackageInfo(packageName, flags)
        }
    }

    override fun getPackageInstaller(): PackageInstaller {
        // The property access base.packageInstaller compiles to base.getPackageInstaller(), so
        // callers get the real installer.
        return base.packageInstaller
    }

    override fun getPackageUid(packageName: String, flags: Int): Int {
        return base.getPackageUid(packageName, flags)
    }

    override fun getPackagesForUid(uid: Int): Array<String>? {
        return base.getPackagesForUid(uid)
    }

    /**
     * PackageInfo lists returned by this and getPreferredPackages are not patched, even if the own
     * package appears in them.
     */
    override fun getPackagesHoldingPermissions(permissions: Array<String>, flags: Int): List<PackageInfo> {
        return base.getPackagesHoldingPermissions(permissions, flags)
    }

    override fun getPermissionGroupInfo(groupName: String, flags: Int): PermissionGroupInfo {
        return base.getPermissionGroupInfo(groupName, flags)
    }

    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo {
        return base.getPermissionInfo(permName, flags)
    }

    override fun getPreferredActivities(outFilters: MutableList<IntentFilter>, outActivities: MutableList<ComponentName>, packageName: String?): Int {
        return base.getPreferredActivities(outFilters, outActivities, packageName)
    }

    override fun getPreferredPackages(flags: Int): List<PackageInfo> {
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

    /**
     * Resources are built by base from the given ApplicationInfo; the wrapper does not read or
     * change that object's meta-data.
     */
    override fun getResourcesForApplication(app: ApplicationInfo): Resources {
        return base.getResourcesForApplication(app)
    }

    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo {
        return base.getServiceInfo(component, flags)
    }

    override fun getSharedLibraries(flags: Int): List<SharedLibraryInfo> {
        return base.getSharedLibraries(flags)
    }

    override fun getSystemAvailableFeatures(): Array<FeatureInfo> {
        return base.getSystemAvailableFeatures()
    }

    override fun getSystemSharedLibraryNames(): Array<String>? {
        return base.getSystemSharedLibraryNames()
    }

    /**
     * Text, XML and drawable getters read resources by id, which is separate from meta-data, so
     * delegating is enough.
     */
    override fun getText(packageName: String, resid: Int, appInfo: ApplicationInfo?): CharSequence? {
        return base.getText(packageName, resid, appInfo)
    }

    override fun getUserBadgedDrawableForDensity(drawable: Drawable, user: UserHandle, badgeLocation: Rect?, badgeDensity: Int): Drawable {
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

    /**
     * Feature and mode queries describe the device, not a package, and are forwarded unchanged.
     */
    override fun hasSystemFeature(featureName: String): Boolean {
        return base.hasSystemFeature(featureName)
    }

    override fun isInstantApp(): Boolean {
        return base.isInstantApp()
    }

    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return base.isPermissionRevokedByPolicy(permName, packageName)
    }

    override fun isSafeMode(): Boolean {
        return base.isSafeMode()
    }

    /**
     * Query results hold ResolveInfo objects whose component infos come from base and are not
     * rewritten here.
     */
    override fun queryBroadcastReceivers(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryBroadcastReceivers(intent, flags)
    }

    override fun queryContentProviders(processName: String?, uid: Int, flags: Int): List<ProviderInfo> {
        return base.queryContentProviders(processName, uid, flags)
    }

    override fun queryInstrumentation(targetPackage: String, flags: Int): List<InstrumentationInfo> {
        return base.queryInstrumentation(targetPackage, flags)
    }

    override fun queryIntentActivities(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentActivities(intent, flags)
    }

    override fun queryIntentActivityOptions(caller: ComponentName?, specifics: Array<Intent>?, intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentActivityOptions(caller, specifics, intent, flags)
    }

    override fun queryIntentContentProviders(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentContentProviders(intent, flags)
    }

    override fun queryIntentServices(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentServices(intent, flags)
    }

    override fun queryPermissionsByGroup(group: String?, flags: Int): List<PermissionInfo> {
        return base.queryPermissionsByGroup(group, flags)
    }

    override fun removePackageFromPreferred(packageName: String) {
        base.removePackageFromPreferred(packageName)
    }

    override fun removePermission(permName: String) {
        base.removePermission(permName)
    }

    /**
     * Resolution returns null when base finds no match, and that null is passed on to the caller
     * as is.
     */
    override fun resolveActivity(intent: Intent, flags: Int): ResolveInfo? {
        return base.resolveActivity(intent, flags)
    }

    override fun resolveContentProvider(name: String, flags: Int): ProviderInfo? {
        return base.resolveContentProvider(name, flags)
    }

    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? {
        return base.resolveService(intent, flags)
    }

    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        base.setApplicationCategoryHint(packageName, categoryHint)
    }

    /**
     * Enabled-state and installer changes are forwarded with the same flags, so their effect and
     * any exception come from base.
     */
    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        base.setApplicationEnabledSetting(packageName, newState, flags)
    }

    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        base.setComponentEnabledSetting(componentName, newState, flags)
    }

    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        base.setInstallerPackageName(targetPackage, installerPackageName)
    }

    /**
     * A null cookie is handed to base as is; the wrapper keeps no copy of the cookie.
     */
    override fun updateInstantAppCookie(cookie: ByteArray?) {
        base.updateInstantAppCookie(cookie)
    }

    override fun verifyPendingInstall(id: Int, verificationCode: Int) {
        base.verifyPendingInstall(id, verificationCode)
    }

    /**
     * The overloads from here down take a uid, an Intent, a package name or extra flags. Each one
     * is a plain pass-through, and none touches meta-data.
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

    override fun getPackageGids(packageName: String, flags: Int): IntArray {
        return base.getPackageGids(packageName, flags)
    }

    /**
     * This name-based overload goes to base directly and does not fetch a patched ApplicationInfo
     * first.
     */
    override fun getResourcesForApplication(appPackageName: String): Resources {
        return base.getResourcesForApplication(appPackageName)
    }

    override fun hasSystemFeature(featureName: String, version: Int): Boolean {
        return base.hasSystemFeature(featureName, version)
    }

    override fun isInstantApp(packageName: String): Boolean {
        return base.isInstantApp(packageName)
    }

    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo {
        // Same rule as the String overload, keyed on versionedPackage.packageName. The version
        // code is not compared, so any requested version of the own package gets appId.
        return if (versionedPackage.packageName == baseContext.packageName) {
            // The nested applicationInfo and metaData are null-checked exactly as in the String
            // overload, so a lookup without GET_META_DATA returns without writing anything.
            base.getPackageInfo(versionedPackage, flags).also {
                it.applicationInfo?.let { appInfo ->
                    appInfo.metaData?.putString(
                        "com.huawei.hms.client.appid",
                        appId
                    )
                }
            }
        } else {
            // A versioned lookup of any other package is returned from base without change.
            base.getPackageInfo(versionedPackage, flags)
        }
    }
}
