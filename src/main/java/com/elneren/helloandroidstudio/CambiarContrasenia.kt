/*
 * Runs the screen where a user changes their password. The three text fields are checked in order,
 * and when they pass, llamarWS is handed GuardarContrasenia. That method sends the user ID and the
 * old and new passwords to a SOAP operation, decodes the Base64 reply into a JSON array and
 * returns its first object. The callback reads "Guardo" and "Mensaje" from it. On "1" it removes
 * the stored "Usuario" and "Contrasenia" entries and opens MainActivity on a cleared task;
 * otherwise it shows the server's message. The back arrow swaps its image while pressed and closes
 * the screen on release.
 */
package com.elneren.helloandroidstudio

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import kotlin.text.Charsets

class CambiarContrasenia : AppCompatActivity() {
    private lateinit var ContraseniaAnterior: EditText
    private lateinit var ContraseniaTXT: EditText
    private lateinit var ContraseniaConfirmar: EditText
    private lateinit var GuardarBTN: Button
    lateinit var AtrasBTN: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cambiar_contrasenia)
        enableFullScreen() // Habilitar el modo de pantalla completa
        AtrasBTN = findViewById<ImageView>(R.id.BtnAtras)
        GuardarBTN = findViewById<Button>(R.id.BtnGuardar)
        ContraseniaAnterior = findViewById<EditText>(R.id.ContraseniaAnterior)
        ContraseniaTXT = findViewById<EditText>(R.id.Contrasenia)
        ContraseniaConfirmar = findViewById<EditText>(R.id.ContraseniaConfirmar)

        // Returning true for ACTION_DOWN claims the gesture, which is what lets the later
        // ACTION_UP reach this listener. Releasing finishes the activity even if the finger has
        // slid off the arrow.
        AtrasBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    AtrasBTN.setImageResource(R.drawable.flecha_back) // Imagen al hacer clic
                    true
                }
                MotionEvent.ACTION_UP -> {
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal) // Imagen normal
                    finish()
                    true
                }
                else -> false
            }
        }
        // Configurar el OnClickListener
        GuardarBTN.setOnClickListener {

            // Checks run in order and stop at the first failure. A field holding only spaces
            // counts as empty and is cleared, so focus lands on a blank field.
            if ((ContraseniaAnterior.text.toString().trim()).isEmpty()) {
                ContraseniaAnterior.setText("")
                Toast.makeText(this, "Proporcione la contraseña anterior.", Toast.LENGTH_SHORT).show()
                ContraseniaAnterior.requestFocus()
            } else {
                if ((ContraseniaTXT.text.toString().trim()).isEmpty()) {
                    ContraseniaTXT.setText("")
                    Toast.makeText(this, "Proporcione la contraseña.", Toast.LENGTH_SHORT).show()
                    ContraseniaTXT.requestFocus()
                } else {
                    if ((ContraseniaConfirmar.text.toString().trim()).isEmpty()) {
                        ContraseniaConfirmar.setText("")
                        Toast.makeText(this, "Confirme la contraseña.", Toast.LENGTH_SHORT).show()
                        ContraseniaConfirmar.requestFocus()
                    } else {
                        // Both values are trimmed before comparing, so "abc " and "abc" match. The
                        // new password is never compared with the old one here.
                        if ((ContraseniaTXT.text.toString().trim()) == (ContraseniaConfirmar.text.toString().trim())) {
                            // GuardarContrasenia is passed as a block, and its result, null on any
                            // failure, arrives as DatosUsuario.
                            llamarWS({ GuardarContrasenia() }) { DatosUsuario ->

                                val GuardoRetWS = DatosUsuario?.getString("Guardo")
                                // A null DatosUsuario leaves GuardoRetWS null, which the branch
                                // below reports as a connection error. In that case toString()
                                // turns the null message into the text "null", but that text is
                                // never shown.
                                val MensajeRetWS = DatosUsuario?.getString("Mensaje").toString()
                                if (GuardoRetWS != null) {
                                    // Only "1" after trimming counts as saved; any other value,
                                    // such as "0", shows the server's Mensaje.
                                    if ((GuardoRetWS.trim()) == "1") {
                                        // deleteValue suspends, so it needs a coroutine. The Main
                                        // dispatcher keeps the following Intent and Toast on the
                                        // UI thread.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            val keyU = "Usuario"
                                            val keyC = "Contrasenia"

                                            // Borrar valores del DataStore
                                            deleteValue(keyU)
                                            deleteValue(keyC)
                                            // This runs only after both edits have finished
                                            // writing, because each edit suspends until its change
                                            // is stored.
                                            MostrarLogin()
                                            MostrarMensaje("Debe de iniciar nuevamente su sesion")
                                        }
                                    } else {
                                        MostrarMensaje(MensajeRetWS)
                                    }

                                } else {
                                    MostrarMensaje("Error al conectarse a los servicios de ClinicaDemo.")
                                }
                            }
                        } else {
                            Toast.makeText(
                                this,
                                "La contraseña y su confirmacion no coinciden.",
                                Toast.LENGTH_SHORT
                            ).show()
                            ContraseniaTXT.requestFocus()
                        }
                    }
                }
            }


        }


    }

    /**
     * Removing a key that isn't stored leaves the preferences unchanged.
     */
    suspend fun deleteValue(key: String) {
        val preferencesKey = stringPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences.remove(preferencesKey)
        }
    }

    fun MostrarLogin() {
        val MostrarLogin = Intent(this, MainActivity::class.java)
        // The login screen replaces every signed-in screen, so Back can't return to one.
        MostrarLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(MostrarLogin)
    }

    fun GuardarContrasenia(): JSONObject? {

        val wsMETHOD_NAME: String = "CambiarContrasenia"
        val wsURL: String = sGlobal.wsServidorURL + "?wsdl"
        // The SOAP action is the server URL, a slash and the method name, while the transport uses
        // the same URL with "?wsdl" appended.
        val wsSOAP_ACTION: String = sGlobal.wsServidorURL + "/" + wsMETHOD_NAME
        Log.e("wsURL ", wsURL)
        Log.e("wsSOAP_ACTION ", wsSOAP_ACTION)

        try {
            // Ajusta la siguiente línea según la configuración de tu servicio SOAP
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            // Agregar cada parámetro individualmente
            val paramUsuarioID = PropertyInfo().apply {
                // These property names must match the parameter names the service declares.
                this.name = "UsuarioID"
                setValue(UsuarioDatosPerfil.usuarioID)
            }
            request.addProperty(paramUsuarioID)

            val paramPasswordAnterior = PropertyInfo().apply {
                this.name = "PasswordAnterior"
                // The old password is sent untrimmed, so leading or trailing spaces are part of
                // what the server checks.
                setValue(ContraseniaAnterior.text.toString())
            }
            request.addProperty(paramPasswordAnterior)

            val paramPassword = PropertyInfo().apply {
                this.name = "Password"
                // Sent trimmed, as the checks compare it with its confirmation.
                setValue(ContraseniaTXT.text.toString().trim())
            }
            request.addProperty(paramPassword)

            Log.e("RespuestaGuardaPacienteSOAP ", "Configura la envoltura SOAP")

            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // With dotNet set, ksoap2 writes the parameters qualified by the namespace, the form
            // .NET services expect.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            val httpTransport = HttpTransportSE(wsURL)
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura el transporte HTTP")

            // Blocks until the reply arrives. Any transport, parse or decode exception from here
            // on falls into the catch below.
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("RespuestaGuardaPacienteSOAP ", "Llama al servicio web SOAP")

            val response = envelope.response
            // The reply is expected to be Base64 text of a UTF-8 JSON array of objects.
            val decodedString = decodeBase64(response.toString())
            Log.d("decodedString RespuestaGuardaPacienteSOAP", decodedString)
            val DatosJSON = JSONArray(decodedString)
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON Longitud", DatosJSON.length().toString())
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON", DatosJSON.toString())
            // The return inside the loop means only the first object is used. An empty array skips
            // the loop and ends at return null.
            for (i in 0 until DatosJSON.length()) {
                return DatosJSON.getJSONObject(i)
            }
        } catch (ex: java.lang.Exception) {
            // runOnUiThread posts the toast to the UI thread from whatever thread called this
            // method.
            runOnUiThread { Toast.makeText(this, "Error WS: " + ex.message, Toast.LENGTH_SHORT).show() }
        }
        // Null covers both an empty array and any caught exception; the caller treats both as a
        // connection error.
        return null

    }

    fun decodeBase64(encodedString: String): String {
        // Invalid Base64 throws IllegalArgumentException, which GuardarContrasenia's catch turns
        // into a toast.
        val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)
    }

    fun MostrarMensaje(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    private fun enableFullScreen() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false) // Deshabilitar el botón de retroceso
        actionBar?.setHomeButtonEnabled(false) // Deshabilitar el botón de retroceso
        actionBar?.setDisplayHomeAsUpEnabled(false) // Deshabilitar el botón de retroceso
        // IMMERSIVE keeps the status and navigation bars hidden until the user swipes from a
        // screen edge. The LAYOUT flags let content draw behind them.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

    }
}
