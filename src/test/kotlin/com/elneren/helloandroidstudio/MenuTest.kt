/*
 * Checks the icons shared by the signed-in screens. The menu icons on Inicio, MiPerfil, Progreso
 * and Historial start one another, back arrows lead to the screen above, and the close icon asks
 * before logging out. Icons are pressed with touch(), a press and a release, after which
 * assertPicture checks that the icon shows its normal picture again. Logging out must clear the
 * saved credentials and open the login screen on a cleared task.
 */
package com.elneren.helloandroidstudio

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.ImageView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MenuTest : AppTestBase() {

    private fun icon(activity: Activity, id: Int) = activity.findViewById<ImageView>(id)

    /**
     * createdFromResId gives the drawable resource that the view's picture was loaded from.
     */
    private fun assertPicture(drawable: Int, view: ImageView) =
        assertEquals(drawable, shadowOf(view.drawable).createdFromResId)

    @Test
    fun inicioMenuOpensHistorialProgresoAndMiPerfil() {
        val inicio = login()
        touch(icon(inicio, R.id.BtnHistorial))
        started(inicio, Historial::class.java)
        assertPicture(R.drawable.menu_historial_normal, icon(inicio, R.id.BtnHistorial))
        touch(icon(inicio, R.id.BtnProgreso))
        started(inicio, Progreso::class.java)
        touch(icon(inicio, R.id.BtnPerfil))
        val perfil = follow(inicio, MiPerfil::class.java)
        assertEquals("Hola, María ", text(perfil, R.id.Hola))

        touch(icon(perfil, R.id.BtnHistorial))
        started(perfil, Historial::class.java)
        touch(icon(perfil, R.id.BtnProgreso))
        val progreso = follow(perfil, Progreso::class.java)
        assertEquals("Hola, María ", text(progreso, R.id.Hola))
        touch(icon(progreso, R.id.BtnHistorial))
        started(progreso, Historial::class.java)
        touch(icon(progreso, R.id.BtnPerfil))
        started(progreso, MiPerfil::class.java)
    }

    @Test
    fun historialMenuOpensProgresoAndMiPerfil() {
        login()
        // Historial is opened directly after login rather than through the menu.
        val historial = open(Historial::class.java)
        touch(icon(historial, R.id.BtnProgreso))
        started(historial, Progreso::class.java)
        assertPicture(R.drawable.menu_progreso_normal, icon(historial, R.id.BtnProgreso))
        touch(icon(historial, R.id.BtnPerfil))
        started(historial, MiPerfil::class.java)
        assertPicture(R.drawable.menu_perfil_normal, icon(historial, R.id.BtnPerfil))
    }

    @Test
    fun backArrowsLeadBack() {
        login()
        // These three screens return to Inicio, while the screens after the loop return elsewhere.
        for (screen in listOf(MiPerfil::class.java, Progreso::class.java, Historial::class.java)) {
            val activity = open(screen)
            touch(icon(activity, R.id.BtnAtras))
            started(activity, Inicio::class.java)
            assertPicture(R.drawable.flecha_back_normal, icon(activity, R.id.BtnAtras))
        }
        val datos = open(ActualizarDatosPaciente::class.java)
        touch(icon(datos, R.id.BtnAtras))
        started(datos, MiPerfil::class.java)
        val cambiar = open(CambiarContrasenia::class.java)
        touch(icon(cambiar, R.id.BtnAtras))
        // CambiarContrasenia starts no screen and just finishes.
        assertEquals(true, cambiar.isFinishing)
        val registro = open(Registro::class.java)
        touch(icon(registro, R.id.BtnAtras))
        // Registro is reached from the login screen, and its arrow leads back there.
        started(registro, MainActivity::class.java)
    }

    /** The login screen opens on a task of its own, so Back can't return to a signed-in screen. */
    private fun assertLoginAlone(login: Intent) = assertEquals(
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
        login.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))

    /**
     * It touches the close icon and answers the confirmation dialog with the given button, and the
     * idle lets the answer's work run.
     */
    private fun logout(activity: Activity, button: Int) {
        touch(icon(activity, R.id.BtnCerrar))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun logoutAsksThenClearsTheSavedCredentials() {
        val inicio = login()
        waitSaved()
        // Declining keeps the credentials and stays on Inicio.
        logout(inicio, DialogInterface.BUTTON_NEGATIVE)
        assertEquals("mlopez", saved("Usuario"))
        assertEquals(false, startedScreens().contains(MainActivity::class.java.name))
        logout(inicio, DialogInterface.BUTTON_POSITIVE)
        // The login screen must start with both NEW_TASK and CLEAR_TASK set.
        assertLoginAlone(started(inicio, MainActivity::class.java))
        assertNull(saved("Usuario"))
        assertNull(saved("Contrasenia"))
        assertToast("Sesión cerrada")

        // Each screen gets freshly saved credentials, because the previous logout removed them,
        // and GuardarDatosUsuario is called inside runBlocking.
        for (screen in listOf(MiPerfil::class.java, Progreso::class.java, Historial::class.java)) {
            val main = open(MainActivity::class.java)
            runBlocking { main.GuardarDatosUsuario("mlopez", "Salud2026") }
            val activity = open(screen)
            logout(activity, DialogInterface.BUTTON_POSITIVE)
            assertLoginAlone(started(activity, MainActivity::class.java))
            assertNull(screen.simpleName, saved("Usuario"))
        }
    }
}
