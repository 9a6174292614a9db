/*
 * Builds the web service URLs the app calls, all under one server base. Servidor comes from the
 * "rye.servidor" system property, with a built-in fallback when the property is unset. Urls
 * appends the service path. Each method appends its endpoint name and query parameters to one of
 * these bases. Both bases are computed once at class load, so changing the property later has no
 * effect.
 */
package cl.nortalio.somos_transurbano_conductor;

public class Conexiones {

    /**
     * Must end with "/" because the paths below are appended directly without a separator.
     */
    private  static String Servidor=System.getProperty("rye.servidor","http://203.0.113.10/");
    private  static String Urls=Servidor+"WebService/RYEConductor/";

    /**
     * Parameters are concatenated as given throughout this class; only UrlIngresarRendicion's
     * Motivo is percent-encoded.
     */
    public static String UrlLogin(String Rut)
    {
        String url=Urls+"BuscarLogin?Rut="+Rut;
        return url;
    }
    public static String  UrlGps(int Id_Empleado,String Fecha,String Latitud,String Longitud,String Precision,String Velocidad)
    {
         // The six values are joined with ";" into a single models parameter, e.g. 7, "f", "1",
         // "2", "3", "4" gives "7;f;1;2;3;4", so the values themselves must not contain ";".
         String models=Id_Empleado+";"+Fecha+";"+Latitud+";"+Longitud+";"+Precision+";"+Velocidad;
         String url=Urls+"IngresarGpos?models="+models;
         return  url;
    }
    public static String UrlViaje(int Id_Empleado,String Hoy)
    {
        String url=Urls+"BuscarViajes?Id_Empleado="+Id_Empleado+"&Hoy="+Hoy;
        return url;
    }
    public static String UrlIniciarViaje(int Id_Viaje,int Id_Empleado,String Lat,String Lon)
    {
        String url=Urls+"IniciarViaje?Id_Viaje="+Id_Viaje+"&Id_Empleado="+Id_Empleado+"&Lat="+Lat+"&Lon="+Lon;
        return url;
    }
    public static String UrlTerminarViaje(int Id_Viaje,int Id_Empleado,String Lat,String Lon)
    {
        String url=Urls+"TerminarViaje?Id_Viaje="+Id_Viaje+"&Id_Empleado="+Id_Empleado+"&Lat="+Lat+"&Lon="+Lon;
        return url;
    }
    public static String UrlValidarMarcacion(int Id_Viaje,String Rut,String Lat,String Lon)
    {
        String url=Urls+"ValidarMarcacion?Id_Viaje="+Id_Viaje+"&Rut="+Rut+"&Lat="+Lat+"&Lon="+Lon;
        return url;
    }
    public static String UrlMarcaciones(int Id_Viaje)
    {
        String url=Urls+"BuscarMarcacion?Id_Viaje="+Id_Viaje;
        return url;
    }
    public static String UrlVehiculosCheckList(int Id_Empleado)
    {
        String url=Urls+"BuscarVehiculoCheckList?Id_Empleado="+Id_Empleado;
        return url;
    }
    public static String UrlIngresarCheckList(String Dato)
    {
        String url=Urls+"IngresarCheckList?Dato="+Dato;
        return url;
    }
    /**
     * Built from Servidor rather than Urls, so the APK path sits at the server root, outside the
     * service path; Actualizacion.Descargar downloads from here.
     */
    public static String UrlActualizar()
    {
        String url=Servidor+"Descarga/Conductor.apk";
        return url;
    }
    public static String UrlBuscarVersion()
    {
        String url=Urls+"VerisionSistema";
        return url;
    }
    public static String UrlBuscarConfirmaciones(int Id_Empleado)
    {
        String url=Urls+"BuscarViajesPorConfirmar?Id_Empleado="+Id_Empleado;
        return url;
    }
    public static String UrlConfirmarViajes(String Viaje,int Id_Empleado)
    {
        // Viaje is passed as one preformatted string, so callers combine several trip ids
        // themselves before calling.
        String url=Urls+"ConfirmarViajes?Viajes="+Viaje+"&Id_Empleado="+Id_Empleado;
        return url;
    }
    public static String UrlViajesRendicion(int Id_Empleado,String Fecha)
    {
        String url=Urls+"BuscarViajesRendicion?Id_Empleado="+Id_Empleado+"&Fecha="+Fecha;
        return url;
    }
    public static String UrlBuscarTipoGasto()
    {
        String url=Urls+"BuscarTipoGastos";
        return url;
    }
    public static String UrlIngresarRendicion(int Id_Viaje,int Id_Empleado,String Motivo,int Monto)
    {
        // Uri.encode escapes spaces and reserved characters in the free-text reason, so "a&b"
        // cannot break the query string; Monto is an int in the currency's whole units as the
        // caller supplies it.
        String url=Urls+"IngresarRendicion?Id_Viaje="+Id_Viaje+"&Id_Empleado="+Id_Empleado+"&Motivo="+android.net.Uri.encode(Motivo)+"&Monto="+Monto;
        return  url;
    }
    public static String UrlSubirGps(int Id_Viaje,String Latitud,String Longitud)
    {
        // Commas are turned into dots so locale-formatted coordinates like "-33,45" are sent as
        // "-33.45".
        String url=Urls+"IngresarGps?Id_Viaje="+Id_Viaje+"&Lat="+Latitud.replace(",",".")+"&Lon="+Longitud.replace(",",".");
        return url;
    }
}
