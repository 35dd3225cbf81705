/*
 * Shows on screen how getOneDotValue truncates a double to one decimal, next to the default "%.1f"
 * formatting of the same value.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.teldario.temperature.R;

import java.util.Locale;

public class TestActivity extends BaseActivity {

    private TextView tvResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        tvResult = (TextView) findViewById(R.id.tvResult);

        double value=98.45599670410157;
        // Here 98.45599670410157 gives 98.4 from getOneDotValue, while "%.1f" rounds it to 98.5.
        float result = getOneDotValue(value);
        tvResult.setText("---result--"+result+"-----result1--"+String.format("%.1f",value));


    }

    public static float getOneDotValue (double input){

        // Adding 0.041 and then flooring rounds up only when the part after the first decimal is
        // at least 0.059. For example, 98.456 + 0.041 = 98.497, ×10 = 984.97, floor 984, which
        // gives 98.4, while 98.46 gives 98.5.
        double rounded = Math.floor((input + 0.041) * 10.0);

        // Locale.ENGLISH keeps "." as the decimal separator, so Float.parseFloat can read the
        // formatted text.
        float result = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", rounded/ 10.0));

        return result;
    }

}
