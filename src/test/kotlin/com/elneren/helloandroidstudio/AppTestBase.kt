package com.elneren.helloandroidstudio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import clinica.servicio.ServicioWS
import java.nio.file.Path
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the service stand-in for each test, points the app at it and clears saved credentials. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var servicio: ServicioWS

    @Before
    fun iniciarServicio() {
        servicio = ServicioWS.iniciar(0, Path.of("stubs/servicio/datos.json"))
        sGlobal.wsServidorURL = servicio.url()
        runBlocking { RuntimeEnvironment.getApplication().dataStore.edit { it.clear() } }
        idle()
    }

    @After
    fun detenerServicio() {
        servicio.detener()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Waits, letting the main looper and the app's coroutines run, for the next screen [from] starts. */
    fun started(from: Activity, cls: Class<*>): Intent {
        repeat(200) {
            idle()
            val intent = shadowOf(from).nextStartedActivity
            if (intent != null && intent.component?.className == cls.name) return intent
            Thread.sleep(20)
        }
        fail("${cls.simpleName} was not started from ${from.javaClass.simpleName}")
        throw AssertionError()
    }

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

    fun assertToast(text: String) = assertEquals(text, ShadowToast.getTextOfLatestToast())

    fun saved(key: String): String? = runBlocking {
        RuntimeEnvironment.getApplication().dataStore.data.first()[stringPreferencesKey(key)]
    }

    /** Logs in through the login screen and opens Inicio, as the app does. */
    fun login(usuario: String = "mlopez", contrasenia: String = "Salud2026"): Inicio {
        val main = open(MainActivity::class.java)
        type(main, R.id.Usuario, usuario)
        type(main, R.id.Contrasenia, contrasenia)
        click(main, R.id.BtnIniciar)
        return follow(main, Inicio::class.java)
    }
}
