/*
 * Runs a patient sign-up screen: it fills two spinners, attaches a date picker to the birth date
 * field, and checks the CURP and password fields when Guardar is tapped. If the checks pass,
 * GuardarDatosPaciente reads every view into a SOAP request, decodes the Base64 reply into a JSON
 * array, and hands its first object back through llamarWS to the click handler. That handler opens
 * MostrarUsuario when the reply names a user, and otherwise shows the reply's message in a toast.
 * Views must be bound in onCreate before any handler or GuardarDatosPaciente reads them. The
 * hardware back key is ignored, so the arrow image is the way back to MainActivity.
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
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class Registro : AppCompatActivity() {
    /**
     * Shared by every opening of the date picker, so the dialog reopens on the last date picked
     * instead of today.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var CURP:EditText
    private lateinit var Nombre:EditText
    private lateinit var ApPaterno:EditText
    private lateinit var ApMaterno:EditText
    private lateinit var Email:EditText
    private lateinit var editTextBirthDate:EditText
    private lateinit var spinnerSexo:Spinner
    private lateinit var Calle:EditText
    private lateinit var NoInterior:EditText
    private lateinit var NoExterior:EditText
    private lateinit var CodigoPostal:EditText
    private lateinit var Colonia:EditText
    private lateinit var spinnerBloodType:Spinner
    private lateinit var Alergias:EditText
    private lateinit var UltimoPadecimiento:EditText
    private lateinit var PadecimientoActual:EditText
    private lateinit var Medico:EditText
    private lateinit var ContraseniaTXT:EditText
    private lateinit var ContraseniaConfirmar:EditText
    /**
     * Declared without private, unlike the other views.
     */
    lateinit var AtrasBTN: ImageView
    private lateinit var GuardarBTN: Button
    private lateinit var PanelDatosCrearUsuario:LinearLayout
    private lateinit var PanelDatosUsuarioSesion:LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro)
        enableFullScreen()
        AtrasBTN= findViewById<ImageView>(R.id.BtnAtras)
        GuardarBTN= findViewById<Button>(R.id.BtnGuardar)
        PanelDatosCrearUsuario= findViewById<LinearLayout>(R.id.PanelDatosCrearUsuario)
        // Forces the create-user panel visible whatever the layout file sets.
        PanelDatosCrearUsuario.visibility= LinearLayout.VISIBLE
        spinnerBloodType = findViewById(R.id.spinnerBloodType)
        // Define las opciones del Spinner
        val bloodTypeOptions = arrayOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")

        // Crea un ArrayAdapter utilizando el array de opciones y un diseño predeterminado para el Spinner
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, bloodTypeOptions)

        // Especifica el diseño que se utilizará cuando la lista de opciones aparezca
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Aplica el adaptador al Spinner
        spinnerBloodType.adapter = adapter
        // The chosen text itself, "Masculino" or "Femenino", is what GuardarDatosPaciente sends as
        // Sexo, not an index.
        spinnerSexo = findViewById(R.id.spinnerSexo)
        val opcionesSexo = arrayOf("Masculino", "Femenino")
        val adapterSexo = ArrayAdapter(this, android.R.layout.simple_spinner_item, opcionesSexo)
        adapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSexo.adapter = adapterSexo

        // The birth date is only ever filled by the picker listener below, so its text follows the
        // dd/MM/yyyy pattern or stays as the layout left it.
        editTextBirthDate = findViewById(R.id.editTextBirthDate)
        // Definir el formato de fecha que se mostrará en el EditText
        val dateFormat = "dd/MM/yyyy"
        // Crear una instancia de SimpleDateFormat para formatear la fecha
        val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())

        // These lookups must finish before GuardarBTN can be tapped, because GuardarDatosPaciente
        // reads every one of these lateinit fields and an unbound one throws.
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
        ContraseniaTXT = findViewById(R.id.ContraseniaTXT)
        ContraseniaConfirmar = findViewById(R.id.ContraseniaConfirmar)

        // Configura un listener para mostrar el DatePickerDialog cuando se hace clic en el campo de fecha
        editTextBirthDate.setOnClickListener {
            // Crear el DatePickerDialog y mostrarlo
            DatePickerDialog(
                this,
                { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    // Actualizar el calendario con la fecha seleccionada
                    calendar.set(year, monthOfYear, dayOfMonth)
                    // Formatear la fecha seleccionada y establecer el texto en el EditText
                    val selectedDate = simpleDateFormat.format(calendar.time)
                    // monthOfYear is zero-based like Calendar.MONTH, so picking 5 March 2000 calls
                    // calendar.set(2000, 2, 5) and writes "05/03/2000".
                    editTextBirthDate.setText(selectedDate)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // A touch listener is used instead of a click listener so the arrow can show a pressed
        // image while the finger is down.
        AtrasBTN.setOnTouchListener { v, event ->
            when (event.action) {
                // Returning true on ACTION_DOWN is what makes Android deliver the matching
                // ACTION_UP to this listener.
                MotionEvent.ACTION_DOWN -> {
                    // Evento de pulsación del botón
                    AtrasBTN.setImageResource(R.drawable.flecha_back)
                    true // Indica que el evento ha sido manejado
                }
                MotionEvent.ACTION_UP -> {
                    // Evento de liberación del botón
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    // Starts MainActivity on release without finishing this activity, so Registro
                    // stays on the back stack beneath it.
                    MostrarLogin()
                    true // Indica que el evento ha sido manejado
                }
                else -> false // Indica que el evento no ha sido manejado
            }
        }

        // The checks run in a fixed order and stop at the first failure, with a toast and focus on
        // the field at fault: CURP empty, CURP length, password empty, confirmation empty, then
        // mismatch.
        GuardarBTN.setOnClickListener(View.OnClickListener {
            // trim() means a field holding only spaces counts as empty, and the else branch clears
            // those spaces.
            if(CURP.text.toString().trim().isNotEmpty()){
                // Length is counted after trimming, so "  " plus 18 characters passes while 17
                // characters fails.
                if(CURP.text.toString().trim().length==18){
                    if(ContraseniaTXT.text.toString().trim().isNotEmpty()){
                        if(ContraseniaConfirmar.text.toString().trim().isNotEmpty()){
                            // Both sides are trimmed, so "abc " and "abc" match, and the trimmed
                            // password is the one GuardarDatosPaciente sends.
                            if(ContraseniaTXT.text.toString().trim()==ContraseniaConfirmar.text.toString().trim()){
                                // GuardarDatosPaciente returns null both when the call throws and
                                // when the reply array is empty, so the null branch below covers
                                // both cases.
                                llamarWS({ GuardarDatosPaciente() }) { datosUsuario ->
                                    val Guardo=datosUsuario?.getString("Guardo")
                                    val UsuarioRetWS=datosUsuario?.getString("Usuario").toString()
                                    val MensajeRetWS=datosUsuario?.getString("Mensaje").toString()
                                    if (datosUsuario != null) {
                                        // A non-blank Usuario in the reply means the patient was
                                        // stored; otherwise the server's Mensaje text is shown
                                        // unchanged.
                                        if(UsuarioRetWS.trim().isNotEmpty()){
                                            MostrarUsuarioCreado( UsuarioRetWS)
                                        }else{
                                            MostrarMensaje(MensajeRetWS)
                                        }
                                    } else {
                                        MostrarMensaje("Error al conectarse a los servicios de IdoHealth.")
                                    }
                                }
                            }else{
                                Toast.makeText(this, "La contraseña y su confirmacion no coinciden.", Toast.LENGTH_SHORT).show()
                                ContraseniaTXT.requestFocus()
                            }
                        }else{
                            ContraseniaConfirmar.setText("")
                            Toast.makeText(this, "Confirme la contraseña.", Toast.LENGTH_SHORT).show()
                            ContraseniaConfirmar.requestFocus()
                        }
                    }else{
                        ContraseniaTXT.setText("")
                        Toast.makeText(this, "Proporcione la contraseña.", Toast.LENGTH_SHORT).show()
                        ContraseniaTXT.requestFocus()
                    }
                }else{
                    Toast.makeText(this, "La longitud de la CURP debe de ser de 18 caracteres.", Toast.LENGTH_SHORT).show()
                    CURP.requestFocus()
                }
            }else{
                CURP.setText("")
                Toast.makeText(this, "Proporcione la CURP.", Toast.LENGTH_SHORT).show()
                CURP.requestFocus()
            }
        })
    }

    /**
     * No call to super, so the hardware back key does nothing and only the arrow image leaves this
     * screen.
     */
    override fun onBackPressed() {
        // Se ignora el botón físico de retroceso
    }

    private fun enableFullScreen() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(false)
        // FULLSCREEN and HIDE_NAVIGATION hide the status and navigation bars, IMMERSIVE keeps them
        // hidden until the user swipes from an edge, and the LAYOUT flags lay the content out as
        // if the bars were absent, so it does not jump when they appear.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }

    /**
     * The receiving activity must read the same extra key, "UsuarioCreadoWS", to get the user
     * name; this activity is not finished.
     */
    fun MostrarUsuarioCreado(UsuarioCreadoWS:String){
        val i = Intent(this, MostrarUsuario::class.java)
        i.putExtra("UsuarioCreadoWS", UsuarioCreadoWS)
        startActivity(i)
        Toast.makeText(this, UsuarioCreadoWS, Toast.LENGTH_SHORT).show()
    }

    /**
     * Each call starts a new MainActivity.
     */
    fun MostrarLogin(){
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
    }

    /**
     * Sends one request with the fields in a fixed order and returns the first JSON object of the
     * reply, or null on an empty reply or any exception; httpTransport.call is a blocking network
     * call.
     */
    fun GuardarDatosPaciente(): JSONObject? {
        val wsMETHOD_NAME = "PacienteGuardarDatos"
        val wsServidorURL = sGlobal.wsServidorURL
        // With sGlobal.wsServidorURL as S, the transport posts to S?wsdl with SOAP action
        // S/PacienteGuardarDatos.
        val wsURL = wsServidorURL + "?wsdl"
        val wsSOAP_ACTION = wsServidorURL + "/" + wsMETHOD_NAME
        Log.e("wsURL ", wsURL)
        Log.e("wsSOAP_ACTION ", wsSOAP_ACTION)
        try {
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)
            //CURP
            val sCURP = PropertyInfo()
            sCURP.name = "CURP"
            // Only CURP and Password are trimmed before sending; every other text field goes out
            // exactly as typed, including blanks.
            sCURP.value = CURP.text.toString().trim()
            request.addProperty(sCURP)
            //Nombre
            val sNombre= PropertyInfo()
            sNombre.name="Nombre"
            sNombre.value=Nombre.text.toString()
            request.addProperty(sNombre)

            //ApPaterno
            val sApPaterno= PropertyInfo()
            sApPaterno.name="ApPaterno"
            sApPaterno.value=ApPaterno.text.toString()
            request.addProperty(sApPaterno)

            //ApMaterno
            val sApMaterno= PropertyInfo()
            sApMaterno.name="ApMaterno"
            sApMaterno.value=ApMaterno.text.toString()
            request.addProperty(sApMaterno)

            //Email
            val sEmail= PropertyInfo()
            sEmail.name="Email"
            sEmail.value=Email.text.toString()
            request.addProperty(sEmail)

            //Fecha Nacimiento
            val sFechaNacimiento= PropertyInfo()
            sFechaNacimiento.name="FechaNacimiento"
            sFechaNacimiento.value=editTextBirthDate.text.toString()
            request.addProperty(sFechaNacimiento)

            //Sexo
            val sSexo= PropertyInfo()
            sSexo.name="Sexo"
            // selectedItem is the displayed string, so blood type goes out as text such as "O+".
            sSexo.value=spinnerSexo.selectedItem.toString()
            request.addProperty(sSexo)

            //Calle
            val sCalle= PropertyInfo()
            sCalle.name="Calle"
            sCalle.value=Calle.text.toString()
            request.addProperty(sCalle)

            //NoInterior
            val sNoInterior= PropertyInfo()
            sNoInterior.name="NoInterior"
            sNoInterior.value=NoInterior.text.toString()
            request.addProperty(sNoInterior)

            //NoExterior
            val sNoExterior= PropertyInfo()
            sNoExterior.name="NoExterior"
            sNoExterior.value=NoExterior.text.toString()
            request.addProperty(sNoExterior)

            //CodigoPostal
            val sCodigoPostal= PropertyInfo()
            sCodigoPostal.name="CodigoPostal"
            sCodigoPostal.value=CodigoPostal.text.toString()
            request.addProperty(sCodigoPostal)

            //Colonia
            val sColonia= PropertyInfo()
            sColonia.name="Colonia"
            sColonia.value=Colonia.text.toString()
            request.addProperty(sColonia)

            //TipoSangre
            val sTipoSangre= PropertyInfo()
            sTipoSangre.name="TipoSangre"
            sTipoSangre.value=spinnerBloodType.selectedItem.toString()
            request.addProperty(sTipoSangre)

            //Alergias
            val sAlergias= PropertyInfo()
            sAlergias.name="Alergias"
            sAlergias.value=Alergias.text.toString()
            request.addProperty(sAlergias)

            //UltimoPadecimiento
            val sUltimoPadecimiento= PropertyInfo()
            sUltimoPadecimiento.name="UltimoPadecimiento"
            sUltimoPadecimiento.value=UltimoPadecimiento.text.toString()
            request.addProperty(sUltimoPadecimiento)

            //PadecimientoActual
            val sPadecimientoActual= PropertyInfo()
            sPadecimientoActual.name="PadecimientoActual"
            sPadecimientoActual.value=PadecimientoActual.text.toString()
            request.addProperty(sPadecimientoActual)

            //Medico
            val sMedico= PropertyInfo()
            sMedico.name="Medico"
            sMedico.value=Medico.text.toString()
            request.addProperty(sMedico)

            //Password
            val sPassword= PropertyInfo()
            sPassword.name="Password"
            sPassword.value=ContraseniaTXT.text.toString().trim()
            request.addProperty(sPassword)

            Log.e("RespuestaGuardaPacienteSOAP ", "Configura la envoltura SOAP")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // dotNet = true makes ksoap2 format the body the way .NET ASMX services expect,
            // including the namespace on parameters.
            envelope.dotNet = true
            envelope.outputSoapObject = request
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura el transporte HTTP")
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("RespuestaGuardaPacienteSOAP ", "Llama al servicio web SOAP")
            // The !! throws if the envelope has no response, and the catch below turns that into a
            // toast and a null return.
            val response = envelope.response!!
            // The service's reply is a Base64 string whose decoded text must be a JSON array,
            // otherwise JSONArray throws into the catch.
            val decodedString=decodeBase64(response.toString())
            Log.d("decodedString RespuestaGuardaPacienteSOAP", decodedString)
            val DatosJSON= JSONArray(decodedString)
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON Longitud", DatosJSON.length().toString())
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON", DatosJSON.toString())
            //Devuelve el primer registro de la respuesta del WS
            var i = 0
            // The loop body returns on its first pass, so this yields element 0 when the array has
            // any element and falls through to null when it is empty.
            while (i < DatosJSON.length()) {
                return DatosJSON.getJSONObject(i)
            }
        } catch (e: Exception) {
            // Maneja cualquier excepción que pueda ocurrir durante el proceso
            runOnUiThread { Toast.makeText( this, "Error WS: " + e.message, Toast.LENGTH_SHORT).show() }
        }
        // Reached after any exception or an empty array; the click handler treats this as a
        // connection error.
        return null
    }

    fun decodeBase64(encodedString: String): String {
        // Base64.DEFAULT accepts line breaks in the input; malformed input throws
        // IllegalArgumentException, which GuardarDatosPaciente catches.
        val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        // The bytes are read as UTF-8, so accented text in the reply must have been encoded that
        // way by the server.
        return String(decodedBytes, Charsets.UTF_8)
    }

    /**
     * Used for messages returned by the service and for the connection error text.
     */
    fun MostrarMensaje(text:String){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
