/*
 * Keeps a local SQLite copy of a driver's trips and their stops for two days, plus a list of trips
 * awaiting confirmation. Today's and tomorrow's data sit in parallel tables (viaje_hoy/paradas_hoy
 * and viaje_manana/paradas_manana). Every method that takes Hoy picks the "hoy" pair only when Hoy
 * equals exactly "SI", and the "manana" pair otherwise. CargarViajes writes downloaded trips and
 * stops, keeping the rows of one trip in progress. BuscarViaje, BuscarViajes and BuscarParadas
 * read them back into ViajeDto and ParadasDto objects. IngresarViajesPorConfirmar and
 * BuscarViajesConfirmacion replace and read the Confirmacion table. Each public method opens the
 * database and closes it before returning.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseDatos extends SQLiteOpenHelper {


    public BaseDatos(Context context ) {
        // Database file "RYEConductor" at schema version 2; raising this number makes
        // SQLiteOpenHelper call onUpgrade on existing installs.
        super(context,"RYEConductor",null,2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get all five tables at once. None has a primary key or unique constraint,
        // so duplicate trip ids are possible unless callers avoid them.
        db.execSQL("CREATE TABLE viaje_hoy (_Id_Viaje INTEGER,_Id_Cliente INTEGER,_Cliente TEXT," +
                "_Fecha_Presentacion TEXT," +
                "_Fecha_Inicio TEXT,_Fecha_Termino TEXT,_Hora_Presentacion TEXT," +
                "_Hora_Inicio TEXT,_Hora_Termino TEXT,_Conductor TEXT,_Copiloto TEXT," +
                "_Numero_Vehiculo TEXT,_Patente_Vehiculo TEXT,_Observaciones TEXT," +
                "_Nombre_Viaje TEXT)");

        db.execSQL("CREATE TABLE viaje_manana (_Id_Viaje INTEGER,_Id_Cliente INTEGER,_Cliente TEXT," +
                "_Fecha_Presentacion TEXT," +
                "_Fecha_Inicio TEXT,_Fecha_Termino TEXT,_Hora_Presentacion TEXT," +
                "_Hora_Inicio TEXT,_Hora_Termino TEXT,_Conductor TEXT,_Copiloto TEXT," +
                "_Numero_Vehiculo TEXT,_Patente_Vehiculo TEXT,_Observaciones TEXT," +
                "_Nombre_Viaje TEXT)");

        db.execSQL("CREATE TABLE paradas_hoy (_Id_Parada INTEGER,_Id_Viaje INTEGER,_Nombre_Parada TEXT," +
                "_Latitud TEXT," +
                "_Longitud TEXT,_Posicion INTEGER)");

        db.execSQL("CREATE TABLE paradas_manana (_Id_Parada INTEGER,_Id_Viaje INTEGER,_Nombre_Parada TEXT," +
                "_Latitud TEXT," +
                "_Longitud TEXT,_Posicion INTEGER)");

        db.execSQL("CREATE TABLE Confirmacion (_Id_Viaje INTEGER,_Cliente TEXT," +
                "_Fecha_Presentacion TEXT," +
                "_Fecha_Inicio TEXT,_Fecha_Termino TEXT,_Hora_Presentacion TEXT," +
                "_Hora_Inicio TEXT,_Hora_Termino TEXT," +
                "_Numero_Vehiculo TEXT,_Nombre_Viaje TEXT,_Lugar_Presentacion TEXT,_Tipo INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the 1→2 step is handled, by adding the Confirmacion table that version 1 lacked;
        // any other version pair leaves the schema untouched.
        if(oldVersion==1 && newVersion==2)
        {
            db.execSQL("CREATE TABLE Confirmacion (_Id_Viaje INTEGER,_Cliente TEXT," +
                    "_Fecha_Presentacion TEXT," +
                    "_Fecha_Inicio TEXT,_Fecha_Termino TEXT,_Hora_Presentacion TEXT," +
                    "_Hora_Inicio TEXT,_Hora_Termino TEXT," +
                    "_Numero_Vehiculo TEXT,_Nombre_Viaje TEXT,_Lugar_Presentacion TEXT,_Tipo INTEGER)");
        }

    }

    /**
     * Clears the chosen day's trips and stops except those whose _Id_Viaje equals Id_Viaje, so the
     * rows of that one trip survive a reload. Any other Hoy value falls to the "manana" branch.
     * The id is concatenated as an int into the SQL. The method always returns true.
     */
    private boolean EliminarViajes(String Hoy,SQLiteDatabase db, int Id_Viaje)
    {
        if (Hoy.equals("SI"))
        {
            db.execSQL("delete from viaje_hoy where _Id_Viaje!=" + Id_Viaje);
            db.execSQL("delete from paradas_hoy where _Id_Viaje!=" + Id_Viaje);

        }else
        {
            db.execSQL("delete from viaje_manana where _Id_Viaje!=" + Id_Viaje);
            db.execSQL("delete from paradas_manana where _Id_Viaje!=" + Id_Viaje);
        }


        return true;
    }

    /**
     * Reloads the chosen day's trips and stops from Lista while keeping the stored copy of trip
     * Id_Viaje. EliminarViajes first leaves only rows of Id_Viaje. If any trip row remains, the
     * list entry with that id is skipped so it is not inserted twice. Example: the table holds
     * trips 5 and 8, Id_Viaje is 5 and Lista holds 5 and 9. Trip 8 and its stops are deleted, the
     * table still has rows, so 5 is skipped and only 9 is inserted. If no row for 5 existed, both
     * would be inserted.
     */
    public void CargarViajes(List<ViajeDto>Lista,String Hoy, int Id_Viaje)
    {
        SQLiteDatabase db=getWritableDatabase();

        if (Hoy.equals("SI"))
        {
            EliminarViajes(Hoy, db,Id_Viaje);
            // The count is taken after the deletion, so it is above zero only when rows of
            // Id_Viaje were kept.
            boolean guardado = DatabaseUtils.queryNumEntries(db, "viaje_hoy") > 0;
            for(int i=0;i<Lista.size();i++)
            {
                if (guardado && Lista.get(i).getId_Viaje() == Id_Viaje) continue;
                db.execSQL("insert into viaje_hoy (_Id_Viaje,_Id_Cliente,_Cliente," +
                        "_Fecha_Presentacion," +
                        "_Fecha_Inicio,_Fecha_Termino,_Hora_Presentacion," +
                        "_Hora_Inicio,_Hora_Termino,_Conductor,_Copiloto," +
                        "_Numero_Vehiculo,_Patente_Vehiculo,_Observaciones," +
                        "_Nombre_Viaje) values " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{Lista.get(i).getId_Viaje(),Lista.get(i).getId_Cliente(),Lista.get(i).getCliente(),
                        Lista.get(i).getFecha_Presentacion(),
                        Lista.get(i).getFecha_Inicio(),Lista.get(i).getFecha_Termino(),Lista.get(i).getHora_Presentacion(),
                        Lista.get(i).getHora_Inicio(),Lista.get(i).getHora_Termino(),Lista.get(i).getConductor(),Lista.get(i).getCopiloto(),
                        Lista.get(i).getNumero_Vehiculo(),Lista.get(i).getPatente_Vehiculo(),Lista.get(i).getObservaciones(),
                        Lista.get(i).getNombre_Viaje()});

                // Each stop is stored with its parent trip's id, linking it to the row that
                // BuscarParadas looks up.
                for(int a=0;a<Lista.get(i).getLista_Paradas().size();a++)
                {

                      db.execSQL("insert into paradas_hoy (_Id_Parada,_Id_Viaje,_Nombre_Parada," +
                            "_Latitud," +
                            "_Longitud,_Posicion) values " +
                            "(?,?,?,?,?,?)",
                            new Object[]{Lista.get(i).getLista_Paradas().get(a).getId_Parada(),Lista.get(i).getId_Viaje(),Lista.get(i).getLista_Paradas().get(a).getNombre_Parada(),
                            Lista.get(i).getLista_Paradas().get(a).getLatitud(),
                            Lista.get(i).getLista_Paradas().get(a).getLongitud(),Lista.get(i).getLista_Paradas().get(a).getPosicion()});

                }
            }
        }else
        {
            // Same sequence as the "SI" branch, applied to viaje_manana and paradas_manana.
            EliminarViajes(Hoy, db,Id_Viaje);
            boolean guardado = DatabaseUtils.queryNumEntries(db, "viaje_manana") > 0;
            for (int i = 0; i < Lista.size(); i++) {
                if (guardado && Lista.get(i).getId_Viaje() == Id_Viaje) continue;
                db.execSQL("insert into viaje_manana (_Id_Viaje,_Id_Cliente,_Cliente," +
                        "_Fecha_Presentacion," +
                        "_Fecha_Inicio,_Fecha_Termino,_Hora_Presentacion," +
                        "_Hora_Inicio,_Hora_Termino,_Conductor,_Copiloto," +
                        "_Numero_Vehiculo,_Patente_Vehiculo,_Observaciones," +
                        "_Nombre_Viaje) values " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{Lista.get(i).getId_Viaje(), Lista.get(i).getId_Cliente(), Lista.get(i).getCliente(),
                        Lista.get(i).getFecha_Presentacion(),
                        Lista.get(i).getFecha_Inicio(), Lista.get(i).getFecha_Termino(), Lista.get(i).getHora_Presentacion(),
                        Lista.get(i).getHora_Inicio(), Lista.get(i).getHora_Termino(), Lista.get(i).getConductor(), Lista.get(i).getCopiloto(),
                        Lista.get(i).getNumero_Vehiculo(), Lista.get(i).getPatente_Vehiculo(), Lista.get(i).getObservaciones(),
                        Lista.get(i).getNombre_Viaje()});

                for (int a = 0; a < Lista.get(i).getLista_Paradas().size(); a++) {

                    db.execSQL("insert into paradas_manana (_Id_Parada,_Id_Viaje,_Nombre_Parada," +
                            "_Latitud," +
                            "_Longitud,_Posicion) values " +
                            "(?,?,?,?,?,?)",
                            new Object[]{Lista.get(i).getLista_Paradas().get(a).getId_Parada(), Lista.get(i).getId_Viaje(), Lista.get(i).getLista_Paradas().get(a).getNombre_Parada(),
                            Lista.get(i).getLista_Paradas().get(a).getLatitud(),
                            Lista.get(i).getLista_Paradas().get(a).getLongitud(), Lista.get(i).getLista_Paradas().get(a).getPosicion()});

                }
            }
        }
        // Closing here means later methods each reopen the database through the helper.
        db.close();

    }
    /**
     * Returns one trip by id from the chosen day's table. A new ViajeDto is returned even when no
     * row matches, so callers get an object with default field values rather than null. If several
     * rows share the id, each row overwrites the fields and the last one read wins. Stops are not
     * loaded here; BuscarParadas supplies them.
     */
    public ViajeDto BuscarViaje(int Id_Viaje,String Hoy)
    {
        ViajeDto Dto=new ViajeDto();
        SQLiteDatabase db=getReadableDatabase();
        Cursor dt;
        if(Hoy.equals("SI"))
        {
            dt = db.rawQuery("select _Id_Viaje,_Id_Cliente,_Cliente,_Fecha_Presentacion,_Fecha_Inicio," +
                    "_Fecha_Termino,_Hora_Presentacion,_Hora_Inicio,_Hora_Termino,_Conductor," +
                    "_Copiloto,_Numero_Vehiculo,_Patente_Vehiculo,_Observaciones,_Nombre_Viaje " +
                    "from viaje_hoy where _Id_Viaje="+Id_Viaje,null);
        }else
        {

            dt = db.rawQuery("select _Id_Viaje,_Id_Cliente,_Cliente,_Fecha_Presentacion,_Fecha_Inicio," +
                    "_Fecha_Termino,_Hora_Presentacion,_Hora_Inicio,_Hora_Termino,_Conductor," +
                    "_Copiloto,_Numero_Vehiculo,_Patente_Vehiculo,_Observaciones,_Nombre_Viaje " +
                    "from viaje_manana where _Id_Viaje="+Id_Viaje,null);
        }
        // Column indexes follow the select list order: 0 is _Id_Viaje through 14 is _Nombre_Viaje,
        // so the query and these getters must change together.
        while (dt.moveToNext()){

            Dto.setId_Viaje(dt.getInt(0));
            Dto.setId_Cliente(dt.getInt(1));
            Dto.setCliente(dt.getString(2));
            Dto.setFecha_Presentacion(dt.getString(3));
            Dto.setFecha_Inicio(dt.getString(4));
            Dto.setFecha_Termino(dt.getString(5));
            Dto.setHora_Presentacion(dt.getString(6));
            Dto.setHora_Inicio(dt.getString(7));
            Dto.setHora_Termino(dt.getString(8));
            Dto.setConductor(dt.getString(9));
            Dto.setCopiloto(dt.getString(10));
            Dto.setNumero_Vehiculo(dt.getString(11));
            Dto.setPatente_Vehiculo(dt.getString(12));
            Dto.setObservaciones(dt.getString(13));
            Dto.setNombre_Viaje(dt.getString(14));
        }

        dt.close();
        db.close();

        return Dto;
    }
    /**
     * Returns every trip of the chosen day in the order SQLite yields them, since there is no
     * ORDER BY; an empty table gives an empty list, not null.
     */
    public List<ViajeDto> BuscarViajes(String Hoy)
    {
        List<ViajeDto>Lista=new ArrayList<>();
        SQLiteDatabase db=getReadableDatabase();
        Cursor dt;
        if(Hoy.equals("SI"))
        {
            dt = db.rawQuery("select _Id_Viaje,_Id_Cliente,_Cliente,_Fecha_Presentacion,_Fecha_Inicio," +
                    "_Fecha_Termino,_Hora_Presentacion,_Hora_Inicio,_Hora_Termino,_Conductor," +
                    "_Copiloto,_Numero_Vehiculo,_Patente_Vehiculo,_Observaciones,_Nombre_Viaje " +
                    "from viaje_hoy",null);
        }else
        {

            dt = db.rawQuery("select _Id_Viaje,_Id_Cliente,_Cliente,_Fecha_Presentacion,_Fecha_Inicio," +
                    "_Fecha_Termino,_Hora_Presentacion,_Hora_Inicio,_Hora_Termino,_Conductor," +
                    "_Copiloto,_Numero_Vehiculo,_Patente_Vehiculo,_Observaciones,_Nombre_Viaje " +
                    "from viaje_manana",null);
        }
        while (dt.moveToNext()){
             // A new ViajeDto is built per row; stop lists are not filled and stay as ViajeDto
             // leaves them.
             ViajeDto dt1=new ViajeDto();
            dt1.setId_Viaje(dt.getInt(0));
            dt1.setId_Cliente(dt.getInt(1));
            dt1.setCliente(dt.getString(2));
            dt1.setFecha_Presentacion(dt.getString(3));
            dt1.setFecha_Inicio(dt.getString(4));
            dt1.setFecha_Termino(dt.getString(5));
            dt1.setHora_Presentacion(dt.getString(6));
            dt1.setHora_Inicio(dt.getString(7));
            dt1.setHora_Termino(dt.getString(8));
            dt1.setConductor(dt.getString(9));
            dt1.setCopiloto(dt.getString(10));
            dt1.setNumero_Vehiculo(dt.getString(11));
            dt1.setPatente_Vehiculo(dt.getString(12));
            dt1.setObservaciones(dt.getString(13));
            dt1.setNombre_Viaje(dt.getString(14));
            Lista.add(dt1);
        }

        dt.close();
        db.close();

        return Lista;
    }
    /**
     * Returns the stops stored for one trip of the chosen day, or an empty list if there are none.
     * There is no ORDER BY, so the list follows SQLite's row order rather than _Posicion.
     */
    public List<ParadasDto> BuscarParadas(int Id_Viaje,String Hoy)
    {

        List<ParadasDto> Lista=new ArrayList<>();
        SQLiteDatabase db=getReadableDatabase();
        Cursor dt;
        if (Hoy.equals("SI")) {
            dt = db.rawQuery("select _Id_Parada,_Id_Viaje,_Nombre_Parada,_Latitud,_Longitud," +
                    "_Posicion from paradas_hoy where _Id_Viaje=" + Id_Viaje, null);
        }else
        {
            dt = db.rawQuery("select _Id_Parada,_Id_Viaje,_Nombre_Parada,_Latitud,_Longitud," +
                    "_Posicion from paradas_manana where _Id_Viaje=" + Id_Viaje, null);
        }
        while (dt.moveToNext()){
            ParadasDto dt1=new ParadasDto();
            // Column 1 (_Id_Viaje) is selected but not copied; indexes 0, 2, 3, 4 and 5 map to the
            // id, name, latitude, longitude and position.
            dt1.setId_Parada(dt.getInt(0));
            dt1.setNombre_Parada(dt.getString(2));
            dt1.setLatitud(dt.getString(3));
            dt1.setLongitud(dt.getString(4));
            dt1.setPosicion(dt.getInt(5));
            Lista.add(dt1);
        }

        dt.close();
        db.close();
        return Lista;
    }
    /**
     * Replaces the whole confirmation list: every existing row is deleted, then one row is
     * inserted per list entry, so an empty list leaves the table empty.
     */
    public void IngresarViajesPorConfirmar(List<ViajeDto>Lista)
    {
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from Confirmacion");
        for(int i=0;i<Lista.size();i++)
        {
            // SQLite matches table names case-insensitively, so "confirmacion" here targets the
            // Confirmacion table created in onCreate.
            String sql="insert into confirmacion (_Id_Viaje,_Cliente," +
                    "_Fecha_Presentacion," +
                    "_Fecha_Inicio,_Fecha_Termino,_Hora_Presentacion," +
                    "_Hora_Inicio,_Hora_Termino," +
                    "_Numero_Vehiculo,_Nombre_Viaje,_Lugar_Presentacion,_Tipo) values" +
                    "(?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{Lista.get(i).getId_Viaje(),Lista.get(i).getCliente(),
                    Lista.get(i).getFecha_Presentacion(),
                    Lista.get(i).getFecha_Inicio(),Lista.get(i).getFecha_Termino(),Lista.get(i).getHora_Presentacion(),
                    Lista.get(i).getHora_Inicio(),Lista.get(i).getHora_Termino(),
                    Lista.get(i).getNumero_Vehiculo(),Lista.get(i).getNombre_Viaje(),Lista.get(i).getLugar_Presentacion(),
                    Lista.get(i).getTipo()});
        }
        db.close();
    }
    /**
     * Reads all pending-confirmation trips; only the twelve columns stored by
     * IngresarViajesPorConfirmar are filled, including _Lugar_Presentacion and _Tipo, which the
     * trip tables lack.
     */
    public List<ViajeDto> BuscarViajesConfirmacion()
    {
        SQLiteDatabase db=getReadableDatabase();
        List<ViajeDto>Lista=new ArrayList<>();
        Cursor dt=db.rawQuery("select _Id_Viaje,_Cliente,_Fecha_Presentacion,_Fecha_Inicio,_Fecha_Termino," +
                "_Hora_Presentacion,_Hora_Inicio,_Hora_Termino,_Numero_Vehiculo,_Nombre_Viaje,_Lugar_Presentacion,_Tipo " +
                "from confirmacion",null);
        while (dt.moveToNext())
        {
            ViajeDto dtt=new ViajeDto();
            dtt.setId_Viaje(dt.getInt(0));
            dtt.setCliente(dt.getString(1));
            dtt.setFecha_Presentacion(dt.getString(2));
            dtt.setFecha_Inicio(dt.getString(3));
            dtt.setFecha_Termino(dt.getString(4));
            dtt.setHora_Presentacion(dt.getString(5));
            dtt.setHora_Inicio(dt.getString(6));
            dtt.setHora_Termino(dt.getString(7));
            dtt.setNumero_Vehiculo(dt.getString(8));
            dtt.setNombre_Viaje(dt.getString(9));
            dtt.setLugar_Presentacion(dt.getString(10));
            dtt.setTipo(dt.getInt(11));
            Lista.add(dtt);
        }

        dt.close();
        db.close();

        return Lista;
    }
}
