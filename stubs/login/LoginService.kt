// Stand-in for the sign-in service of the login module (not in this tree): the user stays logged
// out until saveUserInfo is called (by a test, or by the app when the backend reports a signed-in
// account). It keeps the user in memory and tells its listeners. Only the members the app calls.
package login

import com.galviza.loginapi.bean.UserInfo
import java.util.concurrent.CopyOnWriteArrayList

/** Told when the user logs in, logs out or changes. */
interface LoginListener {
    fun onLogin(user: UserInfo)
    fun onLogout()
    fun onUpdateUserInfo(user: UserInfo)
}

/** The login module's API under its other name (SettingsMembershipViewModel). */
typealias LoginApi = LoginService

/**
 * The sign-in service, handed out by TheRouter.get(LoginService::class.java) (app.navigation.AppRoutes).
 * Listeners are called on the caller's thread.
 */
object LoginService {
    private val listeners = CopyOnWriteArrayList<LoginListener>()

    @Volatile
    private var user: UserInfo? = null

    fun isLogin(): Boolean = user != null

    fun isLoggedIn(): Boolean = isLogin()

    fun getUserInfo(): UserInfo? = user

    /** Signs [info] in, or updates the signed-in user. */
    fun saveUserInfo(info: UserInfo) {
        val wasLoggedIn = isLogin()
        user = info
        listeners.forEach { if (wasLoggedIn) it.onUpdateUserInfo(info) else it.onLogin(info) }
    }

    fun logout() {
        if (user == null) return
        user = null
        listeners.forEach { it.onLogout() }
    }

    fun registerLoginListener(listener: LoginListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterLoginListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    fun addLoginListener(listener: LoginListener) = registerLoginListener(listener)

    fun removeLoginListener(listener: LoginListener) = unregisterLoginListener(listener)
}
