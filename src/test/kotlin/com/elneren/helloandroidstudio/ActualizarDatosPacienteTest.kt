/*
 * Checks the screen that updates the patient's data, reached from MiPerfil after a login. It loads
 * the stored record into its fields and spinners, refuses a blank or short CURP, and keeps what is
 * saved for the next visit. Each test gets the screen through actualizar(), which waits until the
 * CURP field is filled, so fields are read only after the load.
 */
package com.elneren.helloandroidstudio

import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Test

class ActualizarDatosPacienteTest : AppTestBase() {

    /**
     * The wait on CURP is needed because the record arrives from the service after the screen
     * opens, and reading earlier would see empty fields.
     */
    private fun actualizar() = fromMiPerfil(R.id.BtnActualizarDatos, ActualizarDatosPaciente::class.java)
        .also { waitLoaded(it, R.id.CURP) }

    private fun spinner(activity: ActualizarDatosPaciente, id: Int) = activity.findViewById<Spinner>(id)

    @Test
    fun theFormShowsTheStoredData() {
        val datos = actualizar()
        assertEquals("LOPM800115MDFPRR05", text(datos, R.id.CURP))
        assertEquals("María", text(datos, R.id.editTextName))
        assertEquals("Pérez", text(datos, R.id.editTextSecondLastName))
        assertEquals("maria.lopez@example.com", text(datos, R.id.editTextEmail))
        assertEquals("15/01/1980", text(datos, R.id.editTextBirthDate))
        assertEquals("Femenino", spinner(datos, R.id.spinnerSexo).selectedItem)
        assertEquals("O+", spinner(datos, R.id.spinnerBloodType).selectedItem)
        assertEquals("Hipertensión", text(datos, R.id.editTextCurrentCondition))
        assertEquals("Dr. Ramírez", text(datos, R.id.editTextDoctor))
    }

    @Test
    fun theCurpMustBeGivenWithEighteenCharacters() {
        val datos = actualizar()
        // A single space counts as no CURP, and the ten characters typed next fail the
        // 18-character rule.
        type(datos, R.id.CURP, " ")
        click(datos, R.id.BtnGuardar)
        assertToast("Proporcione la CURP.")
        type(datos, R.id.CURP, "LOPM800115")
        click(datos, R.id.BtnGuardar)
        assertToast("La longitud de la CURP debe de ser de 18 caracteres.")
        // A freshly opened screen still shows the stored birth date, so neither rejected save
        // changed anything.
        assertEquals("15/01/1980", text(actualizar(), R.id.editTextBirthDate))
    }

    @Test
    fun savedChangesComeBackNextTime() {
        val datos = actualizar()
        type(datos, R.id.editTextStreet, "Insurgentes Sur")
        // The picker's month is zero-based, so 1980, 0, 16 comes back as 16/01/1980.
        pick(datos, R.id.editTextBirthDate, 1980, 0, 16)
        // Position 1 of the blood type spinner holds A-, the value read back below.
        spinner(datos, R.id.spinnerBloodType).setSelection(1)
        click(datos, R.id.BtnGuardar)
        assertToast("Datos actualizados correctamente.")

        val again = open(ActualizarDatosPaciente::class.java)
        waitLoaded(again, R.id.CURP)
        assertEquals("Insurgentes Sur", text(again, R.id.editTextStreet))
        assertEquals("16/01/1980", text(again, R.id.editTextBirthDate))
        assertEquals("A-", spinner(again, R.id.spinnerBloodType).selectedItem)
        // The sex was never touched, so it must survive the save unchanged.
        assertEquals("Femenino", spinner(again, R.id.spinnerSexo).selectedItem)
    }
}
