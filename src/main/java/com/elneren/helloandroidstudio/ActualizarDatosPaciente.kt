/*
 * Loads the signed-in patient's record from a SOAP web service, fills an editable form with it,
 * and sends the edited form back to the same service. ObtenerDatosPaciente and
 * GuardarDatosPacienteID share one pipeline: build a SoapObject, call HttpTransportSE,
 * Base64-decode the reply, parse it as a JSON array and return its first object, or null on any
 * exception or an empty array. In onCreate, the load result goes to a callback that copies each
 * key into a view. The save click checks the CURP, then passes the reply to a callback that toasts
 * the server's message. The view fields, bound in onCreate, are the only state: the load callback
 * writes them and the save method reads them when it runs.
 */
package com.elneren.helloandroidstudio

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Covers the deprecated systemUiVisibility flags in enableFullScreen and the deprecated
 * onBackPressed override.
 */
@Suppress("DEPRECATION")
class ActualizarDatosPaciente : AppCompatActivity() {
    /**
     * Unlike the other views this one is public; it is bound in onCreate, and reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var AtrasBTN: ImageView
    private lateinit var GuardarBTN: Button
    private  lateinit  var Nombre: EditText
    private lateinit var ApPaterno: EditText
    private lateinit var ApMaterno: EditText
    private lateinit var CURP: EditText
    private lateinit var Email: EditText
    private lateinit var Calle: EditText
    private lateinit var NoInterior: EditText
    private lateinit var NoExterior: EditText
    private lateinit var CodigoPostal: EditText
    private lateinit var Colonia: EditText
    private lateinit var Alergias: EditText
    private lateinit var UltimoPadecimiento: EditText
    private lateinit var PadecimientoActual: EditText
    private lateinit var Medico: EditText
    private lateinit var spinnerBloodType: Spinner
    private lateinit var spinnerSexo: Spinner
    private lateinit var editTextBirthDate: EditText
    /**
     * Shared only with the date picker: the first dialog opens on today, and later ones on the
     * last picked date. It is not set from the loaded FechaNacimiento.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_actualizar_datos_paciente)
        enableFullScreen()

        AtrasBTN = findViewById(R.id.BtnAtras)
        GuardarBTN = findViewById(R.id.BtnGuardar)

        spinnerBloodType = findViewById(R.id.spinnerBloodType)
        // Selection on load uses exact string equality, so these entries must match the server's
        // TipoSangre values character for character.
        val bloodTypeOptions = arrayOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")
        val adapterTipoSangre = ArrayAdapter(this, android.R.layout.simple_spinner_item, bloodTypeOptions)
        adapterTipoSangre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerBloodType.adapter = adapterTipoSangre

        spinnerSexo = findViewById(R.id.spinnerSexo)
        val opcionesSexo = arrayOf("Masculino", "Femenino")
        val adapterSexo = ArrayAdapter(this, android.R.layout.simple_spinner_item, opcionesSexo)
        adapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSexo.adapter = adapterSexo

        editTextBirthDate = findViewById(R.id.editTextBirthDate)

        val dateFormat = "dd/MM/yyyy"
        // Used only by the picker callback; for 5 March 1990 it writes "05/03/1990". Loaded dates
        // are shown as the server sends them, without reformatting.
        val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())

        CURP = findViewById(R.id.CURP)
        Nombre = findViewById(R.id.editTextName)
        ApPaterno = findViewById(R.id.editTextLastName)
        ApMaterno = findViewById(R.id.editTextSecondLastName)
        Email = findViewById(R.id.editTextEmail)
        Calle = findViewById(R.id.editTextStreet)
        NoInterior = findViewById(R.id.editTextInteriorNumber)
        NoExterior = findViewById(R.id.editTextExteriorNumber)
        CodigoPostal = findViewById(R.id.editTextPostalCode)
        Colonia = findViewById(R.id.editTextColony)
        Alergias = findViewById(R.id.editTextAllergies)
        UltimoPadecimiento = findViewById(R.id.editTextLastCondition)
        PadecimientoActual = findViewById(R.id.editTextCurrentCondition)
        Medico = findViewById(R.id.editTextDoctor)

        // Runs on every creation of the activity, so a recreated screen refetches and overwrites
        // the fields with server data.
        // Saving stays off until a record has loaded, so a failed load can't overwrite it.
        GuardarBTN.isEnabled = false
        // The callback gets the object ObtenerDatosPaciente returned. When that is null, every
        // ?.getString gives null and toString() turns it into the text "null", so each field shows
        // "null". On a non-null object, org.json's getString throws JSONException for any missing
        // key.
        llamarWS({ ObtenerDatosPaciente() }) { DatosPacienteUPD -> // Obtener datos del usuario
            val PacienteDatos_CURP = DatosPacienteUPD?.getString("CURP").toString()
            val PacienteDatos_Nombre = DatosPacienteUPD?.getString("Nombre").toString()
            val PacienteDatos_ApPaterno = DatosPacienteUPD?.getString("ApPaterno").toString()
            val PacienteDatos_ApMaterno = DatosPacienteUPD?.getString("ApMaterno").toString()
            val PacienteDatos_Correo = DatosPacienteUPD?.getString("Correo").toString()
            val PacienteDatos_FechaNacimiento = DatosPacienteUPD?.getString("FechaNacimiento").toString()
            val PacienteDatos_Sexo = DatosPacienteUPD?.getString("Sexo").toString()

            val PacienteDatos_Calle = DatosPacienteUPD?.getString("Calle").toString()
            val PacienteDatos_NoInterior = DatosPacienteUPD?.getString("NoInterior").toString()
            val PacienteDatos_NoExterior = DatosPacienteUPD?.getString("NoExterior").toString()
            val PacienteDatos_CodigoPostal = DatosPacienteUPD?.getString("CodigoPostal").toString()
            val PacienteDatos_Colonia = DatosPacienteUPD?.getString("Colonia").toString()

            val PacienteDatos_TipoSangre = DatosPacienteUPD?.getString("TipoSangre").toString()
            val PacienteDatos_Alergias = DatosPacienteUPD?.getString("Alergias").toString()
            val PacienteDatos_UltimoPadecimiento = DatosPacienteUPD?.getString("UltimoPadecimiento").toString()
            val PacienteDatos_PadecimientoActual = DatosPacienteUPD?.getString("PadecimientoActual").toString()
            val PacienteDatos_Medico = DatosPacienteUPD?.getString("Medico").toString()

            CURP.setText(PacienteDatos_CURP)
            Nombre.setText(PacienteDatos_Nombre)
            ApPaterno.setText(PacienteDatos_ApPaterno)
            ApMaterno.setText(PacienteDatos_ApMaterno)
            Email.setText(PacienteDatos_Correo)

            editTextBirthDate.setText(PacienteDatos_FechaNacimiento)
            val valorSexo = PacienteDatos_Sexo // Tu valor a buscar
            // Finds the index of the loaded text in the sex list: "Femenino" gives 1, while any
            // other text, including "null", falls back to 0 ("Masculino").
            val iSexo = (0 until adapterSexo.count).firstOrNull { adapterSexo.getItem(it) == valorSexo } ?: 0
            spinnerSexo.setSelection(iSexo)

            Calle.setText(PacienteDatos_Calle)
            NoInterior.setText(PacienteDatos_NoInterior)
            NoExterior.setText(PacienteDatos_NoExterior)
            CodigoPostal.setText(PacienteDatos_CodigoPostal)
            Colonia.setText(PacienteDatos_Colonia)

            val valorTipoSangre = PacienteDatos_TipoSangre
            // Same lookup for blood type: "AB-" gives 5, and a value that differs in case or
            // spacing, such as "o+", falls back to 0 ("A+").
            val iTipoSangre = (0 until adapterTipoSangre.count).firstOrNull { adapterTipoSangre.getItem(it) == valorTipoSangre } ?: 0
            spinnerBloodType.setSelection(iTipoSangre)

            Alergias.setText(PacienteDatos_Alergias)
            UltimoPadecimiento.setText(PacienteDatos_UltimoPadecimiento)
            PadecimientoActual.setText(PacienteDatos_PadecimientoActual)
            Medico.setText(PacienteDatos_Medico)
            // Saving is enabled only once a non-null record has arrived; the fields are filled
            // even when it is null.
            GuardarBTN.isEnabled = DatosPacienteUPD != null
        }

        // The picker's month is zero-based, like Calendar.set, so the values pass straight through
        // without adjustment.
        editTextBirthDate.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    val selectedDate = simpleDateFormat.format(calendar.time)
                    editTextBirthDate.setText(selectedDate)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Returning true on ACTION_DOWN is what lets this view receive the ACTION_UP that follows.
        // Other actions return false and leave the pressed image in place.
        AtrasBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cambia la imagen al presionar
                    AtrasBTN.setImageResource(R.drawable.flecha_back)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // Cambia la imagen al soltar
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    // Starts MiPerfil on top of this activity without finishing it.
                    MostrarMiPerfil()
                    true
                }
                else -> false
            }
        }

        GuardarBTN.setOnClickListener {
            // A CURP made only of spaces counts as empty; the box is then cleared and the field
            // focused.
            if (CURP.text.toString().trim().isNotEmpty()) {
                // The length is measured after trimming, and GuardarDatosPacienteID sends the same
                // trimmed text. A 17-character CURP stops here with a toast, and every field keeps
                // its edits.
                if (CURP.text.toString().trim().length == 18) {
                    llamarWS({ GuardarDatosPacienteID() }) { DatosUsuario ->
                        // When the save returns null, GuardoRetWS is null and the connection error
                        // is shown.
                        val GuardoRetWS = DatosUsuario?.getString("Guardo")
                        // A reply without a Mensaje key makes getString throw; a null reply makes
                        // this the text "null", which is not shown because the null branch below
                        // runs.
                        val MensajeRetWS = DatosUsuario?.getString("Mensaje").toString()

                        // The server's Mensaje is toasted whether Guardo is "1" or not, and the
                        // screen stays open either way.
                        if (GuardoRetWS != null) {
                            if (GuardoRetWS.trim() == "1") {
                                MostrarMensaje(MensajeRetWS)
                            } else {
                                MostrarMensaje(MensajeRetWS)
                            }
                        } else {
                            MostrarMensaje("Error al conectarse a los servicios de IdoHealth.")
                        }
                    }
                } else {
                    Toast.makeText(this, "La longitud de la CURP debe de ser de 18 caracteres.", Toast.LENGTH_SHORT).show()
                    CURP.requestFocus()
                }
            } else {
                CURP.setText("")
                Toast.makeText(this, "Proporcione la CURP.", Toast.LENGTH_SHORT).show()
                CURP.requestFocus()
            }
        }
    }
    /**
     * The empty body makes the system back action do nothing, so this screen is left only through
     * AtrasBTN.
     */
    @Deprecated("Se debe usar OnBackPressedCallback")
    override fun onBackPressed() {
        // Desactivar el botón de retroceso
        // No llamar a super.onBackPressed() para evitar que cierre la actividad
    }

