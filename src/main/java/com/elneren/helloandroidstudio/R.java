package com.elneren.helloandroidstudio;

/**
 * Holds references to the application's resources.
 *
 * <p>This class is made final to enforce its static nature. No one can extend it.</p>
 */
public final class R {

    private R() {
    }

    public static final class array {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.array}.
         */
        private array() {
        }

        public static final int com_google_android_gms_fonts_certs = 2130903040;
        public static final int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static final int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static final int preloaded_fonts = 2130903043;
    }

    public static final class color {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.color}.
         */
        private color() {
        }

        public static final int BotonAvance = 2131099648;
        public static final int MedidaNombre = 2131099649;
        public static final int black = 2131099683;
        public static final int botongristransparente = 2131099684;
        public static final int botonnegrotransparente = 2131099685;
        public static final int colorAccent = 2131099700;
        public static final int colorPrimary = 2131099701;
        public static final int colorPrimaryDark = 2131099702;
        public static final int fuentecuadrotexto00a8a1 = 2131099749;
        public static final int fuentehint = 2131099750;
        public static final int loginBkColor = 2131099753;
        public static final int primaryTextColor = 2131100411;
        public static final int purple_200 = 2131100420;
        public static final int purple_500 = 2131100421;
        public static final int purple_700 = 2131100422;
        public static final int teal_200 = 2131100435;
        public static final int teal_700 = 2131100436;
        public static final int titulos1 = 2131100437;
        public static final int titulos2 = 2131100438;
        public static final int white = 2131100441;
        public static final int whiteCardColor = 2131100442;
        public static final int whiteTextColor = 2131100443;
    }

    public static final class dimen {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.dimen}.
         */
        private dimen() {
        }

        public static final int btn_margin = 2131165266;
        public static final int btn_margin_max = 2131165267;
        public static final int btn_margin_min = 2131165268;
        public static final int headerTextSize = 2131165334;
        public static final int icon_app_avance_size = 2131165342;
        public static final int icon_app_size = 2131165343;
        public static final int icon_size = 2131165344;
        public static final int icon_size_max = 2131165345;
        public static final int icon_size_medium = 2131165346;
        public static final int icon_size_mini = 2131165347;
        public static final int loginCardRadius = 2131165351;
        public static final int loginViewsMargin = 2131165352;
        public static final int newsMoreTextSize = 2131165976;
        public static final int signup_text_margin_top = 2131165992;
        public static final int text_margin_avance_start = 2131165997;
        public static final int text_margin_start = 2131165998;
    }

    public static final class drawable {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.drawable}.
         */
        private drawable() {
        }

        public static final int app_brazo_normal = 2131230839;
        public static final int app_brazo_seleccion = 2131230840;
        public static final int app_cadera_normal = 2131230841;
        public static final int app_cadera_seleccion = 2131230842;
        public static final int app_cintura_normal = 2131230843;
        public static final int app_cintura_seleccion = 2131230844;
        public static final int app_colesterol_hld_normal = 2131230845;
        public static final int app_colesterol_hld_seleccion = 2131230846;
        public static final int app_colesterol_lhd_normal = 2131230847;
        public static final int app_colesterol_lhd_seleccion = 2131230848;
        public static final int app_colesterol_normal = 2131230849;
        public static final int app_colesterol_seleccion = 2131230850;
        public static final int app_frecuencia_normal = 2131230851;
        public static final int app_frecuencia_seleccion = 2131230852;
        public static final int app_glucosa_normal = 2131230853;
        public static final int app_glucosa_seleccion = 2131230854;
        public static final int app_imc_normal = 2131230855;
        public static final int app_imc_seleccion = 2131230856;
        public static final int app_oxigenacion_normal = 2131230857;
        public static final int app_oxigenacion_seleccion = 2131230858;
        public static final int app_peso_normal = 2131230859;
        public static final int app_peso_seleccion = 2131230860;
        public static final int app_presion_normal = 2131230861;
        public static final int app_presion_seleccion = 2131230862;
        public static final int app_temperatura_normal = 2131230863;
        public static final int app_temperatura_seleccion = 2131230864;
        public static final int app_trigliceridos_normal = 2131230865;
        public static final int app_trigliceridos_seleccion = 2131230866;
        public static final int appfondo = 2131230867;
        public static final int archivo_pdf = 2131230868;
        public static final int borderbottom = 2131230871;
        public static final int boton_editar = 2131230872;
        public static final int boton_gris = 2131230873;
        public static final int botonesfondo = 2131230874;
        public static final int botonfondooscuro = 2131230875;
        public static final int calendario = 2131230884;
        public static final int calendario_anio_flecha = 2131230885;
        public static final int calendario_mes_flecha = 2131230886;
        public static final int circulo_calendario_seleccion_de_fecha = 2131230887;
        public static final int compartir = 2131230888;
        public static final int cuadrotexto_00a8a1 = 2131230889;
        public static final int descarga = 2131230894;
        public static final int estilos_cuadrotexto_claro = 2131230900;
        public static final int flecha_back = 2131230901;
        public static final int flecha_back_normal = 2131230902;
        public static final int fondo_boton_multicolor = 2131230903;
        public static final int fondo_men__oscuro = 2131230904;
        public static final int fondo_menu = 2131230905;
        public static final int fondo_titulo_pantallas_blancas = 2131230906;
        public static final int historial_busqueda = 2131230907;
        public static final int ic_baseline_arrow_drop_down_24_c0e1e3 = 2131230909;
        public static final int ic_baseline_enhanced_encryption_24_w10 = 2131230910;
        public static final int ic_baseline_image_120_gris = 2131230911;
        public static final int ic_baseline_person_24_w10 = 2131230912;
        public static final int ic_baseline_zoom_in_24_black = 2131230913;
        public static final int ic_baseline_zoom_in_24_claro = 2131230914;
        public static final int ic_baseline_zoom_out_24_black = 2131230915;
        public static final int ic_baseline_zoom_out_24_claro = 2131230916;
        public static final int ic_launcher_background = 2131230926;
        public static final int logoidoappinicio = 2131230936;
        public static final int logoidosmartech = 2131230937;
        public static final int menu_cerrar_normal = 2131230959;
        public static final int menu_cerrar_seleccion = 2131230960;
        public static final int menu_configuracion_normal = 2131230961;
        public static final int menu_configuracion_seleccionado = 2131230962;
        public static final int menu_historial_normal = 2131230963;
        public static final int menu_historial_seleccionado = 2131230964;
        public static final int menu_perfil_normal = 2131230965;
        public static final int menu_perfil_seleccionado = 2131230966;
        public static final int menu_progreso_normal = 2131230967;
        public static final int menu_progreso_seleccionado = 2131230968;
        public static final int visualizar = 2131231023;
    }

    public static final class font {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.font}.
         */
        private font() {
        }

        public static final int poppins_light = 2131296256;
        public static final int poppins_medium = 2131296257;
    }

    public static final class id {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.id}.
         */
        private id() {
        }

        public static final int BarraLateral = 2131361795;
        public static final int BtnActualizarDatos = 2131361796;
        public static final int BtnAtras = 2131361797;
        public static final int BtnBuscar = 2131361798;
        public static final int BtnCerrar = 2131361799;
        public static final int BtnConfiguracion = 2131361800;
        public static final int BtnContrasenia = 2131361801;
        public static final int BtnCrearCuenta = 2131361802;
        public static final int BtnGuardar = 2131361803;
        public static final int BtnHistorial = 2131361804;
        public static final int BtnIniciar = 2131361805;
        public static final int BtnPerfil = 2131361806;
        public static final int BtnProgreso = 2131361807;
        public static final int CURP = 2131361809;
        public static final int Contrasenia = 2131361810;
        public static final int ContraseniaAnterior = 2131361811;
        public static final int ContraseniaConfirmar = 2131361812;
        public static final int ContraseniaTXT = 2131361813;
        public static final int DesviacionTXT = 2131361814;
        public static final int FechaFinal = 2131361816;
        public static final int FechaIncial = 2131361817;
        public static final int Hola = 2131361818;
        public static final int IniciarSesion = 2131361819;
        public static final int LogoIdoApp = 2131361820;
        public static final int LogoIdoAppH = 2131361821;
        public static final int LogoIdoAppPanel = 2131361822;
        public static final int MedidaNombre = 2131361824;
        public static final int Menu = 2131361825;
        public static final int Modulo = 2131361826;
        public static final int ObjetivoTXT = 2131361828;
        public static final int OlvidarContrasenia = 2131361829;
        public static final int PanelDatosCrearUsuario = 2131361830;
        public static final int PanelDatosHistorial = 2131361831;
        public static final int PanelMedidasAPP = 2131361832;
        public static final int PorcentajeAvanceTXT = 2131361833;
        public static final int PorcentajeFaltanteTXT = 2131361834;
        public static final int TextoBienvenida = 2131361842;
        public static final int Usuario = 2131361843;
        public static final int UsuarioTXT = 2131361844;
        public static final int ValorFinalTXT = 2131361845;
        public static final int ValorInicialTXT = 2131361846;
        public static final int Version = 2131361847;
        public static final int btnExportar = 2131361936;
        public static final int btnGuardar = 2131361937;
        public static final int btnZoomIn = 2131361938;
        public static final int btnZoomOut = 2131361939;
        public static final int editTextAllergies = 2131362014;
        public static final int editTextBirthDate = 2131362015;
        public static final int editTextColony = 2131362016;
        public static final int editTextCurrentCondition = 2131362017;
        public static final int editTextDoctor = 2131362018;
        public static final int editTextEmail = 2131362019;
        public static final int editTextExteriorNumber = 2131362020;
        public static final int editTextInteriorNumber = 2131362021;
        public static final int editTextLastCondition = 2131362022;
        public static final int editTextLastName = 2131362023;
        public static final int editTextName = 2131362024;
        public static final int editTextPostalCode = 2131362025;
        public static final int editTextSecondLastName = 2131362026;
        public static final int editTextStreet = 2131362027;
        public static final int pdfView = 2131362208;
        public static final int spinnerBloodType = 2131362268;
        public static final int spinnerSexo = 2131362269;
    }

    public static final class layout {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.layout}.
         */
        private layout() {
        }

        public static final int activity_actualizar_datos_paciente = 2131558428;
        public static final int activity_cambiar_contrasenia = 2131558429;
        public static final int activity_detalle_medida_paciente = 2131558430;
        public static final int activity_historial = 2131558431;
        public static final int activity_inicio = 2131558432;
        public static final int activity_main = 2131558433;
        public static final int activity_mi_perfil = 2131558434;
        public static final int activity_mostrar_usuario = 2131558435;
        public static final int activity_pdfviewer = 2131558436;
        public static final int activity_progreso = 2131558437;
        public static final int activity_registro = 2131558438;
    }

    public static final class mipmap {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.mipmap}.
         */
        private mipmap() {
        }

        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;
    }

    public static final class string {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.string}.
         */
        private string() {
        }

        public static final int app_name = 2131820572;
        public static final int login_email_hint = 2131820599;
        public static final int login_password_hint = 2131820600;
        public static final int login_signup_hint = 2131820601;
        public static final int register = 2131820707;
        public static final int signup_login_hint = 2131820714;
    }

    public static final class style {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.style}.
         */
        private style() {
        }

        public static final int AppTheme_Dialog = 2131886091;
        public static final int AppTheme_DialogWhite = 2131886092;
        public static final int BotonEstiloGris = 2131886369;
        public static final int BotonMulticolorEstilo = 2131886370;
        public static final int ComboEstilo = 2131886374;
        public static final int CuadroTexto00A8A1 = 2131886375;
        public static final int CuadroTextoEstilo = 2131886376;
        public static final int FormularioDialogoBlanco = 2131886377;
        public static final int FormulariosBlancos = 2131886378;
        public static final int RoundedButtonStyle = 2131886413;
        public static final int Theme_HelloAndroidStudio = 2131886646;
    }

    public static final class xml {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.xml}.
         */
        private xml() {
        }

        public static final int network_security_config = 2132017152;
    }
}
