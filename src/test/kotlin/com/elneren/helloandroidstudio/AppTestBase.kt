package com.elneren.helloandroidstudio

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import clinica.servicio.ServicioWS
import com.github.barteksc.pdfviewer.PDFView
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the service stand-in for each test, points the app at it and clears saved credentials;
 * after each test, checks that no service call ran on the main thread, where it freezes the screen.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var servicio: ServicioWS
    private val proxySelector = ProxySelector.getDefault()
    private val callsOnTheMainThread = mutableListOf<URI>()

    @Before
    fun iniciarServicio() {
        servicio = ServicioWS.iniciar(0, Path.of("stubs/servicio/datos.json"))
        sGlobal.wsServidorURL = servicio.url()
        runBlocking { RuntimeEnvironment.getApplication().dataStore.edit { it.clear() } }
        idle()
        // the FileProvider keeps the folders of the first test that used it; each test has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // every HTTP connection asks the default selector first, on the thread that makes it
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                if (Looper.getMainLooper().isCurrentThread) callsOnTheMainThread += uri
                return listOf(Proxy.NO_PROXY)
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
    }

    @After
    fun detenerServicio() {
        servicio.detener()
        ProxySelector.setDefault(proxySelector)
        assertEquals("service calls made on the main thread", emptyList<URI>(), callsOnTheMainThread)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Waits, letting the main looper and the app's coroutines run, until [cls] is started (by [from]). */
    fun started(from: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        val isIt = { intent?.component?.className == cls.name }
        waitUntil { intent = shadowOf(from).nextStartedActivity; isIt() }
        return intent?.takeIf { isIt() } ?: throw AssertionError("${cls.simpleName} was not started from ${from.javaClass.simpleName}")
    }

    /** Lets the main looper and the app's coroutines run until [done], for four seconds at most. */
    fun waitUntil(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** The class names of the screens started since the last look (the host keeps one list for the app). */
    fun startedScreens(): List<String> = generateSequence {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }.toList()

    /** Opens the screen that [from] started, from its own intent. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T = open(cls, started(from, cls))

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<Button>(id).performClick()
        idle()
    }

    /** Press and release, as the app's image buttons listen for them. */
    fun touch(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    /** Taps a date field and picks the date in its picker; the month is zero-based, as the picker's. */
    fun pick(activity: Activity, id: Int, year: Int, month: Int, day: Int) {
        activity.findViewById<EditText>(id).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The texts of every TextView under [view], in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Waits for the toast [text], as the app shows a reply's outcome once the call is back. */
    fun assertToast(text: String) {
        waitUntil { ShadowToast.showedToast(text) }
        assertTrue("no toast '$text'; the latest: ${ShadowToast.getTextOfLatestToast()}", ShadowToast.showedToast(text))
    }

    /** Waits until the field [id] shows the data that the screen loads when it opens. */
    fun waitLoaded(activity: Activity, id: Int) = waitUntil { text(activity, id).isNotEmpty() }

    /** Neither the history rows nor a summary's PDF (Base64 "%PDF") are written to the log. */
    fun assertNoPatientDataLogged() = assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg }
        .filter { it.contains("UUID_UsuarioLoginWS") || it.contains("JVBERi") })

    fun pdfLoadErrors() = ShadowLog.getLogsForTag("PDFView").count { it.msg == "load pdf error" }

    /** Waits until [pdfView] holds the summary, one page, with no load error logged. */
    fun assertSummaryLoaded(pdfView: PDFView) {
        waitUntil { pdfView.pageCount > 0 || pdfLoadErrors() > 0 }
        assertEquals(0, pdfLoadErrors())
        assertEquals(1, pdfView.pageCount)
    }

    /** Zooms in, then out, with the screen's buttons: the zoom goes up by 0.1 and back. */
    fun assertZoomsInAndOut(pdfView: PDFView, zoomIn: View, zoomOut: View) {
        val start = pdfView.zoom
        zoomIn.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(start + 0.1f, pdfView.zoom, 0.0001f)
        zoomOut.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(start, pdfView.zoom, 0.0001f)
    }

    fun waitSaved() = waitUntil { saved("Usuario") != null }

    fun saved(key: String): String? = runBlocking {
        RuntimeEnvironment.getApplication().dataStore.data.first()[stringPreferencesKey(key)]
    }

    /** Logs in, goes to MiPerfil through the menu and opens the screen that its [button] starts. */
    fun <T : Activity> fromMiPerfil(button: Int, cls: Class<T>): T {
        val inicio = login()
        touch(inicio.findViewById(R.id.BtnPerfil))
        val perfil = follow(inicio, MiPerfil::class.java)
        click(perfil, button)
        return follow(perfil, cls)
    }

    /** Logs in through the login screen and opens Inicio, as the app does. */
    fun login(usuario: String = "mlopez", contrasenia: String = "Salud2026"): Inicio {
        val main = open(MainActivity::class.java)
        type(main, R.id.Usuario, usuario)
        type(main, R.id.Contrasenia, contrasenia)
        click(main, R.id.BtnIniciar)
        val inicio = follow(main, Inicio::class.java)
        waitSaved()
        ShadowToast.reset()
        return inicio
    }
}