    /**
     * Hides the status and navigation bars while letting the layout extend under them. Plain
     * IMMERSIVE (not sticky) means an edge swipe brings the bars back and clears the flags. This
     * code runs only from onCreate, so the bars stay visible after such a swipe.
     */
    private fun enableFullScreen() {

        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        getActionBar()?.setHomeButtonEnabled(false) // Desactivar el botón de atrás en la barra de acción.
        getActionBar()?.setDisplayHomeAsUpEnabled(false) // Ocultar el iiconno de atrás.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                )
    }

    /**
     * Starts MiPerfil with a plain intent and no flags, so each back tap adds another activity to
     * the stack.
     */
    fun MostrarMiPerfil() {
        val intent = Intent(this, MiPerfil::class.java)
        startActivity(intent)
    }

    /**
     * Opens MainActivity with a plain intent and leaves this activity in the back stack.
     */
    fun MostrarLogin() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }
    /**
     * Builds the request from 18 properties: UsuarioID plus 17 values read from the views at call
     * time. Only CURP is trimmed; every other text goes as typed. It returns the first object of
     * the decoded reply, or null on an empty array or any exception.
     */
    fun GuardarDatosPacienteID(): JSONObject? {
        val wsMETHOD_NAME = "PacienteModificarDatos"
        val wsServidorURL: String = sGlobal.wsServidorURL
        // With server "<server>/Servicio.asmx", the transport URL becomes
        // "<server>/Servicio.asmx?wsdl" and the action becomes
        // "<server>/Servicio.asmx/PacienteModificarDatos".
        val wsURL: String = "$wsServidorURL?wsdl"
        val wsSOAP_ACTION: String = "$wsServidorURL/$wsMETHOD_NAME"
        Log.e("wsURL ", wsURL)
        Log.e("wsSOAP_ACTION ", wsSOAP_ACTION)

        try {
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            // Agregar los parámetros de la solicitud SOAP
            var paramUsuarioID = PropertyInfo()
            paramUsuarioID.setName("UsuarioID")
            // The same UsuarioDatosPerfil.usuarioID is sent by the load call, so both calls refer
            // to the same record.
            paramUsuarioID.setValue(UsuarioDatosPerfil.usuarioID)
            request.addProperty(paramUsuarioID)

            var paramCURP = PropertyInfo()
            paramCURP.setName("CURP")
            paramCURP.setValue(CURP.text.toString().trim())
            request.addProperty(paramCURP)

            var paramNombre = PropertyInfo()
            paramNombre.setName("Nombre")
            paramNombre.setValue(Nombre.text.toString())
            request.addProperty(paramNombre)

            var paramApPaterno = PropertyInfo()
            paramApPaterno.setName("ApPaterno")
            paramApPaterno.setValue(ApPaterno.text.toString())
            request.addProperty(paramApPaterno)

            var paramApMaterno = PropertyInfo()
            paramApMaterno.setName("ApMaterno")
            paramApMaterno.setValue(ApMaterno.text.toString())
            request.addProperty(paramApMaterno)

            var paramEmail = PropertyInfo()
            paramEmail.setName("Email")
            paramEmail.setValue(Email.text.toString())
            request.addProperty(paramEmail)

            var paramFechaNacimiento = PropertyInfo()
            paramFechaNacimiento.setName("FechaNacimiento")
            paramFechaNacimiento.setValue(editTextBirthDate.text.toString())
            request.addProperty(paramFechaNacimiento)

            var paramSexo = PropertyInfo()
            paramSexo.setName("Sexo")
            // selectedItem is the display string itself, for example "Femenino", so the server
            // receives the same text the load step matches against.
            paramSexo.setValue(spinnerSexo.selectedItem.toString())
            request.addProperty(paramSexo)

            var paramCalle = PropertyInfo()
            paramCalle.setName("Calle")
            paramCalle.setValue(Calle.text.toString())
            request.addProperty(paramCalle)

            var paramNoInterior = PropertyInfo()
            paramNoInterior.setName("NoInterior")
            paramNoInterior.setValue(NoInterior.text.toString())
            request.addProperty(paramNoInterior)

            var paramNoExterior = PropertyInfo()
            paramNoExterior.setName("NoExterior")
            paramNoExterior.setValue(NoExterior.text.toString())
            request.addProperty(paramNoExterior)

            var paramCodigoPostal = PropertyInfo()
            paramCodigoPostal.setName("CodigoPostal")
            paramCodigoPostal.setValue(CodigoPostal.text.toString())
            request.addProperty(paramCodigoPostal)

            var paramColonia = PropertyInfo()
            paramColonia.setName("Colonia")
            paramColonia.setValue(Colonia.text.toString())
            request.addProperty(paramColonia)

            var paramTipoSangre = PropertyInfo()
            paramTipoSangre.setName("TipoSangre")
            paramTipoSangre.setValue(spinnerBloodType.selectedItem.toString())
            request.addProperty(paramTipoSangre)

            var paramAlergias = PropertyInfo()
            paramAlergias.setName("Alergias")
            paramAlergias.setValue(Alergias.text.toString())
            request.addProperty(paramAlergias)

            var paramUltimoPadecimiento = PropertyInfo()
            paramUltimoPadecimiento.setName("UltimoPadecimiento")
            paramUltimoPadecimiento.setValue(UltimoPadecimiento.text.toString())
            request.addProperty(paramUltimoPadecimiento)

            var paramPadecimientoActual = PropertyInfo()
            paramPadecimientoActual.setName("PadecimientoActual")
            paramPadecimientoActual.setValue(PadecimientoActual.text.toString())
            request.addProperty(paramPadecimientoActual)

            var paramMedico = PropertyInfo()
            paramMedico.setName("Medico")
            paramMedico.setValue(Medico.text.toString())
            request.addProperty(paramMedico)

            // Configurar el sobre SOAP
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura la envoltura SOAP")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // In ksoap2, dotNet = true writes the parameters in the namespace-qualified form that
            // .NET ASMX services expect.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            // Crear la conexión HTTP
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura el transporte HTTP")

            // Realizar la llamada al servicio web SOAP
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("RespuestaGuardaPacienteSOAP ", "Llama al servicio web SOAP")

            // Obtener la respuesta del servicio web SOAP
            val response = envelope.response

            // Decodificar la respuesta base64
            val decodedString = decodeBase64(response.toString())
            // By this point the reply has been decoded; a reply that is not valid Base64 throws
            // IllegalArgumentException from decodeBase64 and ends in the catch below.
            Log.d("decodedString RespuestaGuardaPacienteSOAP", decodedString)

            // Text that is not a JSON array throws JSONException here, which also ends in the
            // catch, a toast and a null return.
            val DatosJSON = JSONArray(decodedString)
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON Longitud", DatosJSON.length().toString())
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON", DatosJSON.toString())

            // The loop returns on its first pass, so only element 0 is used; an empty array skips
            // it and reaches return null.
            for (i in 0 until DatosJSON.length()) {
                return DatosJSON.getJSONObject(i)
            }
        } catch (e2: Exception) {
            // The toast is posted through runOnUiThread so it can be shown even when this method
            // runs off the main thread.
            runOnUiThread { Toast.makeText(this, "Error WS: " + e2.message, Toast.LENGTH_SHORT).show() }
        }
        return null
    }

    /**
     * Runs the same pipeline as GuardarDatosPacienteID but sends only UsuarioID; its result feeds
     * the form-filling callback in onCreate.
     */
    fun ObtenerDatosPaciente(): JSONObject? {
        val wsMETHOD_NAME = "ObtenerDatosPaciente"
        val wsServidorURL: String = sGlobal.wsServidorURL
        val wsURL: String = "$wsServidorURL?wsdl"
        val wsSOAP_ACTION: String = "$wsServidorURL/$wsMETHOD_NAME"
        Log.e("wsURL ", wsURL)
        Log.e("wsSOAP_ACTION ", wsSOAP_ACTION)

        try {
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            // Agregar los parámetros de la solicitud SOAP
            var paramUsuarioID = PropertyInfo()
            paramUsuarioID.setName("UsuarioID")
            paramUsuarioID.setValue(UsuarioDatosPerfil.usuarioID)
            request.addProperty(paramUsuarioID)

            // Configurar el sobre SOAP
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura la envoltura SOAP")
            // This call logs under the same tags as the save call, so its log lines can't be told
            // apart by tag.
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            // Crear la conexión HTTP
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura el transporte HTTP")

            // Realizar la llamada al servicio web SOAP
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("RespuestaGuardaPacienteSOAP ", "Llama al servicio web SOAP")

            // Obtener la respuesta del servicio web SOAP
            val response = envelope.response
            // Logs the raw reply before decoding, which helps separate transport problems from
            // decoding problems.
            Log.e("RespuestaGuardaPacienteSOAP ", response.toString())

            // Decodificar la respuesta base64
            val decodedString = decodeBase64(response.toString())
            Log.d("decodedString RespuestaGuardaPacienteSOAP", decodedString)

            // For a decoded "[{}]" the array has one empty object, which is returned, and the form
            // callback's first getString then throws JSONException.
            val DatosJSON = JSONArray(decodedString)
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON Longitud", DatosJSON.length().toString())
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON", DatosJSON.toString())

            // As in the save call, only the first element is returned, and an empty array yields
            // null.
            for (i in 0 until DatosJSON.length()) {
                return DatosJSON.getJSONObject(i)
            }
        } catch (e2: Exception) {
            runOnUiThread { Toast.makeText(this, "Error WS: " + e2.message, Toast.LENGTH_SHORT).show() }
        }
        return null
    }

    /**
     * Base64.DEFAULT accepts line breaks in the input, and the bytes are read as UTF-8;
     * "W3t9XQ==", for example, decodes to "[{}]".
     */
    fun decodeBase64(encodedString: String): String {
        val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)
    }

    /**
     * Shows a short toast and is called from the save callback in onCreate.
     */
    fun MostrarMensaje(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
