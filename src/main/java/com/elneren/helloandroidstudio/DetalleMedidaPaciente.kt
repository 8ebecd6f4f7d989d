/*
 * Shows the detail of one patient measurement. onCreate reads the "MedidaID" extra and passes two
 * request functions to llamarWS: one result fills the summary fields, and the other rebuilds the
 * history panel with one rounded row per dated entry. Both request functions send PacienteID from
 * UsuarioDatosPerfil together with MedidaID as a SOAP call to sGlobal.wsServidorURL. They decode
 * the Base64 reply as UTF-8 JSON and return null after showing a toast when any step throws. The
 * back arrow swaps its image while pressed and closes the activity on release.
 */
package com.elneren.helloandroidstudio

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * The lateinit view fields are written by the llamarWS callbacks, so each must be bound in
 * onCreate before either request is started.
 */
class DetalleMedidaPaciente : AppCompatActivity() {
    private lateinit var Objetivo: EditText
    private lateinit var ValorInicialTXT: EditText
    private lateinit var ValorFinalTXT: EditText
    private lateinit var GuardarBTN: Button
    private lateinit var MedidaNombre: TextView
    private lateinit var Modulo: TextView
    private lateinit var PorcentajeAvanceTXT: EditText
    private lateinit var PorcentajeFaltanteTXT: EditText
    lateinit var AtrasBTN: ImageView

