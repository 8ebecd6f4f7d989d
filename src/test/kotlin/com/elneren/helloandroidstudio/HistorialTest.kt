/*
 * Checks the history screen reached from Inicio. After two dates are picked, a search fills a
 * panel with one row per session in the range, each followed by a hidden panel that holds its
 * summary PDF and four buttons. The tests reach the rows and buttons by child index, so this
 * layout is part of what they check: row then PDF panel, and buttons in the order share, download,
 * zoom out, zoom in. Viewing, downloading and sharing a summary are traced through the file
 * written and the intent started.
 */
package com.elneren.helloandroidstudio

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HistorialTest : AppTestBase() {

    private fun historial(): Historial {
        val inicio = login()
        touch(inicio.findViewById(R.id.BtnHistorial))
        return follow(inicio, Historial::class.java)
    }

    private fun panel(historial: Historial) = historial.findViewById<LinearLayout>(R.id.PanelDatosHistorial)

    /** Searches and waits for the rows. */
    private fun search(historial: Historial): LinearLayout {
        click(historial, R.id.BtnBuscar)
        // It waits for the first child, as the rows come from the service after the click.
        return panel(historial).also { rows -> waitUntil { rows.childCount > 0 } }
    }

    @Test
    fun bothDatesAreRequiredAndMustBeDates() {
        val historial = historial()
        click(historial, R.id.BtnBuscar)
        assertToast("Proporcione la fecha inicial.")
        pick(historial, R.id.FechaIncial, 2026, 0, 1)
        click(historial, R.id.BtnBuscar)
        assertToast("Proporcione la fecha final.")
        // The date is typed instead of picked, so it is not in dd/MM/yyyy and the service's fault
        // is shown, with no rows added.
        type(historial, R.id.FechaFinal, "2026-12-31")
        click(historial, R.id.BtnBuscar)
        assertToast("Error WS: Fecha no válida (dd/MM/yyyy): 2026-12-31")
        assertEquals(0, panel(historial).childCount)
    }

    @Test
    fun aRangeGivesOneRowPerSessionInIt() {
        val historial = historial()
        pick(historial, R.id.FechaIncial, 2026, 2, 10)
        pick(historial, R.id.FechaFinal, 2026, 5, 5)
        val rows = search(historial)
        // Four children make two sessions, 10/03 and 05/06, each a row followed by its summary
        // panel, which stays GONE until it is viewed.
        assertEquals(4, rows.childCount)
        assertEquals("10/03/2026", texts(rows.getChildAt(0))[0])
        assertEquals("05/06/2026", texts(rows.getChildAt(2))[0])
        assertEquals(View.GONE, rows.getChildAt(1).visibility)
    }

    @Test
    fun aSummaryIsViewedDownloadedAndShared() {
        val historial = historial()
        pick(historial, R.id.FechaIncial, 2026, 0, 1)
        pick(historial, R.id.FechaFinal, 2026, 0, 31)
        val row = search(historial).getChildAt(0) as ViewGroup
        // The summary panel sits right after its row, with the buttons as its first child and the
        // PDFView as its second.
        val pdfPanel = panel(historial).getChildAt(1) as ViewGroup
        val buttons = pdfPanel.getChildAt(0) as ViewGroup

        // The row's third child opens the summary in the panel.
        row.getChildAt(2).performClick()
        val pdfView = pdfPanel.getChildAt(1) as PDFView
        assertSummaryLoaded(pdfView)
        assertEquals(View.VISIBLE, pdfPanel.visibility)
        assertZoomsInAndOut(pdfView, buttons.getChildAt(3), buttons.getChildAt(2))

        buttons.getChildAt(1).performClick()
        // The file is named from the session date, with 12/01/2026 turned into 12_01_2026,
        // followed by the summary's id.
        val file = File(historial.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "Analisis Clinicos PDF/12_01_2026 - 3f2a1c9e-0b7d-4e51-9a63-5d2f8c1b7a01.pdf")
        assertToast("Documento guardado en: ${file.absolutePath}")
        val text = Loader.loadPDF(file).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("Paciente: María López Pérez") && text.contains("Fecha: 12/01/2026"))
        assertTrue(text, text.contains("Peso: 82 kg") && text.contains("Colesterol total: 230 mg/dL"))

        // Deleting the download first shows that sharing writes the file again, which the length
        // check below confirms.
        file.delete()
        buttons.getChildAt(0).performClick()
        var chooser: Intent? = null
        waitUntil { chooser = shadowOf(historial).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val share = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        // a content Uri from the app's FileProvider, as Android 7 and later refuse to share a file:// one
        assertEquals("content://com.elneren.helloandroidstudio.fileprovider/external_files/Documents/Analisis%20Clinicos%20PDF/" +
            Uri.encode(file.name), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        assertTrue(file.length() > 0)
        assertNoPatientDataLogged()
    }
}
