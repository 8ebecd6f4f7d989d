/*
 * Checks the password change screen reached from MiPerfil. The three fields are validated one at a
 * time, and the service refuses a wrong previous password without the screen being left. A good
 * change sends the user back to the login screen with the saved credentials removed, and after
 * that only the new password logs in.
 */
package com.elneren.helloandroidstudio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CambiarContraseniaTest : AppTestBase() {

    private fun cambiar() = fromMiPerfil(R.id.BtnContrasenia, CambiarContrasenia::class.java)

    @Test
    fun theThreeFieldsAreChecked() {
        val cambiar = cambiar()
        // With every field empty the previous password is reported first, and each later toast
        // appears only once the field before it is filled.
        click(cambiar, R.id.BtnGuardar)
        assertToast("Proporcione la contraseña anterior.")
        type(cambiar, R.id.ContraseniaAnterior, "Salud2026")
        click(cambiar, R.id.BtnGuardar)
        assertToast("Proporcione la contraseña.")
        type(cambiar, R.id.Contrasenia, "Nueva2026")
        click(cambiar, R.id.BtnGuardar)
        assertToast("Confirme la contraseña.")
        type(cambiar, R.id.ContraseniaConfirmar, "Otra2026")
        click(cambiar, R.id.BtnGuardar)
        assertToast("La contraseña y su confirmacion no coinciden.")
    }

    @Test
    fun aWrongPreviousPasswordGetsTheServicesMessage() {
        val cambiar = cambiar()
        type(cambiar, R.id.ContraseniaAnterior, "Otra")
        type(cambiar, R.id.Contrasenia, "Nueva2026")
        type(cambiar, R.id.ContraseniaConfirmar, "Nueva2026")
        click(cambiar, R.id.BtnGuardar)
        assertToast("La contraseña anterior no es correcta.")
        // The refusal leaves the user signed in, since no login screen was started.
        assertEquals(false, startedScreens().contains(MainActivity::class.java.name))
    }

    @Test
    fun aChangedPasswordClearsTheSavedLoginAndWorksNext() {
        val cambiar = cambiar()
        // This waits for the saved credentials first, so the nulls below show the change removed
        // them rather than that they were never written.
        waitSaved()
        type(cambiar, R.id.ContraseniaAnterior, "Salud2026")
        type(cambiar, R.id.Contrasenia, "Nueva2026")
        type(cambiar, R.id.ContraseniaConfirmar, "Nueva2026")
        click(cambiar, R.id.BtnGuardar)
        val main = follow(cambiar, MainActivity::class.java)
        assertToast("Debe de iniciar nuevamente su sesion")
        assertNull(saved("Usuario"))
        assertNull(saved("Contrasenia"))

        type(main, R.id.Usuario, "mlopez")
        type(main, R.id.Contrasenia, "Salud2026")
        click(main, R.id.BtnIniciar)
        // The old password no longer logs in, and login() then succeeds with the new one.
        assertToast("Verifique el  usuario y/o la contraseña.")
        login("mlopez", "Nueva2026")
    }
}
