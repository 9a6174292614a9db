/*
 * Date-selection step. The txtFecha button both opens a date picker and shows the chosen date as
 * its text. Siguiente passes that text as the "Fecha" extra to frmRendicion2, but only once a date
 * has been chosen.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class frmRendicion1 extends AppCompatActivity {

    private Button txtFecha;
    private Button btnSiguiente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_rendicion1);
        getSupportActionBar().hide();


        txtFecha  = (Button) findViewById(R.id.txtFecha);
        btnSiguiente = (Button)findViewById(R.id.btnSiguiente);

        txtFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicket();
            }
        });

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button text containing "..." counts as no date chosen yet: a toast is shown and
                // the screen stays open.
                if (txtFecha.getText().toString().contains("...")){
                    Toast.makeText(getApplicationContext(),"Debe Seleccionar Fecha",Toast.LENGTH_LONG).show();
                }else{
                    Intent i = new Intent(getApplicationContext(),frmRendicion2.class);
                    i.putExtra("Fecha",txtFecha.getText().toString());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Builds the picker fragment with a listener that writes the chosen date into the button text;
     * the fragment is shown under the tag "datePicker".
     */
    private void  showDatePicket(){
        DatePicketFragment newFragment = DatePicketFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month+1. There is no zero padding, so
                // day 5 with month index 2 becomes "5/3/" followed by the year.
                final String selectedDate = dayOfMonth + "/" + (month+1) + "/" + year;
                txtFecha.setText(selectedDate);
            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
}
