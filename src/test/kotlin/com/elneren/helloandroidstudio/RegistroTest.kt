/*
 * Checks account creation, reached from the login screen's create-account button. The CURP and
 * passwords are validated in order, the service refuses a CURP already on file, and a new account
 * shows its user name and can log in at once. fill() completes every field that the later checks
 * read, using a picked birth date and a blood type chosen by spinner position.
 */
package com.elneren.helloandroidstudio

import android.widget.LinearLayout
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RegistroTest : AppTestBase() {

    private fun registro(): Registro {
        val main = open(MainActivity::class.java)
        click(main, R.id.BtnCrearCuenta)
        return follow(main, Registro::class.java)
    }

    private fun fill(registro: Registro, curp: String) {
        type(registro, R.id.CURP, curp)
        type(registro, R.id.editTextName, "José")
        type(registro, R.id.editTextLastName, "Hernández")
        type(registro, R.id.editTextSecondLastName, "Ruiz")
        type(registro, R.id.editTextEmail, "jose@example.com")
        pick(registro, R.id.editTextBirthDate, 1990, 2, 5)
        registro.findViewById<Spinner>(R.id.spinnerBloodType).setSelection(4)
        type(registro, R.id.editTextStreet, "Reforma")
        type(registro, R.id.ContraseniaTXT, "Clave1")
        type(registro, R.id.ContraseniaConfirmar, "Clave1")
    }

    @Test
    fun registrationChecksCurpAndPasswordsInOrder() {
        val registro = registro()
        // Only the CURP and passwords stop the save here, because with the name, email and other
        // fields still empty, the message after a valid CURP is about the password.
        click(registro, R.id.BtnGuardar)
        assertToast("Proporcione la CURP.")
        type(registro, R.id.CURP, "HERJ900305")
        click(registro, R.id.BtnGuardar)
        assertToast("La longitud de la CURP debe de ser de 18 caracteres.")
        type(registro, R.id.CURP, "HERJ900305HDFRZS09")
        click(registro, R.id.BtnGuardar)
        assertToast("Proporcione la contraseña.")
        type(registro, R.id.ContraseniaTXT, "Clave1")
        click(registro, R.id.BtnGuardar)
        assertToast("Confirme la contraseña.")
        type(registro, R.id.ContraseniaConfirmar, "Clave2")
        click(registro, R.id.BtnGuardar)
        assertToast("La contraseña y su confirmacion no coinciden.")
        assertNull(shadowOf(registro).nextStartedActivity)
    }

    @Test
    fun aStoredCurpGetsTheServicesMessage() {
        val registro = registro()
        // This CURP belongs to the account already in the service's data.
        fill(registro, "LOPM800115MDFPRR05")
        click(registro, R.id.BtnGuardar)
        assertToast("La CURP ya está registrada.")
        assertNull(shadowOf(registro).nextStartedActivity)
    }

    @Test
    fun registrationShowsTheNewUserWhoThenLogsIn() {
        val registro = registro()
        fill(registro, "HERJ900305HDFRZS09")
        click(registro, R.id.BtnGuardar)
        val mostrar = follow(registro, MostrarUsuario::class.java)
        // The user name shown here was not typed in fill().
        assertEquals("jhernandez", text(mostrar, R.id.UsuarioTXT))

        touch(mostrar.findViewById(R.id.BtnAtras))
        started(mostrar, MainActivity::class.java)
        val inicio = login("jhernandez", "Clave1")
        assertEquals("José Hernández Ruiz", UsuarioDatosPerfil.nombreCompleto)
        touch(inicio.findViewById(R.id.BtnProgreso))
        // A new account has no measures, so it shows no cards and no error toast.
        assertEquals(0, follow(inicio, Progreso::class.java).findViewById<LinearLayout>(R.id.PanelMedidasAPP).childCount)
        assertEquals(0, ShadowToast.shownToastCount())

        val datos = open(ActualizarDatosPaciente::class.java)
        waitLoaded(datos, R.id.CURP)
        // The date was picked as 1990, 2, 5 with a zero-based month, which is March.
        assertEquals("05/03/1990", text(datos, R.id.editTextBirthDate))
        assertEquals("Masculino", datos.findViewById<Spinner>(R.id.spinnerSexo).selectedItem)
        // Spinner position 4, picked in fill(), reads back as AB+.
        assertEquals("AB+", datos.findViewById<Spinner>(R.id.spinnerBloodType).selectedItem)
        assertEquals("Reforma", text(datos, R.id.editTextStreet))
    }
}
