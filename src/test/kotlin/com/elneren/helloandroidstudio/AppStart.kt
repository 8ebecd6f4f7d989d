package com.elneren.helloandroidstudio

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import clinica.servicio.ServicioWS
import java.io.File
import java.nio.file.Path
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (not part of the test run): the service stand-in on a free loopback port, then
 * the launcher activity in its host; prints the path of a screenshot of what it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val servicio = ServicioWS.iniciar(0, Path.of("stubs/servicio/datos.json"))
        sGlobal.wsServidorURL = servicio.url()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        println("Screenshot: " + screenshot(main, "MainActivity").absolutePath)
        servicio.detener()
    }

    companion object {
        fun screenshot(activity: Activity, name: String): File {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshots/$name.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