    /**
     * Order matters here: the layout is set before any findViewById, and every view is bound
     * before the two service calls whose callbacks write to those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_medida_paciente)


        // Pantalla Completa
        enableFullScreen()

        // Receives one generated row per history entry; it is cleared on every non-null history
        // result, so repeated results do not stack rows.
        val PanelDatosHistorial = findViewById<LinearLayout>(R.id.PanelDatosHistorial)

        AtrasBTN = findViewById(R.id.BtnAtras)
        Objetivo = findViewById(R.id.ObjetivoTXT)
        ValorInicialTXT = findViewById(R.id.ValorInicialTXT)
        ValorFinalTXT = findViewById(R.id.ValorFinalTXT)
        MedidaNombre = findViewById(R.id.MedidaNombre)
        Modulo = findViewById(R.id.Modulo)
        PorcentajeAvanceTXT = findViewById(R.id.PorcentajeAvanceTXT)
        PorcentajeFaltanteTXT = findViewById(R.id.PorcentajeFaltanteTXT)

        // Obtener datos enviados desde la actividad anterior
        val MedidaID = intent.getStringExtra("MedidaID")

        // Obtiene los datos de la medida
        llamarWS({ ObtenerDatosPacienteMedidaAPP(MedidaID) }) { DatosMedidasValores ->
            val DescripcionReporte = DatosMedidasValores?.getString("DescripcionReporte").toString()
            // Each value comes from the object returned by ObtenerDatosPacienteMedidaAPP. When
            // that object is null, the safe call yields null and toString turns it into the text
            // "null". The unit is appended after a space, so ValorInicial "72" with Unidad "kg"
            // shows "72 kg".
            MedidaNombre.text = DescripcionReporte
            val NombreReporteAPP = DatosMedidasValores?.getString("NombreReporteAPP").toString()
            Modulo.text = NombreReporteAPP
            val Unidad = DatosMedidasValores?.getString("Unidad").toString()
            val ValorInicial = DatosMedidasValores?.getString("ValorInicial").toString()
            ValorInicialTXT.setText(ValorInicial+" "+Unidad)
            val UltimoValor = DatosMedidasValores?.getString("UltimoValor").toString()
            ValorFinalTXT.setText(UltimoValor+" "+Unidad)
            val Objetivov = DatosMedidasValores?.getString("Objetivo").toString()
            Objetivo.setText(Objetivov+" "+Unidad)
            // Percentages are shown exactly as received with " %" appended and nothing is computed
            // locally, so "40" becomes "40 %".
            val PorcentajeAvance = DatosMedidasValores?.getString("PorcentajeAvance").toString()
            PorcentajeAvanceTXT.setText(PorcentajeAvance+" %")
            val PorcentajeFaltante = DatosMedidasValores?.getString("PorcentajeFaltante").toString()
            PorcentajeFaltanteTXT.setText(PorcentajeFaltante+ " %")
        }

        // When HistorialPacienteMedida returned null, the callback does nothing and the panel
        // keeps whatever it already held.
        llamarWS({ HistorialPacienteMedida(MedidaID) }) { datosHistorialPaciente ->
        if (datosHistorialPaciente != null) {
            PanelDatosHistorial.removeAllViews() // Limpiar el contenedor antes de agregar nuevos datos

            val length = datosHistorialPaciente.length()
            // Recorrer los objetos JSON y agregar vistas dinámicamente
            for (i in 0 until length) {
                // Each element is read as a JSON object, and getString throws when "Fecha" or
                // "Valor" is missing from it.
                val DatoHistorial = datosHistorialPaciente.getJSONObject(i)

                if (DatoHistorial != null) {

                    val Fecha = DatoHistorial.getString("Fecha")
                    val Valor = DatoHistorial.getString("Valor")


                    // Entries whose date is empty or only whitespace produce no row at all.
                    if (Fecha.trim().isNotEmpty() ) {

                        // Crear un nuevo LinearLayout para cada item
                        val itemLayout = LinearLayout(this)

                        // Crear un nuevo Layout para cada ítem
                        val ContenedorMedida = LinearLayout(this)

                        val backgroundColor =
                            Color.parseColor("#FFCCCCCC") // Cambia este valor por el color deseado

// Aplicar el color con opacidad (0.25 es 25%)
                        val alpha = (0.25 * 255).toInt()
                        val finalColor = Color.argb(
                            alpha,
                            Color.red(backgroundColor),
                            Color.green(backgroundColor),
                            Color.blue(backgroundColor)
                        )

// Aplicar el color de fondo al layout
                        itemLayout.setBackgroundColor(finalColor);

                        // The rounded drawable becomes the row's background and carries the same
                        // translucent color with 20-pixel corners; the radius is raw pixels, not
                        // dp.
                        itemLayout.background = getRoundedBackground(finalColor,20f)

                        // Configurar los parámetros del LinearLayout para que ocupe todo el ancho disponible
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Only a 10-pixel bottom margin separates consecutive rows, and the row
                        // spans the full panel width.
                        params.setMargins(0, 0, 0, 10) // Establecer márgenes alrededor del itemLayout
                        itemLayout.layoutParams = params

                        // Configurar el ítem como horizontal
                        itemLayout.orientation = LinearLayout.HORIZONTAL
                        itemLayout.gravity = Gravity.CENTER_VERTICAL // Centrar verticalmente los hijos

                        // Converts 10 dp to pixels for the current density, giving 20 px at
                        // density 2.0, and the same value pads all four sides.
                        val paddingValue = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f, // Valor en dp para el padding
                            resources.displayMetrics
                        ).toInt()

                        itemLayout.setPadding(paddingValue, paddingValue, paddingValue, paddingValue)

                        // Crear y añadir el TextView del Fecha y Valor a la izquierda
                        val FechaValorTXT = TextView(this)
                        // With Fecha "F" and Valor "72" the row reads "Fecha F : 72"; unlike the
                        // summary fields, no unit is appended here.
                        FechaValorTXT.text = "Fecha " + Fecha + " : " + Valor
                        FechaValorTXT.setTextColor(Color.parseColor("#000000"))
                        val textLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Start and end margins both use the text_margin_start dimension, so the
                        // text is inset equally on each side.
                        textLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.text_margin_start)
                        textLayoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.text_margin_start)
                        FechaValorTXT.layoutParams = textLayoutParams

                        // Converts 16 dp to pixels and applies it as a pixel size, so the text
                        // follows screen density but not the system font scale that sp units would
                        // apply.
                        val textSizeInPixels = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            16f, // Valor en dp que quieres convertir
                            resources.displayMetrics
                        ).toInt()

                        // Establecer el tamaño de texto en píxeles
                        FechaValorTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixels.toFloat())

                        // The font is loaded once for every row built.
                        val typeface: Typeface? = ResourcesCompat.getFont(this, R.font.poppins_medium)

                        // Aplica la fuente al TextView
                        FechaValorTXT.typeface = typeface

                        itemLayout
                            .addView(FechaValorTXT)

                        // Añadir el itemLayout al PanelDatosHistorial
                        PanelDatosHistorial.addView(itemLayout)

                    }



                }


            }
        }
        }

        // Returning true on ACTION_DOWN is what lets the view receive the later ACTION_UP. The
        // pressed arrow stays visible until release, when the normal image returns and finish
        // closes the activity. All other actions return false and are left to default handling.
        AtrasBTN.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cambiar la imagen cuando se presiona el botón
                    AtrasBTN.setImageResource(R.drawable.flecha_back)
                    true // Consumir el evento
                }

                MotionEvent.ACTION_UP -> {
                    // Volver a la imagen normal cuando se suelta el botón
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    // Acción de regreso
                    finish()
                    true // Consumir el evento
                }

                else -> false // No manejar otros eventos
            }
        }
    }


    /**
     * The request methods call this through runOnUiThread, so the toast is created on the main
     * thread.
     */
    fun MostrarMensaje(text: String){
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show()
    }

