/*
 * Shows a patient's measurement history for a chosen date range, and lets each entry's clinical
 * summary PDF be viewed, zoomed, saved or shared. onCreate wires the date pickers, the search
 * button and the bottom menu. A search runs HistorialPaciente through llamarWS, and the callback
 * rebuilds PanelDatosHistorial with one row and one hidden PDF panel per record. Each row's
 * buttons fetch the PDF again with ResumenClinicoPDF and pass the bytes to the inline PDFView,
 * guardarPDF or exportarPDF. The FechaInicial and FechaFinal fields are shared state: the pickers
 * write them and HistorialPaciente reads them when it builds its request.
 */
package com.elneren.helloandroidstudio

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Activity with no way back through the system Back key, since onBackPressed only re-hides the
 * system bars. Leaving goes through AtrasBTN, the menu icons or a confirmed logout.
 */
class Historial : AppCompatActivity() {

    // Definir las variables
    lateinit var HistorialBTN: ImageView
    lateinit var ProgresoBTN: ImageView
    lateinit var PerfilBTN: ImageView
    lateinit var ConfiguracionBTN: ImageView
    lateinit var CerrarBTN: ImageView
    lateinit var AtrasBTN: ImageView
    lateinit var BuscarBTN: Button
    /**
     * Read directly by HistorialPaciente when it builds the request, so the text the field holds
     * at call time is what the service receives as FechaInicial.
     */
    private lateinit var FechaInicial: EditText
    private lateinit var FechaFinal: EditText
    /**
     * One Calendar shared by both date pickers. It starts at the current date, and each pick
     * overwrites it, so either picker next opens on the last date chosen in either field.
     */
    private val calendar = Calendar.getInstance()


