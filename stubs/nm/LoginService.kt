// Stand-in names: the sign-in service (stubs/login/LoginService.kt) as SettingsFragment names it.
package nm

typealias LoginService = login.LoginService
typealias LoginStateListener = login.LoginListener
