package com.elneren.helloandroidstudio

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//Variables globales a la API
object sGlobal {
    //Namespace URI para el webservice
    var wsNAMESPACE = "https://schemas.xmlsoap.org/soap/encoding/"
    /**
     * Both the WSDL address and the SOAP action are built from this base.
     */
    var wsServidorURL = "https://api.example/ws/ServicioWS.php"

}//sGlobal

/**
 * Runs the web service call [llamada] off the main thread, so the screen keeps responding while it
 * waits, then hands its result to [respuesta] on the main thread, unless the screen is gone by then.
 */
fun <T> AppCompatActivity.llamarWS(llamada: () -> T, respuesta: (T) -> Unit) {
    lifecycleScope.launch { respuesta(withContext(Dispatchers.IO) { llamada() }) }
}