    /**
     * Every listener is attached here, after setContentView. The findViewById lookups need the
     * inflated layout, and the buttons, date fields and menu icons do nothing until this has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historial)

        // Definir las variables
        AtrasBTN = findViewById(R.id.BtnAtras)
        CerrarBTN = findViewById(R.id.BtnCerrar)
        ConfiguracionBTN = findViewById(R.id.BtnConfiguracion)
        HistorialBTN = findViewById(R.id.BtnHistorial)
        ProgresoBTN = findViewById(R.id.BtnProgreso)
        PerfilBTN = findViewById(R.id.BtnPerfil)
        BuscarBTN = findViewById(R.id.BtnBuscar)

        // Hides the status and navigation bars when the screen first appears. The same call is
        // repeated after each dialog closes and on Back to put them away again.
        enableFullScreen()
        FechaInicial = findViewById(R.id.FechaIncial)
        FechaFinal = findViewById(R.id.FechaFinal)

        // Formato de fecha que deseas utilizar
        val dateFormat = "dd/MM/yyyy"
        // One formatter serves both pickers, so both fields hold two-digit day, two-digit month
        // and four-digit year separated by slashes. HistorialPaciente sends that text to the
        // service unchanged.
        val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())

        // Container whose children are all replaced on every search that returns a list.
        val PanelDatosHistorial = findViewById<LinearLayout>(R.id.PanelDatosHistorial)

        // Toca el boton para buscar el historial
        BuscarBTN.setOnClickListener {


                //Validar la fecha inicial
                var fechaInicialValida = false
                    // A field counts as empty when it holds only whitespace. setText("") then
                    // clears that whitespace before the toast and the focus move, so the user sees
                    // an empty field.
                    if (FechaInicial.text.toString().trim() == "") {
                        FechaInicial.setText("")
                        MostrarMensaje("Proporcione la fecha inicial.")
                        FechaInicial.requestFocus()
                    } else {
                        fechaInicialValida = true
                    }

                //Validar la fecha final (solo si la inicial es valida)
                    var fechaFinalValida = false
                    // The final date is checked only when the initial one is present, so one empty
                    // field gives one message and one focus change. When fechaInicialValida is false,
                    // fechaFinalValida is still set true, but the check below stops the search anyway.
                    if (fechaInicialValida && FechaFinal.text.toString().trim() == "") {
                        FechaFinal.setText("")
                        MostrarMensaje("Proporcione la fecha final.")
                        FechaFinal.requestFocus()
                    } else {
                        fechaFinalValida = true
                    }


                // Runs only when both fields are non-blank. llamarWS gets HistorialPaciente as the
                // work and a callback that receives its JSONArray, or null after a failure for
                // which HistorialPaciente has already shown a toast.
                if (fechaInicialValida && fechaFinalValida) llamarWS({ HistorialPaciente() }) { datosHistorialPaciente ->


                        if (datosHistorialPaciente != null) {


                            // Old rows are removed only once a new list has arrived, so a failed
                            // search leaves the previous results on screen. An empty array leaves
                            // the panel empty.
                            PanelDatosHistorial.removeAllViews()

                            var i = 0
                            val length = datosHistorialPaciente.length()
                            // Walks the array by index. Each element is read as an object with
                            // string fields UUID_UsuarioLoginWS and FechaMedicion.
                            while (i < length) {
                                val DatoHistorial = datosHistorialPaciente.getJSONObject(i)

                                if (DatoHistorial != null) {

                                    val UUID_UsuarioLoginWS = DatoHistorial.getString("UUID_UsuarioLoginWS")

                                    val FechaMedicion = DatoHistorial.getString("FechaMedicion")

                                    // Entries with a blank UUID get no row and no panel. The UUID
                                    // is what every button of the row later sends as ResumenUUID.
                                    if (UUID_UsuarioLoginWS.trim() != "") {
                                        val itemLayout = LinearLayout(this)
                                        val itemLayoutBotones = LinearLayout(this)
                                        val pdfViewT = PDFView(this, null)

                                        // Fixed height of 870 raw pixels whatever the screen
                                        // density, and the full width of the panel below the
                                        // toolbar.
                                        val layoutParamsPDF = ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            870 // Altura en píxeles
                                        )

                                        pdfViewT.layoutParams = layoutParamsPDF
                                        val backgroundColor = Color.parseColor("#FFCCCCCC")
                                        val alpha = 63 // Puedes ajustar este valor para cambiar la opacidad.

                                        // Keeps the gray's channels, 204 each from CC, but
                                        // replaces the alpha of 255 with 63, which makes the row
                                        // background about 25 percent opaque.
                                        val finalColor = Color.argb(alpha, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor))

                                        itemLayout.setBackgroundColor(finalColor)
                                        // Replaces the plain color just set with a rounded
                                        // rectangle of the same color and a 20 px corner radius.
                                        itemLayout.background = getRoundedBackground(finalColor,20f)
                                        itemLayout.orientation = LinearLayout.HORIZONTAL

                                        // This one LayoutParams object is given to itemLayout,
                                        // itemLayoutPDF and itemLayoutBotones alike, so changing
                                        // it later changes all three: full width, wrapped height
                                        // and a 10 px gap below.
                                        val params = LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                        params.setMargins(
                                            0,
                                            0,
                                            0,
                                            10
                                        ) // Establecer los márgenes (izquierdo, superior, derecho, inferior)
                                        itemLayout.layoutParams = params
                                        itemLayout.gravity = Gravity.CENTER_VERTICAL

                                        // 10 dp converted to pixels. At density 3.0 this gives 30
                                        // px of padding on every side of the row and of the PDF
                                        // panel.
                                        val padding =
                                            TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP,
                                                10f,
                                                resources.displayMetrics
                                            ).toInt()
                                        itemLayout.setPadding(
                                            padding,
                                            padding,
                                            padding,
                                            padding
                                        )

                                        val pdfIcon = ImageView(this)
                                        val pdfIconParams = LinearLayout.LayoutParams(
                                            resources.getDimensionPixelSize(R.dimen.icon_size),
                                            resources.getDimensionPixelSize(R.dimen.icon_size)
                                        )

                                        pdfIcon.setImageResource(R.drawable.archivo_pdf)
                                        pdfIcon.layoutParams = pdfIconParams

                                        //Obtener el acho del dispositivo
                                        val activityWidth = resources.displayMetrics.widthPixels

                                        val marginInDp = 120
                                        // Room kept free for the PDF icon, the view button and the
                                        // text margins, converted from 120 dp to pixels with the
                                        // screen density.
                                        val marginInPixels = (marginInDp * resources.displayMetrics.density).toInt()

                                        // Width given to the date text. For example, a 1080 px
                                        // wide screen at density 2.75 reserves 120 × 2.75 = 330
                                        // px, which leaves 750 px for the date.
                                        val objectWidth =activityWidth - marginInPixels

                                        val FechaMedicionTXT = TextView(this)
                                        FechaMedicionTXT.text = FechaMedicion
                                        FechaMedicionTXT.setTextColor(Color.parseColor("#000000"))

                                        val textParams = LinearLayout.LayoutParams(
                                            objectWidth,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )

                                        textParams.marginStart = resources.getDimensionPixelSize(R.dimen.text_margin_start)
                                        textParams.marginEnd = resources.getDimensionPixelSize(R.dimen.text_margin_start)
                                        FechaMedicionTXT.layoutParams = textParams
                                        val fontSize = 16 // El tamaño de la fuente en dp.
                                        // 16 dp is converted to pixels and set as PX. The size
                                        // scales with screen density but ignores the user's
                                        // font-size setting, unlike sp.
                                        val fontSizePixels = TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            fontSize.toFloat(),
                                            resources.displayMetrics
                                        ).toInt()
                                        FechaMedicionTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePixels.toFloat())
                                        val typeface = ResourcesCompat.getFont(this, R.font.poppins_medium)
                                        FechaMedicionTXT.typeface = typeface



                                        // Five icon-only buttons made by createButton. Only
                                        // viewButton sits in the row; the other four go in the
                                        // toolbar of the PDF panel.
                                        val shareButton = createButton(R.drawable.compartir)
                                        val viewButton = createButton(R.drawable.visualizar)
                                        val downloadButton = createButton(R.drawable.descarga)
                                        val btnZoomIn = createButton(R.drawable.ic_baseline_zoom_in_24_claro)
                                        val btnZoomOut = createButton(R.drawable.ic_baseline_zoom_out_24_claro)

                                        // Row order from left to right: PDF icon, date text, view
                                        // button.
                                        itemLayout.addView(pdfIcon)
                                        itemLayout.addView(FechaMedicionTXT)
                                        itemLayout.addView(viewButton)

                                        val itemLayoutPDF = LinearLayout(this)
                                        itemLayoutPDF.setBackgroundColor(finalColor)
                                        itemLayoutPDF.background = getRoundedBackground(finalColor,20f)
                                        itemLayoutPDF.orientation = LinearLayout.VERTICAL
                                        itemLayoutPDF.layoutParams = params
                                        itemLayoutPDF.gravity = Gravity.CENTER_VERTICAL

                                        itemLayoutPDF.setPadding(
                                            padding,
                                            padding,
                                            padding,
                                            padding
                                        )
                                        // The panel starts hidden. Only a successful view request
                                        // makes it visible, and nothing in this activity sets it
                                        // back to GONE.
                                        itemLayoutPDF.visibility = View.GONE


//-------------------------Botones en el Layout de los datos del paciente-------------------------
                                        itemLayoutBotones.orientation = LinearLayout.HORIZONTAL
                                        itemLayoutBotones.layoutParams = params
                                        // Pushes the four toolbar buttons to the right edge of the
                                        // panel.
                                        itemLayoutBotones.gravity = Gravity.RIGHT

                                        itemLayoutBotones.addView(shareButton)
                                        itemLayoutBotones.addView(downloadButton)
                                        itemLayoutBotones.addView(btnZoomOut)
                                        itemLayoutBotones.addView(btnZoomIn)

                                        // The toolbar goes first, so the buttons sit above the PDF
                                        // pages inside the panel.
                                        itemLayoutPDF.addView(itemLayoutBotones)
                                        itemLayoutPDF.addView(pdfViewT)




// Agregar los LinearLayout al contenedor principal
                                        PanelDatosHistorial.addView(itemLayout)
                                        PanelDatosHistorial.addView(itemLayoutPDF)



                                        shareButton.setOnClickListener{

                                            // File name built from the record's date and UUID.
                                            // guardarPDF and exportarPDF replace any '/' in it
                                            // with '_' so it stays a single file name inside their
                                            // folder.
                                            val fileName ="$FechaMedicion - $UUID_UsuarioLoginWS.pdf"
                                            // Each tap downloads the PDF again. Nothing is cached
                                            // between share, view and download, or between
                                            // repeated taps.
                                            llamarWS({ ResumenClinicoPDF(UUID_UsuarioLoginWS) }) { pdfBytesT ->
                                                if (pdfBytesT != null) {
                                                    // Writes the file to the app's PDF folder and then
                                                    // opens the system share chooser for it.
                                                    exportarPDF(this, pdfBytesT, fileName)
                                                }
                                            }

                                        }

                                        viewButton.setOnClickListener{
                                            // Fetches this record's PDF by the UUID captured for
                                            // this row. Each row's closures hold their own UUID,
                                            // date, panel and PDFView.
                                            llamarWS({ ResumenClinicoPDF(UUID_UsuarioLoginWS) }) { pdfBytesT ->

                                                if (pdfBytesT != null) {


                                                    val inputStream = ByteArrayInputStream(pdfBytesT)
                                                    // The panel is revealed only when bytes arrived. On
                                                    // null it stays as it was, and the toast from
                                                    // ResumenClinicoPDF is the only feedback.
                                                    itemLayoutPDF.visibility = View.VISIBLE

                                                    // Loads from a fresh in-memory stream starting at
                                                    // page 0, with swipe paging and a draggable scroll
                                                    // handle. A repeat tap reloads the same view from
                                                    // new bytes.
                                                    pdfViewT.fromStream(inputStream)
                                                        .defaultPage(0)
                                                        .enableSwipe(true)
                                                        .scrollHandle(DefaultScrollHandle(this))
                                                        .spacing(10)
                                                        .load()

                                                }
                                            }
                                        }

                                        downloadButton.setOnClickListener {


                                            val fileName ="$FechaMedicion - $UUID_UsuarioLoginWS.pdf"
                                            llamarWS({ ResumenClinicoPDF(UUID_UsuarioLoginWS) }) { pdfBytesT ->
                                                if (pdfBytesT != null) {
                                                    // Saves into the app's PDF folder under the same
                                                    // name the share button uses, so sharing and
                                                    // downloading the same record write the same file.
                                                    guardarPDF(this, fileName, pdfBytesT)
                                                }
                                            }

                                        }

                                        btnZoomIn.setOnClickListener {

                                            // Each tap adds 0.1 to the current zoom with
                                            // animation, so from 1.0 the steps go 1.1, 1.2 and on.
                                            // Zoom out below subtracts the same step.
                                            pdfViewT.zoomWithAnimation((pdfViewT.zoom + 0.1).toFloat())



                                        }

                                        btnZoomOut.setOnClickListener {


                                            pdfViewT.zoomWithAnimation((pdfViewT.zoom - 0.1).toFloat())

                                        }



                                    }
                                }
                                i++
                            }


                        }
                }

        }

        // The picker opens on the shared calendar's date, and the chosen day is written back into
        // it before formatting. DatePickerDialog reports zero-based months, which is what
        // Calendar.set expects, so no adjustment is needed.
        FechaInicial.setOnClickListener {
            val datePicker = DatePickerDialog(
                this,
                { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    val selectedDate = simpleDateFormat.format(calendar.time)

                    FechaInicial.setText(selectedDate)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            datePicker.show()
        }

        // Same as the initial-date picker, writing the same calendar object and the same date
        // format.
        FechaFinal.setOnClickListener {
            val datePicker = DatePickerDialog(
                this,
                { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    val selectedDate = simpleDateFormat.format(calendar.time)

                    FechaFinal.setText(selectedDate)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            datePicker.show()
        }


        // Toca el boton de configuracion del menu
        ConfiguracionBTN.setOnTouchListener { _, event ->
            when (event.action) {
                // Pressing shows the highlighted icon and lifting restores it. Returning true
                // consumes the gesture so no click listener runs, and any other action returns
                // false. This menu icon only changes its image.
                MotionEvent.ACTION_DOWN -> {
                    ConfiguracionBTN.setImageResource(R.drawable.menu_configuracion_seleccionado)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    ConfiguracionBTN.setImageResource(R.drawable.menu_configuracion_normal)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false

        }
        // Toca el boton de historial del menu
        HistorialBTN.setOnTouchListener { _, event ->
            when (event.action) {
                // This is already the history screen, so lifting only restores the icon and opens
                // nothing.
                MotionEvent.ACTION_DOWN -> {
                    HistorialBTN.setImageResource(R.drawable.menu_historial_seleccionado)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    HistorialBTN.setImageResource(R.drawable.menu_historial_normal)
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false

        }
        // Toca el boton de progreso del menu
        ProgresoBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_seleccionado)
                    return@setOnTouchListener true
                }
                // Lifting restores the icon and starts Progreso on top of this activity.
                MotionEvent.ACTION_UP -> {
                    ProgresoBTN.setImageResource(R.drawable.menu_progreso_normal)
                    MostrarProgreso()
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
        // Toca el boton de perfil del menu
        PerfilBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_seleccionado)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    // Lifting restores the icon and starts MiPerfil on top of this activity.
                    PerfilBTN.setImageResource(R.drawable.menu_perfil_normal)
                    MostrarMiPerfil()
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        // Toca el boton de cerrar sesion del menu
        CerrarBTN.setOnTouchListener { _, event ->
            val keyU = "Usuario"
            // Names of the two stored preference entries that a confirmed logout removes.
            val keyC = "Contrasenia"
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cambia la imagen al presionar
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_seleccion)
                    return@setOnTouchListener true
                }
                // The confirmation dialog appears on release. Only the positive button logs out;
                // No and cancelling only close it and hide the system bars again.
                MotionEvent.ACTION_UP -> {
                    // Restaura la imagen al soltar
                    CerrarBTN.setImageResource(R.drawable.menu_cerrar_normal)



                    // Mostrar un diálogo de confirmación
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Cerrar sesion")
                    builder.setMessage("¿Deseas cerrar sesion?")
                    builder.setPositiveButton("Sí") { dialog, _ ->
                        // Cerrar el diálogo
                        dialog.dismiss()
                        enableFullScreen()

                        // deleteValue is a suspend function, so the removals run in a coroutine on
                        // the main thread. Each edit completes before the next starts, and
                        // MostrarLogin runs only after both keys are removed.
                        GlobalScope.launch(Dispatchers.Main) {
                            // Llama a deleteValue desde una coroutine
                            deleteValue(keyU)

                            deleteValue(keyC)

                            // Regresar a la pantalla de inicio de sesion
                            MostrarLogin()
                        }
                    }
                    builder.setNegativeButton("No") { dialog, _ ->
                        // Cerrar el diálogo si se selecciona "No"
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    // Establece el listener para cerrar el diálogo al hacer clic fuera de él
                    builder.setOnCancelListener { dialog ->
                        dialog.dismiss()
                        enableFullScreen()
                    }

                    val dialog = builder.create()
                    dialog.show()
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false

        }
        // Toca el boton de atras
        AtrasBTN.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cambia la imagen al presionar
                    AtrasBTN.setImageResource(R.drawable.flecha_back)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    // Restaura la imagen al soltar
                    AtrasBTN.setImageResource(R.drawable.flecha_back_normal)
                    // Starts Inicio on top of this activity; this activity is not finished here.
                    MostrarInicio()


                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false

        }



    }

    // Desactiva el botón de retroceso
    override fun onBackPressed() {
        // No hacer nada en el botón Atrás
        enableFullScreen()
    }

    /**
     * Removes one string entry from dataStore by name and suspends until the edit is written.
     * Removing a key that is absent leaves the stored preferences unchanged.
     */
    suspend fun deleteValue(key: String) {
        val preferencesKey = stringPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences.remove(preferencesKey)
        }
    }

    fun MostrarInicio() {
        // Redirigir al usuario a la página Inicio
        val intent = Intent(this, Inicio::class.java)
        startActivity(intent)
    }

    fun MostrarLogin() {
        // Redirigir al usuario a la página de inicio de sesion
        val intent = Intent(this, MainActivity::class.java)
        // The login screen replaces every signed-in screen, so Back can't return to one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // The toast is created from this activity's context right after the start request, so it
        // appears over the login screen.
        MostrarMensaje("Sesión cerrada")
    }

    /**
     * Already on the history screen, so this only re-applies the hidden system bars.
     */
    fun MostrarHistorial() {
        enableFullScreen()
    }

    fun MostrarProgreso() {
        val intent = Intent(this, Progreso::class.java)
        startActivity(intent)
    }

    fun MostrarMiPerfil() {
        val intent = Intent(this, MiPerfil::class.java)
        startActivity(intent)
    }

    /**
     * Turns off the up arrow on both the support and the platform action bar, then hides the
     * status and navigation bars with the older system UI visibility flags. IMMERSIVE keeps them
     * hidden until the user swipes from an edge.
     */
    @SuppressLint("RestrictedApi")
    private fun enableFullScreen() {

        supportActionBar?.setDisplayHomeAsUpEnabled(false) // Deshabilitar la flecha hacia atrás en el ActionBar
        actionBar?.setHomeButtonEnabled(false) // Deshabilitar el botón Home (si es una ActionBar)
        actionBar?.setDisplayHomeAsUpEnabled(false) // Deshabilitar la flecha hacia atrás en el ActionBar

        // Configuración para ocultar la barra del estado y la navegación
        window.decorView.setSystemUiVisibility(
            // Oculta los elementos de navegación
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // oculta la barra de estado
                    or View.SYSTEM_UI_FLAG_IMMERSIVE // mantiene el modo inmersivo hasta que el usuario desliza para revelar los elementos.

                    // Diseño extendido para incluir áreas debajo de la UI del sistema cuando está visible
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE // hace que el layout permanezca estable cuando la UI del sistema se oculta.
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // indica que el layout debe extenderse detrás de la barra de navegación del sistema.
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // indica que el layout debe extenderse detrás de la barra de estado.
        )
    }



    /**
     * Blocking SOAP 1.1 call that sends the user ID and the text of both date fields, and expects
     * a Base64 string whose UTF-8 text is a JSON array. Any failure, whether network, Base64 or
     * JSON, is caught, reported by a toast, and returned as null.
     */
    fun HistorialPaciente(): JSONArray? {
        val wsMETHOD_NAME = "HistorialPaciente"
        val wsServidorURL = sGlobal.wsServidorURL
        val wsURL = "$wsServidorURL?wsdl"
        // The SOAP action is the server URL, a slash and the method name. The transport instead
        // uses the same URL with ?wsdl appended.
        val wsSOAP_ACTION = "$wsServidorURL/$wsMETHOD_NAME"

        Log.e("wsURL ", wsURL)
        Log.e("wsSOAP_ACTION ", wsSOAP_ACTION)



        try {
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            // Añade los parámetros
            val UsuarioID = PropertyInfo()
            UsuarioID.name = "UsuarioID" // Cambia el nombre al esperado por el servicio web
            UsuarioID.setValue(UsuarioDatosPerfil.usuarioID)
            request.addProperty(UsuarioID)

            val FechaIncialR = PropertyInfo()
            FechaIncialR.name = "FechaInicial" // Cambia el nombre al esperado por el servicio web
            FechaIncialR.setValue(FechaInicial.text.toString())
            request.addProperty(FechaIncialR)

            val FechaFinalR = PropertyInfo()
            FechaFinalR.name = "FechaFinal" // Cambia el nombre al esperado por el servicio web
            FechaFinalR.setValue(FechaFinal.text.toString())
            request.addProperty(FechaFinalR)

            Log.e("RespuestaGuardaPacienteSOAP ", "Configura la envoltura SOAP")

            // Configura la envoltura SOAP
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            // ksoap2's setting for .NET-style services, which changes how the request body is
            // serialized.
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            // Configura el transporte HTTP
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("RespuestaGuardaPacienteSOAP ", "Configura el transporte HTTP")

            // Llama al servicio web SOAP
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("RespuestaGuardaPacienteSOAP ", "Llama al servicio web SOAP")



// Obtiene la respuesta
            val response = envelope.response

// Decodifica y convierte la respuesta a JSONArray
            val decodedString = decodeBase64(response.toString())
            Log.d("decodedString RespuestaGuardaPacienteSOAP", "${decodedString.length} caracteres")

            // JSONArray throws on text that is not a top-level array, and the catch below handles
            // that like any other failure.
            val DatosJSON = JSONArray(decodedString)
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON Longitud", DatosJSON.length().toString())
            Log.d("RespuestaGuardaPacienteSOAP DatosJSON",  "${DatosJSON.length()} filas")


            // Devuelve el historial si la conversión es exitosa
            return DatosJSON
        } catch (e: Exception) {
            // Toasts must be shown on the main thread, so the message is posted there. The method
            // still returns null straight away.
            runOnUiThread { MostrarMensaje("Error WS: ${e.message}") }
        }

        // Devuelve nulo si ocurre alguna excepción
        return null
    }

    /**
     * Same SOAP setup as HistorialPaciente, but it sends the user ID and one record's UUID. The
     * reply's Base64 text is decoded straight to the PDF bytes, with no text step, and any failure
     * gives a toast and null.
     */
    private fun ResumenClinicoPDF(ResumenUUID: String): ByteArray? {
        val wsMETHOD_NAME = "ResumenClinicoPaciente"
        val wsServidorURL = sGlobal.wsServidorURL
        val wsURL = "$wsServidorURL?wsdl"
        val wsSOAP_ACTION = "$wsServidorURL/$wsMETHOD_NAME"

        try {
            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            // Añadir el parámetro UsuarioID
            val UsuarioID = PropertyInfo()
            UsuarioID.name = "UsuarioID"
            UsuarioID.setValue(UsuarioDatosPerfil.usuarioID)
            request.addProperty(UsuarioID)

            val ResumenUUIDR = PropertyInfo()
            ResumenUUIDR.name = "ResumenUUID"
            ResumenUUIDR.setValue(ResumenUUID)
            request.addProperty(ResumenUUIDR)

            Log.e("pdfSOAP ", "Configura la envoltura SOAP")

            // Configuración de la envoltura SOAP
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(request)

            // Configura el transporte HTTP
            val httpTransport = HttpTransportSE(wsURL)
            Log.e("pdfSOAP ", "Configura el transporte HTTP")

            // Realizar la llamada al servicio web SOAP
            httpTransport.call(wsSOAP_ACTION, envelope)
            Log.e("pdfSOAP ", "Llama al servicio web SOAP")

            // Extraer y devolver el contenido del PDF como un array de bytes
            val pdfContent = envelope.response.toString()
            Log.e("pdfSOAP ", "${pdfContent.length} caracteres")
            // Base64.DEFAULT accepts line breaks inside the encoded text. Invalid input throws
            // IllegalArgumentException, which the catch below turns into a toast and null.
            val pdfBytes: ByteArray = Base64.decode(pdfContent, Base64.DEFAULT)
            Log.e("pdfData ", pdfBytes.toString())

            // Devolver el contenido del PDF como un array de bytes
            return pdfBytes
        } catch (e: Exception) {
            runOnUiThread { MostrarMensaje("Error WS: ${e.message}") }
        }

        // Devuelve nulo en caso de error
        return null
    }

    /**
     * Decodes Base64 and reads the bytes as UTF-8 text. Invalid Base64 throws
     * IllegalArgumentException, and HistorialPaciente catches that.
     */
    fun decodeBase64(encodedString: String): String {
        val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)
    }

    // Mostrar Mensaje en la interfaz.
    fun MostrarMensaje(text: String) {
        // Short toast. Callers that may run off the main thread post it through runOnUiThread.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a new GradientDrawable on each call, so every row and panel gets its own background
     * object.
     */
    private fun getRoundedBackground(color: Int, cornerRadius: Float): Drawable {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = cornerRadius
        shape.setColor(color)
        return shape
    }

    /**
     * SRC_IN keeps the drawable's alpha but paints every visible pixel in the parsed color.
     * Color.parseColor throws IllegalArgumentException on text it can't parse, and null comes back
     * if the resource can't be loaded.
     */
    private fun getTintedDrawable(resourceId: Int, color: String): Drawable? {
        val drawable = ContextCompat.getDrawable(this, resourceId)
        drawable?.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /**
     * Makes a transparent, unpadded button of icon_size square that shows only an icon. Its layout
     * gravity puts it at the end and vertically centred in its LinearLayout, with btn_margin_min
     * on both sides.
     */
    private fun createButton(iconResId: Int): Button {
        val button = Button(this)
        val params = LinearLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.icon_size),
            resources.getDimensionPixelSize(R.dimen.icon_size)
        )
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        params.marginStart = resources.getDimensionPixelSize(R.dimen.btn_margin_min)
        params.marginEnd = resources.getDimensionPixelSize(R.dimen.btn_margin_min)
        button.layoutParams = params
        button.setBackgroundResource(android.R.color.transparent)
        button.setPadding(0, 0, 0, 0)

        val drawable = ContextCompat.getDrawable(this, iconResId)
        val iconSize = resources.getDimensionPixelSize(R.dimen.icon_size)
        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon gets an
        // icon_size square here.
        drawable?.setBounds(0, 0, iconSize, iconSize)

        // The icon is placed as the left compound drawable. The button has no text, so the icon is
        // all that shows.
        button.setCompoundDrawables(drawable, null, null, null)
        return button
    }

    /**
     * Writes the PDF into the app's own Documents folder on external storage, under a fixed
     * subfolder. A file with the same name is overwritten, because FileOutputStream truncates it.
     */
    private fun guardarPDF(context: Context, fileName: String, pdfBytes: ByteArray) {

        val fileNameF = fileName.replace("/", "_")

        val directory = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Analisis Clinicos PDF")
        // mkdirs returns false when the folder already exists, and the result isn't needed, since
        // opening the file reports any real problem.
        directory.mkdirs()

        val file = File(directory, fileNameF)
        var fileOutputStream: FileOutputStream? = null

        try {
            fileOutputStream = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            // Only logged here. The second attempt below then raises the same problem as an
            // IOException, which shows the error toast.
            e.printStackTrace()
        }

        // The success toast with the full path is shown only after the bytes are written and the
        // stream is closed. On IOException the error is shown.
        try {
            // Writes through the stream opened above; if that open failed, opening again throws why.
            (fileOutputStream ?: FileOutputStream(file)).use { it.write(pdfBytes) }



            val ubicacionGuardado = file.absolutePath
            MostrarMensaje("Documento guardado en: $ubicacionGuardado")


        } catch (e: IOException) {
            e.printStackTrace()
            MostrarMensaje("Error al guardar el PDF")
        }


    }

    /**
     * Writes the PDF into the same folder and under the same cleaned name as guardarPDF, then
     * offers it to other apps through the system share chooser. Only an IOException is reported,
     * with a toast.
     */
    fun exportarPDF(context: Context, pdfBytes: ByteArray, nombreArchivo: String) {

        val nombreArchivoR = nombreArchivo.replace("/", "_")

        val directorio = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Analisis Clinicos PDF")
        directorio.mkdirs()

        val archivoPDF = File(directorio, nombreArchivoR)

        try {
            // The file is written first because the shared Uri points at the file on disk, not at
            // the bytes in memory.
            val fileOutputStream = FileOutputStream(archivoPDF)
            fileOutputStream.use { it.write(pdfBytes) }

            // Android 7 and later refuse to share a file:// Uri, so it goes through the app's
            // FileProvider.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", archivoPDF)
            // The Uri above works only if a FileProvider with this exact authority is declared in
            // the manifest and its paths include this folder; otherwise getUriForFile throws.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "application/pdf" // Tipo de contenido MIME
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app picked in the chooser read the content Uri without any storage
            // permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // The chooser lists the apps that accept application/pdf with EXTRA_STREAM, and
            // "Exportar PDF" is its title.
            context.startActivity(Intent.createChooser(shareIntent, "Exportar PDF"))

        } catch (e: IOException) {
            e.printStackTrace()
            MostrarMensaje("Error al exportar el PDF")
        }
    }
}
