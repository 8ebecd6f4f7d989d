/*
 * Checks the progress screen reached from Inicio. It shows one card per measure in a fixed order,
 * each with its icon, name, start, current and goal values and a percentage, and a card opens
 * DetalleMedidaPaciente with that measure's history. progreso() waits for the first card because
 * the measures come from the service after the screen opens.
 */
package com.elneren.helloandroidstudio

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProgresoTest : AppTestBase() {

    private fun progreso(): Progreso {
        val inicio = login()
        touch(inicio.findViewById(R.id.BtnProgreso))
        return follow(inicio, Progreso::class.java).also { p -> waitUntil { p.findViewById<LinearLayout>(R.id.PanelMedidasAPP).childCount > 0 } }
    }

    @Test
    fun progresoShowsOneCardPerMeasureInCatalogueOrder() {
        val panel = progreso().findViewById<LinearLayout>(R.id.PanelMedidasAPP)
        assertEquals(5, panel.childCount)
        // The percentages agree with (start − current) / (start − goal): weight gives (82 − 76) /
        // (82 − 70) = 50 %, and waist gives (98 − 92) / (98 − 85) = 46 % in whole numbers.
        assertEquals(listOf("Peso", "Inicio: 82 kg", "A la fecha: 76 kg", "Objetivo: 70 kg", "50 %", "de avance"), texts(panel.getChildAt(0)))
        assertEquals(listOf("Cintura", "Inicio: 98 cm", "A la fecha: 92 cm", "Objetivo: 85 cm", "46 %", "de avance"), texts(panel.getChildAt(1)))
        assertEquals("Presión arterial sistólica", texts(panel.getChildAt(2))[0])
        assertEquals("64 %", texts(panel.getChildAt(2))[4])
        // A measure without a goal shows SIN OBJETIVO and 0 %.
        assertEquals(listOf("Frecuencia cardiaca", "Inicio: 80 lpm", "A la fecha: 74 lpm", "SIN OBJETIVO", "0 %", "de avance"), texts(panel.getChildAt(3)))
        assertEquals(listOf("Colesterol total", "Inicio: 230 mg/dL", "A la fecha: 205 mg/dL", "SIN OBJETIVO", "0 %", "de avance"), texts(panel.getChildAt(4)))
        // The first child of each card is its icon.
        val icons = (0 until 5).map { shadowOf(((panel.getChildAt(it) as ViewGroup).getChildAt(0) as ImageView).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.app_peso_normal, R.drawable.app_cintura_normal, R.drawable.app_presion_normal,
            R.drawable.app_frecuencia_normal, R.drawable.app_colesterol_normal), icons)
    }

    @Test
    fun aCardOpensItsMeasureWithItsHistory() {
        val progreso = progreso()
        touch(progreso.findViewById<LinearLayout>(R.id.PanelMedidasAPP).getChildAt(1))
        val detalle = follow(progreso, DetalleMedidaPaciente::class.java)
        waitUntil { detalle.findViewById<LinearLayout>(R.id.PanelDatosHistorial).childCount > 0 }
        assertEquals("Cintura", text(detalle, R.id.MedidaNombre))
        assertEquals("Medidas corporales", text(detalle, R.id.Modulo))
        assertEquals("98 cm", text(detalle, R.id.ValorInicialTXT))
        assertEquals("92 cm", text(detalle, R.id.ValorFinalTXT))
        assertEquals("85 cm", text(detalle, R.id.ObjetivoTXT))
        assertEquals("46 %", text(detalle, R.id.PorcentajeAvanceTXT))
        // The missing part is 100 − 46 = 54 %.
        assertEquals("54 %", text(detalle, R.id.PorcentajeFaltanteTXT))
        // There is one line per recorded value, oldest first, and the last one matches the current
        // 92.
        assertEquals(listOf("Fecha 12/01/2026 : 98", "Fecha 10/03/2026 : 95", "Fecha 05/06/2026 : 92"),
            texts(detalle.findViewById(R.id.PanelDatosHistorial)))
        touch(detalle.findViewById(R.id.BtnAtras))
        assertEquals(true, detalle.isFinishing)
    }
}
