package com.elneren.helloandroidstudio

//Variables globales a la API
object sGlobal {
    //Namespace URI para el webservice
    var wsNAMESPACE = "https://schemas.xmlsoap.org/soap/encoding/"
    /**
     * Both the WSDL address and the SOAP action are built from this base.
     */
    var wsServidorURL = "https://api.example/ws/ServicioWS.php"

}//sGlobal
