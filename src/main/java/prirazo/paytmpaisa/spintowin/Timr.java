/*
 * Counts down the number of hours passed in the intent extra timr, shows the remaining time as
 * hh:mm:ss once a second, and ends with a fixed message.
 */
package prirazo.paytmpaisa.spintowin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class Timr extends AppCompatActivity {
    /**
     * Held in static fields, so they are shared by all instances of this screen.
     */
    private static CountDownTimer countDownTimer;
    private static TextView countdownText;
    String timeValue;

    private void startCountdown(int startTime){
        countDownTimer = new CountDownTimer(startTime, 1000) {

            //called every time interval as the timer ticks
            @Override
            public void onTick(long msUntilFinished) {
                // Each field is the remainder after the larger unit: 3,725,000 ms gives 01:02:05.
                String time = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(msUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(msUntilFinished)-TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(msUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(msUntilFinished)-TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(msUntilFinished))
                );
                countdownText.setText(time);
            }

            @Override
            public void onFinish() {
                countdownText.setText("TIME'S UP!!");
                countDownTimer=null;//set CountDownTimer to null
            }
        }.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timr);
        countdownText=(TextView)findViewById(R.id.countdownText);
         // The extra must be present and hold whole hours as text, such as "2".
         timeValue =  getIntent().getExtras().getString("timr");
        Toast.makeText(this, ""+timeValue, Toast.LENGTH_SHORT).show();
        // Example: 2 hours gives 7,200,000 ms; the int product overflows for more than 596 hours.
        int time= Integer.parseInt(timeValue)*60*60*1000;
         startCountdown(time);

    }
}
