/*
 * Adapts a list of ViajeDto for a ListView with the fields of data_viaje_confirmar except the date
 * and the type colour: client, trip number, name and the three times. A row is inflated from the
 * given layout on first use, and its six TextViews are cached in a Holder stored as the view's
 * tag. On reuse only the texts are rewritten.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class data_viaje_simple extends BaseAdapter
{
    private Context Context;
    private int Layout;
    private List<ViajeDto> Lista;

    public data_viaje_simple(Context context, int layout, List<ViajeDto> lista) {
        Context = context;
        Layout = layout;
        Lista = lista;
    }

    @Override
    public int getCount() {
        return Lista.size();
    }

    @Override
    public Object getItem(int position) { return Lista.get(position); }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so ids follow row order, not trips.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(Context);
            convertView = layoutInflater.inflate(Layout, null);

            holder = new Holder();

            // Every id looked up here must exist in the layout passed to the constructor.
            // Otherwise findViewById returns null for it and the matching setText below fails.
            holder.txtCliente = (TextView)convertView.findViewById(R.id.txtCliente);
            holder.txtViaje = (TextView)convertView.findViewById(R.id.txtViaje);
            holder.txtNombre = (TextView)convertView.findViewById(R.id.txtNombre);
            holder.txtPresentacion = (TextView)convertView.findViewById(R.id.txtPresentacion);
            holder.txtInicio = (TextView)convertView.findViewById(R.id.txtInicio);
            holder.txtTermino = (TextView)convertView.findViewById(R.id.txtTermino);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        holder.txtCliente.setText(Lista.get(position).getCliente());
        // The trip number gets a fixed prefix, e.g. id 57 gives "Nº VIAJE 57".
        holder.txtViaje.setText("Nº VIAJE "+String.valueOf(Lista.get(position).getId_Viaje()));
        holder.txtNombre.setText(Lista.get(position).getNombre_Viaje());
        holder.txtPresentacion.setText(Lista.get(position).getHora_Presentacion());
        holder.txtInicio.setText(Lista.get(position).getHora_Inicio());
        holder.txtTermino.setText(Lista.get(position).getHora_Termino());

        return convertView;
    }

    static class Holder
    {
        private TextView txtCliente;
        private TextView txtViaje;
        private TextView txtNombre;
        private TextView txtPresentacion;
        private TextView txtInicio;
        private TextView txtTermino;
    }
}
