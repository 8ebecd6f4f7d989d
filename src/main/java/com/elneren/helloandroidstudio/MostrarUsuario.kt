/*
 * Shows, in full screen, the user name handed over in the "UsuarioCreadoWS" extra, with a back
 * arrow that opens the login screen on release while the system Back key does nothing.
 */
package com.elneren.helloandroidstudio

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class MostrarUsuario : AppCompatActivity() {
    lateinit var UsuarioTXT: TextView
    lateinit var AtrasBTN : ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mostrar_usuario)

        enableFullScreen()

        AtrasBTN = findViewById(R.id.BtnAtras)

        UsuarioTXT = findViewById(R.id.UsuarioTXT)

        // The extra is absent unless the starting intent set it; a null value leaves the TextView
        // empty.
        val UsuarioSistemaCreado: String? = intent.getStringExtra("UsuarioCreadoWS")

        UsuarioTXT.text = UsuarioSistemaCreado

        // Returning true on ACTION_DOWN keeps the gesture with this listener, so ACTION_UP arrives
        // to trigger MostrarLogin.
        AtrasBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    MostrarLogin()
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    AtrasBTN.setImageResource(R.drawable.flecha_back)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
    }

    /**
     * The empty body without super means Back leaves the screen unchanged; the arrow is the only
     * way out.
     */
    override fun onBackPressed() {
    }
    private fun enableFullScreen() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        getActionBar()?.setDisplayHomeAsUpEnabled(false)

        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
    fun MostrarLogin(){
        // No task flags are set, so MainActivity opens on top and this screen stays on the back
        // stack below it.
        val controlador  = Intent(this@MostrarUsuario, MainActivity::class.java)
        startActivity(controlador)
    }
}
