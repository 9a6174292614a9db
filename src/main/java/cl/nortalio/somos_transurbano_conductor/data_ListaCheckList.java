/*
 * List adapter that shows each VehiculoCheckDto as one centered row reading "Vehiculo Nº" plus its
 * Numero. A row is inflated from the given layout only when no recycled view is offered. The
 * txtMarcacion TextView is cached in a Holder kept in the row's tag. Every call rewrites text and
 * style, so recycled rows carry nothing over from their earlier item.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class data_ListaCheckList extends BaseAdapter {
    private Context Context;
    private int  Layout;
    private List<VehiculoCheckDto>  Lista;

    public data_ListaCheckList(Context context, int layout,List<VehiculoCheckDto> lista) {
        Context = context;
        Layout = layout;
        Lista = lista;
    }

    @Override
    public int getCount() {
        return  this.Lista.size();
    }

    @Override
    public Object getItem(int position) {
        return this.Lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View fila=convertView;
        Holder holder=null;
        if(convertView==null){
            LayoutInflater inflater= LayoutInflater.from(Context);
            fila=inflater.inflate(Layout,null);
            holder=new Holder();
            holder.txtMarcacion=(TextView)fila.findViewById(R.id.txtMarcacion);
            fila.setTag(holder);
        } else{
            holder=(Holder)fila.getTag();
        }
        holder.txtMarcacion.setText("Vehiculo N\u00ba " +  Lista.get(position).getNumero());
        holder.txtMarcacion.setTextSize(18);
        // setTextSize takes scaled pixels (18 sp) while setHeight takes raw pixels, so the 150 px
        // row is physically shorter on denser screens.
        holder.txtMarcacion.setHeight(150);
        holder.txtMarcacion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return fila;
    }
    static class Holder{
            private TextView txtMarcacion;

        }
}
