/*
 * Checks the login screen against the service. A good login opens Inicio, fills UsuarioDatosPerfil
 * and saves the user and password, and a later start logs in by itself with them. Blank fields, a
 * wrong password and an unreachable service each give their own toast and start nothing.
 */
package com.elneren.helloandroidstudio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTestBase() {

    @Test
    fun loginOpensInicioFillsTheProfileAndSavesTheCredentials() {
        val inicio = login()
        assertEquals("1", UsuarioDatosPerfil.usuarioID)
        assertEquals("1", UsuarioDatosPerfil.pacienteID)
        assertEquals("María López Pérez", UsuarioDatosPerfil.nombreCompleto)
        assertEquals(36, UsuarioDatosPerfil.keySesionINI.length)
        assertEquals("Hola, María ", text(inicio, R.id.Hola))
        waitSaved()
        assertEquals("mlopez", saved("Usuario"))
        assertEquals("Salud2026", saved("Contrasenia"))
        // the saved credentials don't log in a second time
        repeat(25) { idle(); Thread.sleep(20) }
        // The wait above lasts 25 × 20 ms. login() already took Inicio off the app's single list
        // of started screens, so any entry here would be a later start.
        assertEquals(emptyList<String>(), startedScreens())
    }

    @Test
    fun aSecondStartLogsInWithTheSavedCredentials() {
        login()
        waitSaved()
        // This is cleared so that the 1 read below can only come from the automatic login.
        UsuarioDatosPerfil.usuarioID = ""
        val main = open(MainActivity::class.java)
        started(main, Inicio::class.java)
        assertEquals("mlopez", main.UsuarioTXT.text.toString())
        assertEquals("1", UsuarioDatosPerfil.usuarioID)
    }

    @Test
    fun loginChecksTheFieldsAndTheService() {
        val main = open(MainActivity::class.java)
        click(main, R.id.BtnIniciar)
        assertToast("Proporcione el usuario.")
        type(main, R.id.Usuario, "mlopez")
        // Spaces alone count as no password.
        type(main, R.id.Contrasenia, "  ")
        click(main, R.id.BtnIniciar)
        assertToast("Proporcione la contraseña.")

        type(main, R.id.Contrasenia, "otra")
        click(main, R.id.BtnIniciar)
        assertToast("Verifique el  usuario y/o la contraseña.")

        // With the service stopped, the call fails to connect, and nothing is started or saved.
        servicio.detener()
        type(main, R.id.Contrasenia, "Salud2026")
        click(main, R.id.BtnIniciar)
        assertToast("Error al conectarse a los servicios de Clinova.")
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(saved("Usuario"))
    }
}
