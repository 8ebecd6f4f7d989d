/*
 * Home screen shown after sign-in: it greets the user by the name in UsuarioDatosPerfil, hides the
 * navigation bar, and turns four image views into touch-driven buttons. Each listener shows a
 * selected drawable on press, restores the normal one on release, and opens the history, progress
 * or profile screen only on release. The close button asks for confirmation. On yes, it removes
 * the "Usuario" and "Contrasenia" entries from dataStore in a main-thread coroutine, then starts
 * MainActivity. Back and every dialog outcome re-apply immersive mode through enableFullScreen.
 */
package com.elneren.helloandroidstudio

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Inicio : AppCompatActivity() {

    /**
     * These lateinit views are assigned in onCreate before any listener can run, so reading one
     * earlier would throw.
     */
    lateinit var HolaTXT:TextView
    lateinit var CerrarBTN:ImageView
    lateinit var HistorialBTN:ImageView
    lateinit var ProgresoBTN:ImageView
    lateinit var PerfilBTN:ImageView

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inicio)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(false)

        HolaTXT= findViewById(R.id.Hola)
        // The name is read once at creation, so a later change in UsuarioDatosPerfil shows only
        // when the activity is recreated.
        HolaTXT.setText("Hola, ${UsuarioDatosPerfil.nombre} ")
        CerrarBTN= findViewById(R.id.BtnCerrar)
        HistorialBTN= findViewById(R.id.BtnHistorial)
        ProgresoBTN= findViewById(R.id.BtnProgreso)
        PerfilBTN=findViewById(R.id.BtnPerfil)

       // Only the navigation bar is hidden here; the fuller flag set comes from enableFullScreen
       // after Back or the dialog.
       window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE


        // Returning true on ACTION_DOWN keeps the later events of the gesture, including
        // ACTION_UP, coming to this view; other actions return false.
        HistorialBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado (BRTN_DOWN)
                    HistorialBTN.setImageResource(R.drawable.menu_historial_seleccionado)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado (BRTN_NORMAL)
                    HistorialBTN.setImageResource(R.drawable.menu_historial_normal)
                    // The icon is reset before navigating, so it already shows its normal state
                    // when the user comes back.
                    MostrarHistorial()
                    true
                }
                else -> false
            }
        }

        ProgresoBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado (BRTN_DOWN)
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_seleccionado)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado (BRTN_NORMAL)
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_normal)
                    MostrarProgreso()
                    true
                }
                else -> false
            }
        }

        PerfilBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado (BRTN_DOWN)
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_seleccionado)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado (BRTN_NORMAL)
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_normal)
                    MostrarMiPerfil()
                    true
                }
                else -> false
            }
        }

        CerrarBTN.setOnTouchListener { _, event ->
            val USERNAME = "Usuario"
            val CONTRA = "Contrasenia"
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_seleccion)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_normal)
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Cerrar sesion")
                    builder.setMessage("¿Deseas cerrar sesion?")

                    // Dismissing the dialog lets the system bars reappear, so each button and
                    // cancel path restores immersive mode.
                    builder.setPositiveButton("Sí") { dialog, _ ->
                        dialog.dismiss()
                        enableFullScreen()
                        // Each deleteValue call suspends until its edit is written, so
                        // MostrarLogin runs only after both entries are gone, in this order.
                        GlobalScope.launch(Dispatchers.Main) {
                            deleteValue(USERNAME)
                            deleteValue(CONTRA)
                            MostrarLogin()
                        }
                    }

                    builder.setNegativeButton("No") { dialog, _ ->
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    // This covers a dismissal without a button, such as Back or a tap outside the
                    // dialog.
                    builder.setOnCancelListener { dialog ->
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    val dialog = builder.create()
                    dialog.show()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * super is not called, so Back never closes this screen; it only hides the bars again.
     */
    override fun onBackPressed() {
        // Habilita el modo inmersivo para ocultar la barra de botones y la de notificaciones
        enableFullScreen()
    }

    /**
     * The LAYOUT flags lay the content out as if the bars were already hidden, so showing or
     * hiding them does not resize it; IMMERSIVE keeps them hidden until the user swipes from an
     * edge.
     */
    private fun enableFullScreen() {
        // Habilita el modo inmersivo para ocultar la barra de botones y la de notificaciones
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    suspend fun deleteValue(key: String) {
        val preferencesKey = stringPreferencesKey(key)
        // edit applies the removal as one transaction; a key that is not present leaves the
        // preferences unchanged.
        dataStore.edit { preferences ->
            preferences.remove(preferencesKey)
        }
    }

    fun MostrarLogin() {
        val intent = Intent(this, MainActivity::class.java)
        // The login screen replaces every signed-in screen, so Back can't return to one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

        // The toast uses this activity as context and is shown right after the login screen is
        // started.
        Toast.makeText(this, "Sesión cerrada", Toast.LENGTH_SHORT).show()
    }

    fun MostrarProgreso(){
        // No flags are set, so Inicio stays on the back stack and Back from Progreso returns here.
        val intent = Intent(this, Progreso::class.java)
        startActivity(intent)
    }

    fun MostrarHistorial(){
        // As with Progreso, Historial opens on top of this screen.
        val intent = Intent(this, Historial::class.java)
        startActivity(intent)
    }

    fun MostrarMiPerfil(){
        // MiPerfil also opens above Inicio, which keeps its state.
        val intent = Intent(this, MiPerfil::class.java)
        startActivity(intent)
    }

}
