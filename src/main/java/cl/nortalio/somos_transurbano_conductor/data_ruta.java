/*
 * Adapts a list of ParadasDto for a ListView, one row per entry in list order, each showing the
 * entry's position and stop name. Rows come from the layout id given to the constructor. A Holder
 * stored in each row's tag caches its TextView, so a recycled row skips findViewById.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class data_ruta extends BaseAdapter
{
    private Context Context;
    private int Layout;
    private List<ParadasDto> Lista;

    public data_ruta(Context context, int layout, List<ParadasDto> lista) {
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
        // The id is the row index, so it changes whenever the list is reordered.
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

            holder.txtRuta = (TextView)convertView.findViewById(R.id.txtRuta);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        // Row text is the position, a closing parenthesis and the name, e.g. position 3 and name
        // Centro give "3) Centro".
        holder.txtRuta.setText(String.valueOf(Lista.get(position).getPosicion())+") "+Lista.get(position).getNombre_Parada());


        return convertView;
    }

    static class Holder
    {
        private TextView txtRuta;
    }
}
