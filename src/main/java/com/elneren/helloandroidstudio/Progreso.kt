package com.elneren.helloandroidstudio

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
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

class Progreso : AppCompatActivity() {

    lateinit var HolaTXT: TextView
    lateinit var CerrarBTN: ImageView
    lateinit var HistorialBTN: ImageView
    lateinit var ProgresoBTN: ImageView
    lateinit var PerfilBTN: ImageView
    lateinit var AtrasBTN: ImageView

    /**************************************************************************/
    /*                             MÉTODO ONCREATE                            */
    /**************************************************************************/

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progreso)

        // AQUÍ SE DESHABILITA LA BARRA SUPERIOR
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The safe call turns these into no-ops when no framework action bar exists.
        actionBar?.setHomeButtonEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(false)



        // ---------- CARGA INTERFAZ DE USUARIO ---------- //
        HolaTXT = findViewById(R.id.Hola)
        HolaTXT.text = "Hola, " + UsuarioDatosPerfil.nombre + " "


        // ---------- CARGA BOTONES INFERIORES DE NAVEGACION ---------- //
        CerrarBTN = findViewById(R.id.BtnCerrar)
        HistorialBTN = findViewById(R.id.BtnHistorial)
        ProgresoBTN = findViewById(R.id.BtnProgreso)
        PerfilBTN = findViewById(R.id.BtnPerfil)

        // ---------- BOTON INFERIOR FLECHA ATRAS PARA REGRESAR A LA VENTANA PRINCIPAL ----------
        AtrasBTN = findViewById(R.id.BtnAtras)




        //************** ESTABLECE MODO PANTALLA COMPLETA **************//
        window.decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )


        //************** CARGA MEDIDAS APP **************//
        val PanelMedidasAPP = findViewById<LinearLayout>(R.id.PanelMedidasAPP)
        // The SOAP call runs off the main thread, and the cards are drawn once the reply or the
        // failure comes back. A null result means an error that has already been shown in a
        // toast.
        llamarWS({ ObtenerMedidasPacienteApp() }) { DatosMedidasApp ->

        // Only a successful reply clears the panel. On null, the children defined in the layout
        // stay as they are. An empty array clears the panel and adds no cards.
        if (DatosMedidasApp != null) {

            // Limpia el panel antes de agregar las medidas recibidas del WS
            PanelMedidasAPP.removeAllViews()

            // Cards are appended in array order, one per entry that passes the ID check.
            val length = DatosMedidasApp.length()
            for (i in 0 until length) {

                // Itera sobre los datos del JSON
                val DatosMedida: JSONObject = DatosMedidasApp.getJSONObject(i)

                // Variables para asignar valor de parametros JSON
                var MedidaID: String = ""
                var MedidaDescripcion: String = ""
                var MedidaUnidad: String = ""
                var MedidaOrden: String = ""
                var MedidaIconoAPP: String = ""
                var MedidaTipoCampo: String = ""
                var MedidaObjetivo: String = ""
                var MedidaValorInicial: String = ""
                var MedidaUltimoValor: String = ""
                var MedidaPorcentajeAvance: String = ""

                if (null != DatosMedida) {

                    // Every entry must carry all ten keys. getString throws JSONException for a
                    // missing key, and nothing in onCreate catches it. Numbers come back as their
                    // text form, and a JSON null comes back as the text "null".
                    MedidaID = (DatosMedida.getString("Id_MedidaAparatoMedico"))
                    MedidaDescripcion = (DatosMedida.getString("DescripcionReporte"))
                    MedidaUnidad = (DatosMedida.getString("Unidad"))
                    MedidaOrden = (DatosMedida.getString("AppOrdenProgreso"))
                    MedidaIconoAPP = (DatosMedida.getString("AppIconoProgreso"))
                    MedidaTipoCampo = (DatosMedida.getString("TipoCampo"))
                    MedidaObjetivo = (DatosMedida.getString("Objetivo"))
                    MedidaValorInicial = (DatosMedida.getString("ValorInicial"))
                    MedidaUltimoValor = (DatosMedida.getString("UltimoValor"))
                    MedidaPorcentajeAvance = (DatosMedida.getString("PorcentajeAvance"))


                    // Agrega solo elementos del String con información en contenido
                    if (MedidaID.trim().isNotEmpty()) {

                        //************** CARGA DATOS DE LA MEDIDA A DESPLEGAR EN LA APP **************//

                        // ---------- CREA UN NUEVO ELEMENTO COMO TARJET LAYOUT PARA LA MEDIDA ---------- //
                        // Crear un nuevo elemento LinearLayout y agregarlo al panel
                        val itemLayout = LinearLayout(this)

                        // ---------- ESTABLECE FONDO DE YA MEDIDA CON FORMATO REDONDEADO Y ORILLA ---------- //

                        // Fondo gris oscuro con transparencia al 30%
                        val backgroundColorItemLayout = Color.parseColor("#FF444444")
                        // 76 of 255 gives about 30% opacity (76 / 255 ≈ 0.298), and the grey's RGB
                        // values are kept.
                        val alphaItemLayout = 76
                        val finalColorItemLayout = Color.argb(alphaItemLayout, Color.red(backgroundColorItemLayout),
                            Color.green(backgroundColorItemLayout),
                            Color.blue(backgroundColorItemLayout))

                        itemLayout.setBackgroundColor(finalColorItemLayout)
                        // The rounded drawable replaces the plain colour set on the line above, so
                        // the GradientDrawable is what shows. Its radius of 20 is in pixels, so
                        // the corners look smaller on denser screens.
                        itemLayout.background = getRoundedBackground(finalColorItemLayout, 20f) // Establecer el radio del borde

                        // Orientación solo horizontal
                        itemLayout.orientation = LinearLayout.HORIZONTAL

                        // Parámetros de layout para que ocupe 100% del ancho del panel padre
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The 10 px gap under each card is raw pixels, not dp.
                        layoutParams.setMargins(0, 0, 0, 10)
                        itemLayout.layoutParams = layoutParams


                        // Alineación centrada del contenido vertical
                        itemLayout.gravity = Gravity.CENTER_VERTICAL

                        // Relleno del layout
                        val padding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            resources.displayMetrics
                        ).toInt()

                        // Zero dp is zero pixels at every density, so only the left side of the
                        // card gets the 10 dp padding.
                        val padding0 = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            0f,
                            resources.displayMetrics
                        ).toInt()

                        itemLayout.setPadding(padding, padding0, padding0, padding0)



                        // ---------- CARGA ICONO DE APLICACION PARA TIPO DE MEDIDA ---------- //
                        val AppIcon = ImageView(this)

                        // Parametros de tamaño del icono - definidos en valores de DIMEN
                        val layoutParamsAppIcon = LinearLayout.LayoutParams(
                            resources.getDimensionPixelSize(R.dimen.icon_app_size),
                            resources.getDimensionPixelSize(R.dimen.icon_app_size)
                        )

                        // ---------- ASIGNA ICONO DE APLICACIÓN DE ACUERDO AL REGISTRO DE LA MEDIDA RECIBIDO ---------- //
                        when (MedidaIconoAPP) {
                            "app_peso_normal" -> AppIcon.setImageResource(R.drawable.app_peso_normal)
                            "app_colesterol_normal" -> AppIcon.setImageResource(R.drawable.app_colesterol_normal)
                            "app_trigliceridos_normal" -> AppIcon.setImageResource(R.drawable.app_trigliceridos_normal)
                            "app_cadera_normal" -> AppIcon.setImageResource(R.drawable.app_cadera_normal)
                            "app_colesterol_lhd_normal" -> AppIcon.setImageResource(R.drawable.app_colesterol_lhd_normal)
                            "app_brazo_normal" -> AppIcon.setImageResource(R.drawable.app_brazo_normal)
                            "app_cintura_normal" -> AppIcon.setImageResource(R.drawable.app_cintura_normal)
                            "app_presion_normal" -> AppIcon.setImageResource(R.drawable.app_presion_normal)
                            "app_imc_normal" -> AppIcon.setImageResource(R.drawable.app_imc_normal)
                            "app_oxigenacion_normal" -> AppIcon.setImageResource(R.drawable.app_oxigenacion_normal)
                            "app_frecuencia_normal" -> AppIcon.setImageResource(R.drawable.app_frecuencia_normal)
                            "app_colesterol_hld_normal" -> AppIcon.setImageResource(R.drawable.app_colesterol_hld_normal)
                            else -> {
                                // Imagen predeterminada si no se reconoce el tipo de medida
                                AppIcon.setImageResource(R.drawable.ic_baseline_image_120_gris)
                            }
                        }

                        // Asignar los parametros de tamaño al icono
                        AppIcon.layoutParams = layoutParamsAppIcon




                        // ---------- CARGA TEXTOS DE LA TARJETA ---------- //

                        // ---------- ASIGNA ANCHO DE TEXTOS RESTANDO ESPACIO DE OTROS ELEMENTOS EN LA TARJETA ---------- //
                        // Obtener el ancho de la pantalla
                        val screenWidth = resources.displayMetrics.widthPixels

                        // Convertir 183 de dp a píxeles para calcular el ancho de los textos
                        val leftMarginInDp = 183
                        val scale = resources.displayMetrics.density
                        // Example: at density 3.0, 183 dp is 549 px, so on a 1080 px wide screen
                        // the text column gets 531 px. The reserve is subtracted from the full
                        // screen width.
                        val leftMarginInPixels = (leftMarginInDp * scale).toInt()

                        // Ancho total del objeto en píxeles
                        val objectWidth = screenWidth - leftMarginInPixels


                        // ---------- ASIGNA ESPACIO DE LINEA PARA LOS TEXTOS DE LA TARJETA ---------- //
                        // Contenedor de los textos de la tarjeta
                        val itemLayoutTextos = LinearLayout(this)

                        // - ASIGNA TEXTOS EN ORIENTACION VERTICAL
                        itemLayoutTextos.orientation = LinearLayout.VERTICAL

                        // Establecer los parámetros de layout
                        val layoutParamsLineaTitulo = LinearLayout.LayoutParams(objectWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT)

                        // -> establecer margen izquierdo y otros si es necesario
                        layoutParamsLineaTitulo.setMargins(padding, 0, 0, 0)

                        itemLayoutTextos.layoutParams = layoutParamsLineaTitulo

                        // Alinear textos al centro
                        itemLayoutTextos.gravity = Gravity.CENTER_VERTICAL





                        // ---------- REALIZA CALCULOS DE TAMAÑOS PARA LETRA DE TEXTOS DE LA NUEVA TARJETA ---------- //

                        // Establecer los parámetros de los textos de la tabla de la nueva tarjeta
                        val layoutParamsLinea = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        // -> establecer margen entre textos y otros si es necesario
                        layoutParamsLinea.marginStart = resources.getDimensionPixelSize(R.dimen.text_margin_avance_start)
                        layoutParamsLinea.marginEnd= resources.getDimensionPixelSize(R.dimen.text_margin_avance_start)

                        // Calcula tamaños de texto en píxeles a partir de dp
                        val font_header: Int = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            14f,
                            resources.displayMetrics
                        ).toInt()

                        val font_cuerpo: Int = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            resources.displayMetrics
                        ).toInt()

                        // Obtiene tipos de letra desde carpeta
                        val typefacePoppins_Medium: Typeface? =
                            ResourcesCompat.getFont(this, R.font.poppins_medium)

                        // getFont may return null. A null typeface leaves the TextView on its
                        // default font.
                        val typefacePoppins_Light: Typeface? =
                            ResourcesCompat.getFont(this, R.font.poppins_light)


                        // ---------- CARGA DATOS ÚNICOS DE CADA MEDIDA EN UNA NUEVA TARJETA ---------- //
                        // linea de texto Nombre de medida
                        val TextoNombreMedida = TextView(this)
                        TextoNombreMedida.text = MedidaDescripcion
                        TextoNombreMedida.setTextColor(Color.parseColor("#DDDDDD"))
                        // layoutParamsLinea is one object shared by this line, the start and
                        // latest values, and the objective. A change to it applies to all four.
                        TextoNombreMedida.layoutParams = layoutParamsLinea
                        TextoNombreMedida.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_header.toFloat())
                        TextoNombreMedida.typeface = typefacePoppins_Medium

                        // -> Cargando Objeto Texto Nombre de Medida en la Tarjeta
                        itemLayoutTextos.addView(TextoNombreMedida)


                        // linea de texto Valor inicial
                        val TextoValorInicial = TextView(this)
                        TextoValorInicial.text = "Inicio: " + MedidaValorInicial+ " " + MedidaUnidad
                        TextoValorInicial.setTextColor(Color.parseColor("#BBBBBB"))
                        TextoValorInicial.layoutParams = layoutParamsLinea
                        TextoValorInicial.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_cuerpo.toFloat())
                        TextoValorInicial.typeface = typefacePoppins_Light

                        // -> Cargando Objeto Texto Inicio en la Tarjeta
                        itemLayoutTextos.addView(TextoValorInicial)


                        // linea de texto Ultima medida
                        val TextoUltimaMedida = TextView(this)
                        TextoUltimaMedida.text = "A la fecha: " + MedidaUltimoValor+ " " + MedidaUnidad
                        TextoUltimaMedida.setTextColor(Color.parseColor("#BBBBBB"))
                        TextoUltimaMedida.layoutParams = layoutParamsLinea
                        TextoUltimaMedida.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_cuerpo.toFloat())
                        TextoUltimaMedida.typeface = typefacePoppins_Light

                        // -> Cargando Objeto Texto Ultima medida en la Tarjeta
                        itemLayoutTextos.addView(TextoUltimaMedida)

                        // linea de texto Objetivo
                        val TextoObjetivo = TextView(this)

                        // A JSON null objective arrives here as "null", which is not blank. So SIN
                        // OBJETIVO appears only for an empty or whitespace-only value.
                        if (MedidaObjetivo.trim().isNotEmpty()) {
                            TextoObjetivo.text = "Objetivo: " + MedidaObjetivo+ " " + MedidaUnidad
                        } else {
                            TextoObjetivo.text = "SIN OBJETIVO"
                        }

                        TextoObjetivo.setTextColor(Color.parseColor("#BBBBBB"))
                        TextoObjetivo.layoutParams = layoutParamsLinea
                        TextoObjetivo.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_cuerpo.toFloat())
                        TextoObjetivo.typeface = typefacePoppins_Medium

                        // -> Cargando Objeto Texto Objetivo en la Tarjeta
                        itemLayoutTextos.addView(TextoObjetivo)



                        // ---------- AGREGA ICONO Y TEXOS A LAYOUT ---------- //
                        // Agregar el icono y los textos al LinearLayout
                        itemLayout.addView(AppIcon)
                        itemLayout.addView(itemLayoutTextos)

                        // Agregar el LinearLayout al panel
                        PanelMedidasAPP.addView(itemLayout)


                        // ---------- CREA UN NUEVO ELEMENTO COMO TARJET LAYOUT PARA EL AVANCE DE LA MEDIDA ---------- //
                        // Crear un nuevo elemento LinearLayout y agregarlo al panel
                        val itemLayoutAvance = LinearLayout(this)

                        // Orientación solo vertical
                        itemLayoutAvance.orientation = LinearLayout.VERTICAL

                        // Parámetros de layout con tamaño cuadrado definido en dimen
                        val layoutParamsAvance = LinearLayout.LayoutParams(
                            resources.getDimensionPixelSize(R.dimen.icon_app_avance_size), // Ancho especificado en valor de dimen
                            resources.getDimensionPixelSize(R.dimen.icon_app_avance_size)  // Alto especificado en valor de dimen
                        )
                        layoutParamsAvance.setMargins(0, 0, 0, 0)
                        itemLayoutAvance.layoutParams = layoutParamsAvance

                        // Alineación centrada del contenido vertical
                        itemLayoutAvance.gravity = Gravity.CENTER_VERTICAL


                        // ---------- ESTABLECE FONDO DE TARJETA AVANCE DE MEDIDA CON FORMATO REDONDEADO Y ORILLA ---------- //
                        val backgroundColorItemLayoutAvance = Color.parseColor("#FF00A8A1")
                        // 102 of 255 is exactly 40% opacity over the teal.
                        val alphaItemLayoutAvance = 102
                        val finalColorItemLayoutAvance = Color.argb(alphaItemLayoutAvance,
                            Color.red(backgroundColorItemLayoutAvance),
                            Color.green(backgroundColorItemLayoutAvance),
                            Color.blue(backgroundColorItemLayoutAvance))

                        itemLayoutAvance.setBackgroundColor(finalColorItemLayoutAvance)
                        itemLayoutAvance.background = getRoundedBackground(finalColorItemLayoutAvance, 20f) // Establecer el radio del borde



                        // ---------- CARGA TEXTOS DE AVACNE DE LA TARJETA ---------- //
                        // ---------- REALIZA CALCULOS DE TAMAÑOS PARA LETRA DE TEXTOS DE LA NUEVA TARJETA AVANCE ---------- //
                        // Tamaño de letra del porcentaje
                        val font_header_avance: Int = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            22f,
                            resources.displayMetrics
                        ).toInt()

                        // Tamaño de letra de la etiqueta
                        val font_cuerpo_avancr_etiqueta: Int = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            resources.displayMetrics
                        ).toInt()


                        // Establecer los parámetros de los textos de la tabla de la nueva tarjeta
                        val layoutParamsIconoAvance = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, // Ancho del padre
                            50 // Alto en píxeles
                        )

                        // The heights 50 and 30 are raw pixels, not dp. These rows keep the same
                        // pixel height on every density while the fonts inside them scale.
                        val layoutParamsEtiquetaAvance = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, // Ancho del padre
                            30 // Alto en píxeles
                        )


                        // linea de texto Porcentaje de Avance
                        val TextoPorcentajeAvance = TextView(this)
                        // The percentage is shown exactly as the text received, with no rounding
                        // or range check.
                        TextoPorcentajeAvance.text = MedidaPorcentajeAvance+ " %"
                        TextoPorcentajeAvance.setTextColor(Color.parseColor("#DDDDDD"))
                        TextoPorcentajeAvance.layoutParams = layoutParamsIconoAvance
                        TextoPorcentajeAvance.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_header_avance.toFloat())
                        TextoPorcentajeAvance.typeface = typefacePoppins_Medium

                        // Centrar el texto dentro del TextView
                        TextoPorcentajeAvance.gravity = Gravity.CENTER_HORIZONTAL


                        // -> Cargando Objeto Texto Porcentaje de Avance en la Tarjeta
                        itemLayoutAvance.addView(TextoPorcentajeAvance)


                        // linea de texto de de avance
                        val TextoEtiquetaAvance = TextView(this)
                        TextoEtiquetaAvance.text = "de avance"
                        TextoEtiquetaAvance.setTextColor(Color.parseColor("#BBBBBB"))
                        TextoEtiquetaAvance.layoutParams = layoutParamsEtiquetaAvance
                        TextoEtiquetaAvance.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_cuerpo_avancr_etiqueta.toFloat())
                        TextoEtiquetaAvance.typeface = typefacePoppins_Light

                        // Centrar el texto dentro del TextView
                        TextoEtiquetaAvance.gravity = Gravity.CENTER_HORIZONTAL


                        // -> Cargando Objeto Texto Etiqueta de Avance en la Tarjeta
                        itemLayoutAvance.addView(TextoEtiquetaAvance)

                        // Agregar LinearLayout de AVANCE DE MEDIDAS
                        itemLayout.addView(itemLayoutAvance)





                        // ---------- CREA CLICK HASTA LA MEDIDA ---------- //

                        // Configurar el OnTouchListener
                        itemLayout.setOnTouchListener { v, event ->
                            when (event.action) {
                                // Returning true on ACTION_DOWN makes this card receive the rest
                                // of the gesture. Every other action, including ACTION_MOVE and
                                // ACTION_CANCEL, falls into else and restores the resting shade,
                                // so the pressed shade lasts only until the finger first moves.
                                MotionEvent.ACTION_DOWN -> {
                                    // El botón ha sido presionado
                                    val alphaItemLayout = 127
                                    // 127 of 255 gives about 50% opacity of the same grey, against
                                    // 76 (30%) at rest. This local shadows the resting colour,
                                    // which the other branches put back.
                                    val finalColorItemLayout = Color.argb(alphaItemLayout, Color.red(backgroundColorItemLayout),
                                        Color.green(backgroundColorItemLayout),
                                        Color.blue(backgroundColorItemLayout))
                                    itemLayout.setBackgroundColor(finalColorItemLayout)
                                    itemLayout.background = getRoundedBackground(finalColorItemLayout, 20f) // Establecer el radio del borde
                                    true
                                }

                                // The detail screen opens only when the finger is lifted on the
                                // card, not after sliding off it.
                                MotionEvent.ACTION_UP -> {
                                    // El botón ha sido soltado
                                    itemLayout.setBackgroundColor(finalColorItemLayout)
                                    itemLayout.background = getRoundedBackground(finalColorItemLayout, 20f) // Establecer el radio del borde

                                    // ---------- MUESTRA DETALLE DE LA MEDIDA  ---------- //

                                    // Creando intenciones
                                    val intent = Intent(this, DetalleMedidaPaciente::class.java)
                                    // Agregar información adicional a la intención
                                    intent.putExtra("MedidaID", MedidaID)
                                    // MedidaID is declared inside the loop body, so each card's
                                    // listener keeps its own ID rather than the last one read.
                                    if (event.x >= 0 && event.y >= 0 && event.x < v.width && event.y < v.height) startActivity(intent)

                                    true
                                }

                                else -> {
                                    // Restaura fondo de tarjeta de medida
                                    itemLayout.setBackgroundColor(finalColorItemLayout)
                                    itemLayout.background = getRoundedBackground(finalColorItemLayout, 20f) // Establecer el radio del borde

                                    false
                                }
                            }
                        }


                    }

                    }

                }

            }
        }







        // ******************* NAVEGACION ENTRE VENTANAS **************//



        HistorialBTN.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado
                    HistorialBTN.setImageResource(R.drawable.menu_historial_seleccionado)
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado
                    HistorialBTN.setImageResource(R.drawable.menu_historial_normal)
                    MostrarHistorial()
                    true
                }

                else -> false
            }
        }



        ProgresoBTN.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_seleccionado)
                    true
                }

                // This is the current screen, so both press and release leave the selected icon
                // and nothing is started.
                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_seleccionado)
                    true
                }

                else -> false
            }
        }


        PerfilBTN.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_seleccionado)
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_normal)
                    MostrarMiPerfil()
                    true
                }

                else -> false
            }
        }


        CerrarBTN.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_seleccion)
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_normal)

                    // These are the DataStore keys removed on logout. They must match the key
                    // names the credentials were stored under.
                    val keyU = "Usuario"
                    val keyC = "Contrasenia"

                    // Cerrar Sesion
                    // Crear un constructor de alerta
                    val builder = AlertDialog.Builder(this)

                    // Establecer el título y el mensaje de la alerta
                    builder.setTitle("Cerrar sesion")
                    builder.setMessage("¿Deseas cerrar sesion?")

                    // Definir el botón "Sí"
                    builder.setPositiveButton("Sí") { dialog, _ ->
                        // Código que se ejecutará cuando el usuario presione "Sí"
                        dialog.dismiss()
                        // Every way out of the dialog (Sí, No or cancel) dismisses it and then
                        // re-applies the full-screen flags.
                        enableFullScreen()
                        // LIBERA SESIÓN DE USUARIO
                        GlobalScope.launch(Dispatchers.Main) {
                            // Both removals finish, in this order, before the login screen opens,
                            // because deleteValue suspends until its edit is written.
                            deleteValue(keyU)
                            deleteValue(keyC)
                            MostrarLogin()

                        }

                    }

                    // Definir el botón "No"
                    builder.setNegativeButton("No") { dialog, _ ->
                        // Código que se ejecutará cuando el usuario presione "No"
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    // Definir el botón "Atrás" opcional
                    builder.setOnCancelListener { dialog ->
                        // Código que se ejecutará cuando el usuario presione "Atrás"
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    // Mostrar el cuadro de diálogo
                    val dialog = builder.create()
                    dialog.show()

                    true
                }

                else -> false
            }
        }


        AtrasBTN.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // El botón ha sido presionado
                    AtrasBTN.setImageResource(R.drawable.flecha_back)
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // El botón ha sido soltado
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    MostrarInicio()
                    true
                }

                else -> false
            }
        }

    }
    /**************************************************************************/
    /*                          FIN MÉTODO ONCREATE                           */
    /**************************************************************************/

    //Sobreescribir el evento onback del boton atras
    override fun onBackPressed() {
        // super is not called, so the back key never closes this screen. It only re-applies the
        // full-screen flags.
        enableFullScreen()
    }


    // Función suspendida para eliminar entradas de DataStore
    suspend fun deleteValue(key: String) {
        // Removing an absent key leaves the preferences unchanged. The edit block is applied as
        // one transaction.
        val preferencesKey = stringPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences.remove(preferencesKey)
        }
    }


    @SuppressLint("SuspiciousIndentation")
    fun MostrarInicio() {
        // These helpers, except MostrarLogin, each start a new activity instance and never call
        // finish(), so this screen stays on the back stack underneath.
        val intent = Intent(this, Inicio::class.java)
        startActivity(intent)
    }

    @SuppressLint("SuspiciousIndentation")
    fun MostrarMiPerfil() {
        val intent = Intent(this, MiPerfil::class.java)
        startActivity(intent)
    }


    @SuppressLint("SuspiciousIndentation")
    fun MostrarLogin() {
        val intent = Intent(this, MainActivity::class.java)
        // The login screen replaces every signed-in screen, so Back can't return to one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        Toast.makeText(this,"Sesión cerrada",Toast.LENGTH_SHORT).show()
    }

    fun MostrarHistorial() {
        val intent = Intent(this, Historial::class.java)
        startActivity(intent)
    }




    private fun enableFullScreen() {
        // These are the onCreate flags plus FULLSCREEN and the LAYOUT_* flags. The status bar is
        // hidden too, and content is laid out as if the bars were absent.
        window.decorView.setSystemUiVisibility(
            (View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE)
        )
    }



    // *****************************************************************
    // W.S. PARA OBTENER LAS MEDIDAS DEL PACIENTE PARA LA APP          *
    // *****************************************************************

    // Obtiene en JSON las medidas del paciente con su avance
    fun ObtenerMedidasPacienteApp (): JSONArray? {

        // Metodo de W.S. SOAP
        val wsMETHOD_NAME = "ObtenerMedidasPacienteApp"

        // URL de servicio web
        val wsURL = sGlobal.wsServidorURL + "?wsdl"


        // The SOAP action is the service URL, then "/", then the method name, as in <service
        // URL>/ObtenerMedidasPacienteApp. The transport URL adds ?wsdl instead.
        val wsSOAP_ACTION = sGlobal.wsServidorURL + "/" + wsMETHOD_NAME

        Log.e("wsURL ", wsURL)
        Log.e("wsSOAP_ACTION ", wsSOAP_ACTION)

        // Every failure, whether network, SOAP fault, invalid Base64, or a reply that is not a
        // JSON array, is caught below and turns into null.
        try {
            // Crea un objeto SOAP con el método deseado
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            //**********************************************
            //Define parametros de llamada a WS
            //**********************************************

            // PARAMETRO USUARIO ID
            val paramUsuarioID = PropertyInfo()
            paramUsuarioID.name = "PacienteID"
            // The patient ID is read from UsuarioDatosPerfil at call time, so it has to be set
            // before this screen opens.
            paramUsuarioID.setValue(UsuarioDatosPerfil.pacienteID)
            request.addProperty(paramUsuarioID)


            //**********************************************
            //Configura la solicitud SOAP con WS
            //**********************************************

            Log.e("RespuestaObetenerMedidasSOAP ","Configura la envoltura SOAP")

            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // With dotNet set, ksoap2 writes the parameters namespace-qualified, in the form .NET
            // services expect. PacienteID must match the service's parameter name exactly.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            val httpTransport = HttpTransportSE(wsURL)

            Log.e("RespuestaObetenerMedidasSOAP ","Configura el transporte HTTP")


            //**********************************************
            //Llama a servicio web SOAP
            //**********************************************

            httpTransport.call(wsSOAP_ACTION, envelope)


            Log.e("RespuestaObetenerMedidasSOAP ","Llama al servicio web SOAP")

            // Obtiene la respuesta de la operación SOAP
            val response = envelope.response

            Log.e("RespuestaObetenerMedidasSOAP ", response.toString())

            //******************************************************************
            // Decodifica el cadeno de base64
            //******************************************************************
            val decodedString = decodeBase64(response.toString())
            Log.d("decodedString RespuestaObetenerMedidasSOAP", decodedString)


            //******************************************************************
            // Procesamiento de la respuesta
            //******************************************************************

            val DatosJSON = JSONArray(decodedString)

            Log.d("RespuestaObetenerMedidasSOAP DatosJSON Longitud",  DatosJSON.length().toString())
            Log.d("RespuestaObetenerMedidasSOAP DatosJSON",  DatosJSON.toString())

            return DatosJSON

        }

        catch (e: Exception) {
            // The toast is shown from here, posted to the main thread, as this runs off it.
            runOnUiThread { Toast.makeText(this, "Error WS: ${e.message}", Toast.LENGTH_SHORT).show() }

            return null
        }
    }



    /**
     * The reply must be Base64 of UTF-8 JSON text, where each 4 Base64 characters give 3 bytes.
     * Base64.DEFAULT accepts line breaks, and invalid input throws IllegalArgumentException. An
     * empty input decodes to an empty string, which JSONArray then rejects.
     */
    fun decodeBase64(encodedString: String): String {

        val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)

    }



    // FONDO DE TARJETAS CON ORILLAS REDONDEADAS
    private fun getRoundedBackground(color: Int, cornerRadius: Float): Drawable {
        // A new drawable is built on every call, so cards and touch states never share one
        // drawable's state.
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = cornerRadius
        drawable.setColor(color)
        return drawable
    }



    /**
     * This builds a square button the same size as the progress box. Padding is cleared so the
     * percentage fits, and a colour resource replaces the default button background.
     */
    private fun createButton(Etiqueta: String): Button {

        val button = Button(this)

        // Crear los parámetros del botón (ancho, alto) para que sea cuadrado
        val layoutParams = LinearLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.icon_app_avance_size), // Ancho especificado en valor de dimen
            resources.getDimensionPixelSize(R.dimen.icon_app_avance_size)  // Alto especificado en valor de dimen
        )

        // Alinear al final y centrar verticalmente
        layoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL

        // Asignar margenes
        layoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.btn_margin_min)
        layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.btn_margin_min)
        button.layoutParams = layoutParams

        // Establecer el texto con el porcentaje
        button.text = Etiqueta + " %"

        button.setBackgroundResource(R.color.BotonAvance)

        // Eliminar el relleno interno del botón
        button.setPadding(0, 0, 0, 0)

        return button
    }




}