    /**
     * Safe calls disable up navigation on whichever action bar exists. The flags hide the status
     * and navigation bars while laying content out behind them. With SYSTEM_UI_FLAG_IMMERSIVE, the
     * bars stay hidden until the user swipes in from a screen edge.
     */
    private fun enableFullScreen() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(false)

        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
    }


    /**
     * Sends PacienteID and MedidaID, in that order, as a SOAP 1.1 request. It decodes the Base64
     * reply into a JSON array and returns that array's first object. An empty array returns null,
     * and so does any exception, in which case a toast with its message is shown first.
     */
    fun ObtenerDatosPacienteMedidaAPP(MedidaID: String?): JSONObject?{

        var wsMETHOD_NAME: String = "ObtenerDatosPacienteMedidaAPP"
        val wsServidorURL = sGlobal.wsServidorURL;
        // The WSDL URL and the SOAP action both come from the server URL: for a server URL S, the
        // action is S/ObtenerDatosPacienteMedidaAPP and the transport posts to S?wsdl.
        val wsURL: String = "${(wsServidorURL)}?wsdl";
        val wsSOAP_ACTION: String = "${wsServidorURL}/${wsMETHOD_NAME}";

        Log.e("wsURL ",wsURL)
        Log.e("wsSOAP_ACTION ",wsSOAP_ACTION)

        try {


            var request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME);

            var pro = PropertyInfo();
            pro.setName("PacienteID");
            pro.setValue(UsuarioDatosPerfil.pacienteID);
            request.addProperty(pro);

            pro = PropertyInfo();
            pro.setName("MedidaID");
            pro.setValue(MedidaID);
            request.addProperty(pro);


// Configura la envoltura SOAP
            Log.e("RespuestaObtenerDatosMedidaAPP_SOAP ","Configura la envoltura SOAP")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // dotNet = true makes ksoap2 encode the request in the style ASP.NET web services
            // expect.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

// Configura el transporte HTTP
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("RespuestaObtenerDatosMedidaAPP_SOAP ","Configura el transporte HTTP")

// Llama al servicio web SOAP
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("RespuestaObtenerDatosMedidaAPP_SOAP ","Llama al servicio web SOAP")

// Obtiene la respuesta del servicio web SOAP
            val response = envelope.response
            Log.e("RespuestaObtenerDatosMedidaAPP_SOAP ",response.toString())

            // The response's string form is treated as Base64 text. Invalid input makes
            // Base64.decode throw, and a non-array JSON text makes JSONArray throw; either failure
            // ends in the catch below.
            val encodedString = response.toString()
            val decodedString = decodeBase64(encodedString)
            Log.d("decodedString RespuestaObtenerDatosMedidaAPP_SOAP", decodedString)

            val DatosJSON = JSONArray(decodedString)

            Log.d("RespuestaObtenerDatosMedidaAPP_SOAP DatosJSON Longitud",DatosJSON.length().toString())
            Log.d("RespuestaObtenerDatosMedidaAPP_SOAP DatosJSON", DatosJSON.toString())


                // Solo se devuelve el primer objeto del arreglo
                for (i in 0 until DatosJSON.length()) {
                    // The loop returns on its first pass, so index 0 is the result and later
                    // objects are ignored. With zero length the body never runs and execution
                    // falls through to return null.
                    return DatosJSON.getJSONObject(i)
                }

        } catch (e: Exception) {
            // Código para manejar la excepción
            runOnUiThread { MostrarMensaje("Error WS: ${e.message}") }
        }

        return null
    }

    /**
     * Builds, sends and decodes the request exactly like ObtenerDatosPacienteMedidaAPP but calls
     * HistorialPacienteMedida and returns the whole array. A null result means the call, the
     * Base64 decode or the JSON parse threw.
     */
    fun HistorialPacienteMedida(MedidaID: String?): JSONArray?{

        var wsMETHOD_NAME: String = "HistorialPacienteMedida"
        val wsServidorURL = sGlobal.wsServidorURL;
        val wsURL: String = "${(wsServidorURL)}?wsdl";
        val wsSOAP_ACTION: String = "${wsServidorURL}/${wsMETHOD_NAME}";

        Log.e("wsURL ",wsURL)
        Log.e("wsSOAP_ACTION ",wsSOAP_ACTION)

        try {


            var request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME);

            var pro = PropertyInfo();
            pro.setName("PacienteID");
            pro.setValue(UsuarioDatosPerfil.pacienteID);
            request.addProperty(pro);

            pro = PropertyInfo();
            pro.setName("MedidaID");
            pro.setValue(MedidaID);
            request.addProperty(pro);

// Configura la envoltura SOAP
            Log.e("HistorialPacienteMedidaSOAP ","Configura la envoltura SOAP")
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

// Configura el transporte HTTP
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("HistorialPacienteMedidaSOAP ","Configura el transporte HTTP")

// Llama al servicio web SOAP
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("HistorialPacienteMedidaSOAP ","Llama al servicio web SOAP")

// Obtiene la respuesta del servicio web SOAP
            val response = envelope.response

            val encodedString = response.toString()
            val decodedString = decodeBase64(encodedString)
            Log.d("decodedString HistorialPacienteMedidaSOAP", decodedString)

            val DatosJSON = JSONArray(decodedString)

            Log.d("HistorialPacienteMedidaSOAP DatosJSON Longitud",DatosJSON.length().toString())
            Log.d("HistorialPacienteMedidaSOAP DatosJSON", DatosJSON.toString())


            // The array may be empty; the caller then clears the panel and adds no rows.
            return DatosJSON

        } catch (e: Exception) {
            // Código para manejar la excepción
            runOnUiThread { MostrarMensaje("Error WS: ${e.message}") }
        }

        return null
    }

    // Función para decodificar una cadena Base64
    fun decodeBase64(encodedString: String): String {
        // Base64.DEFAULT tolerates line breaks in the input, and the bytes are read as UTF-8, so
        // "W10=" decodes to "[]".
        val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)
    }

    /**
     * Builds a new rectangle drawable on every call, so rows never share one mutable background;
     * the radius is applied as pixels.
     */
    private fun getRoundedBackground(color: Int, radius: Float): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(color)
        }
    }

}
