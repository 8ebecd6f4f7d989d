/*
 * Profile screen of the signed-in user: it greets them by name, opens the password and data-update
 * screens, and links to history, progress, home and logout through image buttons. The image
 * buttons use touch listeners instead of click listeners, so they swap to a selected image on
 * press and act on release. Logout asks for confirmation, then removes the stored "Usuario" and
 * "Contrasenia" entries from dataStore before starting the login screen on a fresh task. Every way
 * out of the dialog, and the Back key, calls enableFullScreen to hide the system bars again.
 */
package com.elneren.helloandroidstudio

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MiPerfil : AppCompatActivity() {
    lateinit var HolaTXT : TextView
    lateinit var CerrarBTN: ImageView
    lateinit var HistorialBTN: ImageView
    lateinit var ProgresoBTN: ImageView
    lateinit var PerfilBTN: ImageView
    lateinit var AtrasBTN: ImageView
    lateinit var BtnContrasenia: Button
    lateinit var BtnActualizarDatos: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mi_perfil)

        // Turns off the up arrow on both the support and the framework action bar, whichever one
        // this theme provides.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        getActionBar()?.setDisplayHomeAsUpEnabled(false)

        HolaTXT = findViewById(R.id.Hola)

        HolaTXT.setText("Hola, "+UsuarioDatosPerfil.nombre + " ")

        CerrarBTN = findViewById(R.id.BtnCerrar)
        HistorialBTN = findViewById(R.id.BtnHistorial)
        ProgresoBTN = findViewById(R.id.BtnProgreso)
        PerfilBTN = findViewById(R.id.BtnPerfil)
        AtrasBTN = findViewById(R.id.BtnAtras)

        BtnContrasenia = findViewById(R.id.BtnContrasenia)
        BtnActualizarDatos = findViewById(R.id.BtnActualizarDatos)

        // Hides only the navigation bar at first; the status bar stays, and content is not laid
        // out under the bars until enableFullScreen applies the fuller flag set.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        BtnContrasenia.setOnClickListener{
            val controlador  = Intent(this@MiPerfil, CambiarContrasenia::class.java)
            startActivity(controlador)
        }

        BtnActualizarDatos.setOnClickListener{
            val controlador  = Intent(this@MiPerfil, ActualizarDatosPaciente::class.java)
            startActivity(controlador)
        }

        // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP reaches this
        // listener; release restores the normal image and then opens the history screen, while
        // other actions such as ACTION_MOVE return false.
        HistorialBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    HistorialBTN.setImageResource(R.drawable.menu_historial_normal)
                    MostrarHistorial()
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    HistorialBTN.setImageResource(R.drawable.menu_historial_seleccionado)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        // Same press-and-release pattern as the history button, opening Progreso on release.
        ProgresoBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_normal)
                    MostrarProgreso()
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_seleccionado)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        // This screen is the profile, so both press and release keep the selected image and
        // nothing is opened.
        PerfilBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_seleccionado)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_seleccionado)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        CerrarBTN.setOnTouchListener { _, event ->
            when (event.action) {
                // Each release builds and shows a new confirmation dialog; the sign-out work
                // happens only in its positive button.
                MotionEvent.ACTION_UP -> {
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_normal)
                    val alertDialogBuilder = AlertDialog.Builder(this@MiPerfil)
                    alertDialogBuilder.setTitle("Cerrar sesion")
                    alertDialogBuilder.setMessage("¿Deseas cerrar sesion?")
                    alertDialogBuilder.setPositiveButton("Sí") { dialog, _ ->
                        dialog.dismiss()
                        enableFullScreen()
                        // deleteValue suspends, so the sign-out runs in a coroutine on the main
                        // thread; the two deletions finish in order before MostrarLogin starts the
                        // login screen.
                        GlobalScope.launch(Dispatchers.Main) {
                            deleteValue("Usuario")
                            deleteValue("Contrasenia")
                            MostrarLogin()

                        }
                    }
                    alertDialogBuilder.setNegativeButton("No") { dialog, _ ->
                        dialog.dismiss()
                        enableFullScreen()
                    }
                    // Closing the dialog with Back or a touch outside it also rehides the system
                    // bars.
                    alertDialogBuilder.setOnCancelListener { dialog ->
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()

                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_seleccion)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        AtrasBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    // Starts Inicio as a new activity on top instead of finishing this one.
                    MostrarInicio()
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
     * super is not called, so Back never closes this screen; it only hides the system bars again.
     */
    override fun onBackPressed() {
        enableFullScreen()
    }

    /**
     * Removes one string entry from dataStore inside an edit transaction, suspending until the
     * change is written; a key that is not stored, such as a second call with "Usuario", leaves
     * the preferences as they were.
     */
    suspend fun deleteValue(key: String) {
        val preferencesKey = stringPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences.remove(preferencesKey)
        }
    }


    fun MostrarInicio(){
        val controlador  = Intent(this@MiPerfil, Inicio::class.java)
        startActivity(controlador)
    }
    fun MostrarProgreso(){
        val controlador  = Intent(this@MiPerfil, Progreso::class.java)
        startActivity(controlador)
    }

    /**
     * The login screen replaces MiPerfil and every other signed-in screen, so Back can't return to
     * one.
     */
    fun MostrarLogin(){
        val controlador  = Intent(this@MiPerfil, MainActivity::class.java)
        controlador.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(controlador)
        Toast.makeText(
            this@MiPerfil,
            "Sesión cerrada",
            Toast.LENGTH_SHORT
        ).show()
    }

    fun MostrarHistorial(){
        val controlador  = Intent(this@MiPerfil, Historial::class.java)
        startActivity(controlador)
    }

    /**
     * With SYSTEM_UI_FLAG_IMMERSIVE the hide flags are cleared once the user reveals the bars, so
     * the dialog handlers and onBackPressed call this to hide them again.
     */
    private fun enableFullScreen() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

}
