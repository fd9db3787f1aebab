package com.transsion.tvui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.therouter.TheRouter
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start harness behind ./run-app: starts the app under Robolectric on a 960x540 TV screen, lets the main looper
 * run as time passes, applies remote-control keys, and after each step prints the view tree and writes a PNG under
 * target/run-app/. Arguments (system property launch.args, space separated): [screen] [key=value extras] [keys].
 * A screen is an activity class name, or a router path ("/main/webview": opened through TheRouter with the extras);
 * none starts the manifest's launcher.
 * Keys: DPAD_UP/DOWN/LEFT/RIGHT, DPAD_CENTER, ENTER, BACK, digits, text:word, wait:ms. Waits let real time pass too,
 * so the backend's answers (other threads) arrive. A dialog showing over the screen is printed and drawn on top of it
 * and takes the keys.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LaunchApp {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val outDir = File(System.getProperty("launch.dir", "target/run-app")).apply { mkdirs() }
    private var step = 0
    private var focusedDialog: Dialog? = null

    @Test
    fun launch() {
        // the backend stand-in (stubs/bff) on a free port of 127.0.0.1; the app's base URL points at it
        bff.BffServer.ensureStarted()
        // a TV has no touch screen: it starts out of touch mode, so the screens' first focus requests hold
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val args = System.getProperty("launch.args", "").split(" ").filter { it.isNotBlank() && !it.startsWith("\${") }
        val screen = args.firstOrNull()?.takeIf { !it.contains('=') && it.first().let { c -> c == '/' || c.isLowerCase() && it.contains('.') } }
        val extras = args.drop(if (screen == null) 0 else 1).filter { it.contains('=') && !it.startsWith("text:") }
        val keys = args.drop(if (screen == null) 0 else 1) - extras.toSet()
        val intent = startIntent(screen, extras)
        start(intent)
        snapshot("start")
        keys.forEach { key ->
            press(key)
            snapshot(key.replace(Regex("[^A-Za-z0-9_]"), "_"))
        }
    }

    private fun startIntent(screen: String?, extras: List<String>): Intent {
        val app = RuntimeEnvironment.getApplication()
        if (screen != null && screen.startsWith("/")) {
            val navigator = TheRouter.build(screen)
            extras.forEach { navigator.withString(it.substringBefore('='), it.substringAfter('=')) }
            navigator.navigation(app)
            return shadowOf(app).nextStartedActivity ?: error("no route for $screen")
        }
        if (screen == null) {
            return app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest has no launcher activity yet: name an activity class")
        }
        return Intent(app, Class.forName(screen)).also { intent ->
            extras.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        }
    }

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        // the window has the input focus, so keys are delivered (touch mode is off for the whole run)
        focusWindow(controller.get().window.decorView)
        idle(1500)
    }

    private fun viewRoot(decor: View): Any? = View::class.java.getMethod("getViewRootImpl").invoke(decor)

    private fun focusWindow(decor: View) {
        val root = viewRoot(decor) ?: return
        root.javaClass.getMethod("windowFocusChanged", Boolean::class.javaPrimitiveType).invoke(root, true)
    }

    private fun current(): Activity = stack.last().get()

    /** The newest dialog still showing over the current screen, if any. */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && (it.ownerActivity ?: current()) == current() }

    /** The window that keys go to: the dialog's while one shows, else the screen's. */
    private fun window(): View = dialog()?.window?.decorView ?: current().window.decorView

    private fun idle(ms: Long) {
        // slices of looper time, each with as much real time, so answers from other threads are handled as they come
        for (slice in 0 until ms step 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(50, ms - slice)))
            Thread.sleep(minOf(50, ms - slice))
        }
        dialog()?.takeIf { it !== focusedDialog }?.let { focusedDialog = it; focusWindow(it.window!!.decorView) }
        // follow activities the app starts, and drop the ones it finishes
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (next != null && next.component != null) { start(next); return }
        while (stack.size > 1 && current().isFinishing) stack.removeAt(stack.size - 1).pause().stop().destroy()
    }

    private fun press(key: String) {
        when {
            key.startsWith("wait:") -> { idle(key.substringAfter(':').toLong()); return }
            key.startsWith("text:") -> {
                val events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(key.substringAfter(':').toCharArray())
                events?.forEach { send(it) }
            }
            else -> {
                val code = KeyEvent.keyCodeFromString("KEYCODE_$key").takeIf { it != KeyEvent.KEYCODE_UNKNOWN }
                    ?: error("unknown key $key")
                send(KeyEvent(KeyEvent.ACTION_DOWN, code))
                send(KeyEvent(KeyEvent.ACTION_UP, code))
            }
        }
        idle(800)
    }

    /** A key goes in as a remote's does: through the window (ViewRootImpl), which also moves focus and leaves touch mode. */
    private fun send(event: KeyEvent) {
        val root = viewRoot(window())!!
        root.javaClass.getMethod("dispatchInputEvent", android.view.InputEvent::class.java).invoke(root, event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun snapshot(label: String) {
        val activity = current()
        val root = activity.window.decorView
        val shownDialog = dialog()
        val dialog = shownDialog?.window?.decorView
        val shown = shownDialog?.let { " + dialog ${it.javaClass.name}" } ?: ""
        println("== step ${step} ($label): ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}$shown, focus: ${(dialog ?: root).findFocus()?.let { name(it) }}")
        dump(root, 0)
        dialog?.let { println("dialog window:"); dump(it, 0) }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialog != null) {
            // the dialog's window where its gravity (centre) puts it
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val out = File(outDir, "step-%02d-%s.png".format(step++, label))
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${root.width}x${root.height})")
    }

    private fun name(v: View) = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("0x%08x".format(v.id)) else ""

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = ((v as? TextView)?.text ?: (v as? WebView)?.url)?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val focus = if (v.isFocused) " *focused*" else ""
        println("  ".repeat(depth) + "${v.javaClass.simpleName} ${name(v)} [${v.left},${v.top} ${v.width}x${v.height}]$text$focus")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

/** Plain main(): runs LaunchApp through JUnit's runner, i.e. Robolectric's sandbox, outside surefire. */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(Request.method(LaunchApp::class.java, "launch"))
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
