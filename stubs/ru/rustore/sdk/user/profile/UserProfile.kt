// Stand-in for the RuStore user-profile client library (not served): the profile the RuStore app reports.
package ru.rustore.sdk.user.profile

class UserProfile(val isAuthorized: Boolean)
