/*
 * Checks the screen that shows one summary PDF, given its id in the ResumenUUID extra after a
 * login. It loads and zooms the document, saves it as archivo_guardado.pdf, and exports a copy,
 * archivo_exportado.pdf, shared through the app's FileProvider. An unknown id shows the service's
 * fault and leaves nothing to save.
 */
package com.elneren.helloandroidstudio

import android.content.Intent
import android.net.Uri
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PDFViewerActivityTest : AppTestBase() {

    private fun viewer(uuid: String): PDFViewerActivity {
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity::class.java).putExtra("ResumenUUID", uuid)
        return open(PDFViewerActivity::class.java, intent)
    }

    @Test
    fun theSummaryIsShownSavedAndExported() {
        val viewer = viewer("8c4d2e7f-1a9b-4c63-b284-6e3a9d2c8b02")
        assertSummaryLoaded(viewer.findViewById(R.id.pdfView))
        assertZoomsInAndOut(viewer.findViewById(R.id.pdfView), viewer.findViewById(R.id.btnZoomIn), viewer.findViewById(R.id.btnZoomOut))

        click(viewer, R.id.btnGuardar)
        assertToast("PDF guardado correctamente")
        // The saved file lies in the app's external files folder, and its text identifies the
        // 10/03/2026 summary, which has no cholesterol line.
        val saved = File(viewer.getExternalFilesDir(null), "archivo_guardado.pdf")
        val text = Loader.loadPDF(saved).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("Fecha: 10/03/2026") && text.contains("Peso: 79.5 kg"))
        assertFalse(text, text.contains("Colesterol"))

        click(viewer, R.id.btnExportar)
        // The chooser is read right after the click with no waiting, so it must be started within
        // click's idle.
        val chooser = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.elneren.helloandroidstudio.fileprovider/external_files/archivo_exportado.pdf", uri.toString())
        // The exported file has the same bytes as the saved one.
        assertArrayEquals(saved.readBytes(), File(viewer.getExternalFilesDir(null), "archivo_exportado.pdf").readBytes())
        assertNoPatientDataLogged()
    }

    @Test
    fun anUnknownSummaryGetsTheServicesFault() {
        val viewer = viewer("no-existe")
        assertToast("Error WS: Resumen no encontrado: no-existe")
        // The fault toast comes with no PDF load error logged.
        assertEquals(0, pdfLoadErrors())
        click(viewer, R.id.btnGuardar)
        assertToast("Error al guardar el PDF")
    }
}
