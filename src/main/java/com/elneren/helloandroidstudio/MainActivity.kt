/*
 * Runs a login screen that signs the user in against a SOAP web service, either by itself with
 * credentials kept in a DataStore or from the typed username and password. Both paths call
 * IniciarSesion, which sends whatever text is in the two fields, decodes a Base64 reply into a
 * JSON array and returns its first object, or null. A reply with a non-empty KeySesion is copied
 * into the shared UsuarioDatosPerfil fields and the Inicio screen is started. The manual path also
 * stores the trimmed credentials, so the next launch can sign in by itself.
 */
package com.elneren.helloandroidstudio

import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take

import org.json.JSONArray
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; IniciarSesion reads this and ContraseniaTXT, so it must not run before
     * onCreate or it throws UninitializedPropertyAccessException.
     */
    lateinit var UsuarioTXT: EditText

    lateinit var ContraseniaTXT: EditText

    lateinit var IniciarBTN: Button

    lateinit var CrearCuentaBTN: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Both the AppCompat bar and the platform bar are told to hide the up arrow; each safe
        // call does nothing when that bar is null.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(false)
        // A permitAll policy stops StrictMode from flagging disk or network work done on the
        // current (main) thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        //Obtiene referencia de los campos de texto y los botones
        UsuarioTXT = findViewById(R.id.Usuario)
        ContraseniaTXT = findViewById(R.id.Contrasenia)
        IniciarBTN = findViewById(R.id.BtnIniciar)
        CrearCuentaBTN = findViewById(R.id.BtnCrearCuenta)

        //Oculta la barra de navegacion en modo inmersivo
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // Only the profile saved when the screen opens is used; a later save by the login below
        // doesn't log in again.
        lifecycleScope.launch(Dispatchers.IO) {
            // The profile is read on the IO dispatcher because DataStore reads from disk.
            ObtenerDatosUsuario().take(1).collect { UserProfile ->
                //Verifica si hay un usuario guardado en el dispositivo
                withContext(Dispatchers.Main) {
                    // On first launch both keys are missing and map to "", so this check skips
                    // auto-login; a stored name of only spaces is skipped too.
                    if (UserProfile.usuario.trim().length > 0) {
                        // The fields are filled before the call below because IniciarSesion reads
                        // its credentials from these views, not from UserProfile.
                        UsuarioTXT.setText(UserProfile.usuario)
                        ContraseniaTXT.setText(UserProfile.contrasenia)
                        // Switches back to IO only for the network round trip, then resumes on the
                        // main thread to update the UI.
                        val DatosINIT = withContext(Dispatchers.IO) { IniciarSesion() }
                        // With a null reply every safe call yields null and toString() turns it
                        // into the text "null", but the null branch below shows an error before
                        // those values are used.
                        val usuarioIDini = DatosINIT?.getString("UsuarioID")
                        val pacienteIDini = DatosINIT?.getString("PacienteID")
                        val KeySesionINI = DatosINIT?.getString("KeySesion").toString()
                        val dNombre = DatosINIT?.getString("PacienteNombre").toString()
                        val dApPaterno = DatosINIT?.getString("PacienteApPaterno").toString()
                        val dApMaterno = DatosINIT?.getString("PacienteApMaterno").toString()
                        val dNombreCompleto = DatosINIT?.getString("PacienteNombreCompleto").toString()
                        //Muestra mensaje sobre la respuesta
                        if (DatosINIT != null) {
                            //Valida si viene Sesion de acceso en la respuesta
                            if (KeySesionINI.trim().isNotEmpty()) {
                                //Guarda la sesion en el perfil del usuario
                                UsuarioDatosPerfil.usuario =
                                    UserProfile.usuario
                                // Every profile field is filled before MostrarInicio starts the
                                // next screen.
                                UsuarioDatosPerfil.contrasenia =
                                    UserProfile.contrasenia
                                UsuarioDatosPerfil.keySesionINI = KeySesionINI
                                UsuarioDatosPerfil.nombre = dNombre
                                UsuarioDatosPerfil.apPaterno = dApPaterno
                                UsuarioDatosPerfil.apMaterno = dApMaterno
                                UsuarioDatosPerfil.nombreCompleto = dNombreCompleto
                                UsuarioDatosPerfil.usuarioID = usuarioIDini.toString()
                                UsuarioDatosPerfil.pacienteID = pacienteIDini.toString()
                                MostrarInicio()
                            } else {
                                MostrarMensaje("Verifique el  usuario y/o la contraseña.")
                            }
                        } else {
                            MostrarMensaje("Error al conectarse a los servicios de Clinova.")
                        }

                    }
                }
            }
        }

        //Evento Click para mostrar registro
        this.CrearCuentaBTN.setOnClickListener {
            //Mostrar pantalla de resgistro
            MostrarRegistro()
        }

        //Evento Click para iniciar sesion
        this.IniciarBTN.setOnClickListener {
            Log.d("garage", "click")
            //Se valida que el texto del usuario no este vacio
            if (UsuarioTXT.text.toString().trim().length == 0) {
                // Clears the whitespace so the field is empty when it gets focus.
                UsuarioTXT.setText("")
                Toast.makeText(this, "Proporcione el usuario.", Toast.LENGTH_SHORT).show()
                UsuarioTXT.requestFocus()
                return@setOnClickListener
            }
            //Se valida que el texto de la contraseña no este vacio
            if (ContraseniaTXT.text.toString().trim().length == 0) {
                ContraseniaTXT.setText("")
                Toast.makeText(this, "Proporcione la contraseña.", Toast.LENGTH_SHORT).show()
                ContraseniaTXT.requestFocus()
                return@setOnClickListener
            }

            //Se envia la informacion ingresada al metodo IniciarSesion() para verificar el acceso remoto
            llamarWS({ IniciarSesion() }) { DatosJSON ->
                //Verifica si la respuesta devuelva algun dato registrado true
                if (DatosJSON != null) {
                    //Extrae Sesion de acceso de la respuesta
                    val KeySesion = DatosJSON.getString("KeySesion")
                    // Unlike the startup path, these are plain getString calls: a reply missing
                    // any of these keys makes org.json throw JSONException.
                    val usuarioID = DatosJSON.getString("UsuarioID")
                    val pacienteID = DatosJSON.getString("PacienteID")
                    val dNombre = DatosJSON.getString("PacienteNombre")
                    val dApPaterno = DatosJSON.getString("PacienteApPaterno")
                    val dApMaterno = DatosJSON.getString("PacienteApMaterno")
                    val dNombreCompleto = DatosJSON.getString("PacienteNombreCompleto")

                    //Valida si NO viene Sesion de acceso en la respuesta
                    if (KeySesion.trim().isEmpty()) {
                        Toast.makeText(
                            this,
                            "Verifique el  usuario y/o la contraseña.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //Guarda perfil de usuario en el dispositivo
                        GlobalScope.launch(Dispatchers.Main) {
                            // GlobalScope keeps the save running even if this activity is
                            // destroyed before the DataStore write ends.
                            GuardarDatosUsuario(
                                UsuarioTXT.text.toString().trim(),
                                ContraseniaTXT.text.toString().trim()
                            )
                        }

                        // The trimmed values go into both the profile and the store, while this
                        // login sent the untrimmed field text, so the next auto-login may send
                        // slightly different strings.
                        UsuarioDatosPerfil.usuario = UsuarioTXT.text.toString().trim()
                        UsuarioDatosPerfil.contrasenia =
                            ContraseniaTXT.text.toString().trim()
                        UsuarioDatosPerfil.usuarioID = usuarioID
                        UsuarioDatosPerfil.pacienteID = pacienteID
                        UsuarioDatosPerfil.keySesionINI = KeySesion
                        UsuarioDatosPerfil.nombre = dNombre
                        UsuarioDatosPerfil.apPaterno = dApPaterno
                        UsuarioDatosPerfil.apMaterno = dApMaterno
                        UsuarioDatosPerfil.nombreCompleto = dNombreCompleto

                        MostrarInicio()
                    }
                } else {
                    Toast.makeText(
                        this,
                        "Error al conectarse a los servicios de Clinova.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }


    /**
     * Starts Inicio without finishing this activity, then shows the toast.
     */
    fun MostrarInicio() {
        var myIntent = Intent(this, Inicio::class.java)
        startActivity(myIntent)
        Toast.makeText(
            this,
            "Iniciadando Sesión",
            Toast.LENGTH_SHORT
        ).show()
    }

    fun MostrarRegistro() {
        var myIntent = Intent(this, Registro::class.java)
        startActivity(myIntent)
    }

    /**
     * Short toast helper used by the auto-login path.
     */
    fun MostrarMensaje(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both keys are written in one DataStore edit transaction, so a reader never sees one updated
     * without the other.
     */
    internal suspend fun GuardarDatosUsuario(UsuarioKEY: String, ContraseniaKEY: String) {
        dataStore.edit {
            it[stringPreferencesKey("Usuario")] = UsuarioKEY
            it[stringPreferencesKey("Contrasenia")] = ContraseniaKEY
        }
    }

    /**
     * Missing keys become "" through orEmpty, so the flow always emits a non-null UserProfile,
     * including on a first launch.
     */
    private fun ObtenerDatosUsuario(): Flow<UserProfile> {
        return dataStore.data.map { preferences ->
            UserProfile(
                usuario = preferences[stringPreferencesKey("Usuario")].orEmpty(),
                contrasenia = preferences[stringPreferencesKey("Contrasenia")].orEmpty()
            )
        }
    }

    //Conexion al WEB SERVICE y envio de informacion
    fun IniciarSesion(): JSONObject? {
        // The same method name builds both the request object and the SOAPAction.
        val metodo = "PacienteIniciarSesion"
        //acUrl: IIS Directory
        val acUrl = sGlobal.wsServidorURL
        //url: IIS Directory + WSDL
        val url = acUrl + "?wsdl"
        // For a server URL S, the request goes to "S?wsdl" with the action
        // "S/PacienteIniciarSesion".
        val sop_action = acUrl + "/" + metodo
        Log.e("wsURL ", url)
        Log.e("wsSOAP_ACTION ", sop_action)
        var respuesta: String? = null
        try {
            //Namespace: WEB service Directory
            val request = SoapObject(sGlobal.wsNAMESPACE, metodo)

            //Campo de texto Usuario
            val pUsuario = PropertyInfo()
            pUsuario.name = "Usuario"
            // Sends the field text exactly as typed, untrimmed.
            pUsuario.setValue(UsuarioTXT.text.toString())
            request.addProperty(pUsuario)

            //Campo de texto Password
            val pPassword = PropertyInfo()
            pPassword.name = "Password"
            pPassword.setValue(ContraseniaTXT.text.toString())
            request.addProperty(pPassword)
            Log.e("RespuestaKSOAP ", "Configura la envoltura SOAP")
            // Configura la envoltura SOAP
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // Switches ksoap2 to its .NET-compatible serialization of the request.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)
            // Configura el transporte HTTP
            val httpTransport = HttpTransportSE(url)
            Log.e("RespuestaKSOAP ", "Configura el transporte HTTP")
            // Llama al servicio web SOAP
            httpTransport.call(sop_action, envelope)
            Log.e("RespuestaKSOAP ", "Llama al servicio web SOAP")
            // Obtén la respuesta del servicio web SOAP
            val response = envelope.response
            // Decodifica la respuesta codificada en Base64
            respuesta = decodeBase64(response.toString())
            // Lee la responder desde el formato JSON
            val DatosJSON = JSONArray(respuesta)
            // The loop returns on its first pass, so only element 0 is ever used: "[{…},{…}]"
            // gives the first object and "[]" falls through to return null.
            for (i in 0 until DatosJSON.length()) {
                Log.d("JSON USER", DatosJSON.length().toString())
                return DatosJSON.getJSONObject(i)
            }
        } catch (e: Exception) {
            // Network, decoding and JSON errors all end here; the toast goes through runOnUiThread
            // because this method usually runs off the main thread.
            runOnUiThread { Toast.makeText(this, "Error WS: " + e.message, Toast.LENGTH_SHORT).show() }
        }
        return null
    }

    fun decodeBase64(encodedString: String): String {
        // DEFAULT accepts line breaks inside the encoded text, and the decoded bytes are read as
        // UTF-8.
        val data = Base64.decode(encodedString, Base64.DEFAULT)
        return String(data, Charsets.UTF_8)
    }

}
