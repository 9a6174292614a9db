/*
 * Adapter for MarcacionesDto rows. Each row shows Nombre in txtMarcacion over a panel painted
 * white when isValido is true and red otherwise. New rows come from the given layout only when no
 * recycled view is offered. Both views are cached in a Holder kept in the row's tag.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class data_marcacion  extends BaseAdapter {
    private Context Context;
    private int  Layout;
    private List<MarcacionesDto>  Lista;

    /**
     * Keeps the caller's list reference, which getCount and getView read live, so list changes
     * appear after notifyDataSetChanged.
     */
    public data_marcacion(Context context, int layout,List<MarcacionesDto> lista) {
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
            holder.panel=(RelativeLayout)fila.findViewById(R.id.panel);
            fila.setTag(holder);
        } else{
            holder=(Holder)fila.getTag();
        }
        holder.txtMarcacion.setText(Lista.get(position).getNombre());
        // Both branches set a color because a recycled row would otherwise keep the color of its
        // previous item.
        if(Lista.get(position).isValido())
            holder.panel.setBackgroundColor(Color.WHITE);
        else
            holder.panel.setBackgroundColor(Color.RED);
        return fila;

    }
    static class Holder{
        private TextView txtMarcacion;
        private RelativeLayout panel;


    }

}
