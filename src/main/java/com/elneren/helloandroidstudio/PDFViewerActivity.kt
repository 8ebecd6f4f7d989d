package com.elneren.helloandroidstudio

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PDFViewerActivity : AppCompatActivity() {


    private lateinit var pdfView:PDFView
    private lateinit var pdfBytes: ByteArray

    private lateinit var btnGuardar: Button
    private lateinit var btnExportar: Button
    private lateinit var btnZoomIn: ImageButton
    private lateinit var btnZoomOut: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfviewer)

        AlertDialog.Builder(this).create().window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }


        // getStringExtra gives null when no ResumenUUID was passed; the toString call below then
        // sends the text "null" to the service.
        val ResumenUUID = intent.getStringExtra("ResumenUUID")

        btnGuardar = findViewById(R.id.btnGuardar)
        btnExportar = findViewById(R.id.btnExportar)
        btnZoomIn = findViewById(R.id.btnZoomIn)
        btnZoomOut = findViewById(R.id.btnZoomOut)
        pdfView = findViewById(R.id.pdfView)


        //El ws que nos devuelva el pdf debe regresar un array byte
        llamarWS({ ResumenClinicoPDF(ResumenUUID.toString()) }) { pdfBytesT ->
            // pdfBytes is assigned only when the service returned data; on null no page is loaded
            // into the viewer.
            pdfBytesT?.let { pdfBytes = it }
            if(pdfBytesT != null){

                val inputStream = ByteArrayInputStream(pdfBytes) // Creating an InputStream from ByteArray
                val configurator = pdfView.fromStream(inputStream) // Create configurator from InputStream
                    .defaultPage(0)
                    .enableSwipe(true)

                configurator.scrollHandle(DefaultScrollHandle(this))
                    .spacing(10) // Espaciado entre páginas
                    .load()
            }//if(pdfBytesT != null)
        }

        btnGuardar.setOnClickListener {
            try {
                // Until the summary has come, there is nothing to save and the error is shown.
                if (!::pdfBytes.isInitialized) throw IOException("Sin PDF")
                // Guardar el archivo en el almacenamiento externo propio de la app
                val file = File(getExternalFilesDir(null), "archivo_guardado.pdf")
                // The fixed file name means each save overwrites the previous copy.
                val outputStream = FileOutputStream(file)
                outputStream.use { it.write(pdfBytes) }

                Toast.makeText(this, "PDF guardado correctamente", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Error al guardar el PDF", Toast.LENGTH_SHORT).show()
            }
        }

        // Exportar el PDF (compartir o exportar a otras aplicaciones)
        btnExportar.setOnClickListener {
            try {
                if (!::pdfBytes.isInitialized) throw IOException("Sin PDF")
                // Crear un archivo en el almacenamiento externo propio de la app
                val file = File(getExternalFilesDir(null), "archivo_exportado.pdf")
                // Export writes its own fixed-name file, separate from the saved copy, and
                // replaces it on every export.
                val outputStream = FileOutputStream(file)
                outputStream.use { it.write(pdfBytes) }

                // Compartir el archivo con otra aplicación
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    // The authority must equal the one declared for this app's FileProvider, and
                    // the file must lie under a path that provider exposes.
                    val uri = FileProvider.getUriForFile(this@PDFViewerActivity, "${applicationContext.packageName}.fileprovider", file)
                    putExtra(Intent.EXTRA_STREAM, uri)
                }
                startActivity(Intent.createChooser(shareIntent, "Exportar PDF"))
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Error al exportar el PDF", Toast.LENGTH_SHORT).show()
            }
        }

        // Zoom in
        btnZoomIn.setOnClickListener {
            // Each tap adds 0.1 to the current zoom, e.g. 1.0 becomes 1.1; the sum is computed as
            // Double and narrowed to Float.
            pdfView.zoomWithAnimation((pdfView.zoom + 0.1).toFloat()) // Aumentamos el zoom con animación
        }

        // Zoom out
        btnZoomOut.setOnClickListener {
            // Each tap subtracts 0.1, e.g. 1.5 becomes 1.4.
            pdfView.zoomWithAnimation((pdfView.zoom - 0.1).toFloat())
        }

    }//onCreate


    //Servicio Web para obtener el resumen clinico de pdf
  private fun ResumenClinicoPDF(ResumenUUID: String): ByteArray? {
      val wsMETHOD_NAME = "ResumenClinicoPaciente"
      val wsURL = sGlobal.wsServidorURL+"?wsdl"
      // The SOAP action is the base URL plus "/" plus the method name, while the transport uses
      // the same base URL with "?wsdl" appended.
      val wsSOAP_ACTION = sGlobal.wsServidorURL+"/"+wsMETHOD_NAME



       try {

            val request = SoapObject(sGlobal.wsNAMESPACE, wsMETHOD_NAME)

            val pUsuarioID = PropertyInfo()
            pUsuarioID.name = "UsuarioID"
            // UsuarioID is read from the shared profile, so it must be filled in before this
            // activity opens.
            pUsuarioID.setValue(UsuarioDatosPerfil.usuarioID)
            request.addProperty(pUsuarioID)

            val pResumenUUID = PropertyInfo()
            pResumenUUID.name = "ResumenUUID"
            pResumenUUID.setValue(ResumenUUID)
            request.addProperty(pResumenUUID)

            Log.e("pdfSOAP ", "Configura la envoltura SOAP")
            //Preparo el envelope SOAP_VER11
            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true //Compatible con webservice dotNet?
            envelope.setOutputSoapObject(request)

            Log.e("pdfSOAP ", "Configura el transporte HTTP")
            //Preparo el transporte utilizando HttpTransportSE
            val transport = HttpTransportSE(wsURL)

            //Llamo el servicio web SOAP utilizando el request (y pasando el envelope como parametro)
            transport.call(wsSOAP_ACTION, envelope)
            Log.e("pdfSOAP ", "Llama al servicio web SOAP")

            // La variable result asigna la respuesta del servicio web.
            val result = envelope.response

            Log.e("pdfSOAP ", "${result.toString().length} caracteres")
            // Asegúrate de convertir el SoapPrimitive a String si es necesario
            val base64String = result.toString()
            // The service answers with Base64 text; DEFAULT decoding accepts line breaks, and
            // malformed text throws, which the catch below turns into null.
            val pdfBytes = Base64.decode(base64String, Base64.DEFAULT)
            return pdfBytes
        }   catch (e: Exception) {
          // Any failure, whether network, parsing or decoding, shows its message and returns null,
          // so onCreate skips rendering.
          runOnUiThread { Toast.makeText(this, "Error WS: ${e.message}", Toast.LENGTH_SHORT).show() }
            return null
        }

    }//ResumenClinicoPDF


}//PDFViewerActivity
