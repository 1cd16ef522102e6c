/*
 * Activates a corporate code that arrives through a link or an extra, and shows whether the server
 * accepted it. The code comes from the "data" extra or, if that is missing or empty, from the
 * intent's whole data URI. Its last '/'-separated piece is posted together with the stored user
 * id. The response swaps the loader for a success or failure icon and title and reveals the done
 * button, which clears the task and opens Home. The request queue is kept in a field so onDestroy
 * can stop it.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CorporateSuccess extends AppCompatActivity {
    ImageView image;
    ImageView done;
    TextView title;
    TextView sub_title;
    LottieAnimationView loader;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null until validateCode runs, which happens only when some code source was found.
     */
    private RequestQueue queue;
    @Override
    protected void onDestroy() {
        // The null check covers launches with no extra and no data URI, where no request was
        // queued.
        if (queue != null) queue.stop();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        setContentView(R.layout.activity_corporate_success);
        image=findViewById(R.id.image);
        done=findViewById(R.id.done);
        title=findViewById(R.id.title);
        sub_title=findViewById(R.id.sub_title);
        loader=findViewById(R.id.loader);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intent appLinkIntent = getIntent();
        appLinkIntent.getAction();
        String prefixString=null;
        Uri appLinkData =null;
        if(appLinkIntent.getData() != null){
            appLinkData = appLinkIntent.getData();
            List<String> params = appLinkData.getPathSegments();
            if(params.size() > 0)
                prefixString  = params.get(0);
        }
        System.out.println("Daaaaaata "+appLinkData+" prefix "+prefixString);
        // An explicit extra takes priority over the link; for a link, data becomes the full URI
        // string.
        String data= getIntent().getStringExtra("data");
        String result = appLinkData==null?null:appLinkData.toString();
        if(data==null || data.equals("")){
            data = result;
        }

        String code=null;
        if(data!=null) {
             // Splitting "…/corp/ABC123" on '/' gives ABC123 as the last piece. split drops
             // trailing empty pieces, so "…/ABC123/" gives the same code.
             String [] splitdata = data.split("/");
            code = splitdata[splitdata.length-1];
            System.out.println("Cooooode "+code);
            validateCode(code);
        }

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this screen and the ones below it with the same affinity,
                // so pressing back from Home does not return here.
                finishAffinity();
                startActivity(new Intent(CorporateSuccess.this, Home.class));
            }
        });
    }

    private void validateCode(String code) {
        // A form POST to Constants.upload_circle_chat_message; its body fields come from getParams
        // below.
        StringRequest distress = new StringRequest(Request.Method.POST, Constants.upload_circle_chat_message, new Response.Listener<String>() {
            @Override
            public void onResponse(String distress_response) {
                String jsonString = distress_response;
                System.out.println("//////distress_response "+jsonString);


                // Only the exact body "1" counts as success; any other text, even "1" with a
                // trailing newline, shows the failure screen.
                if(distress_response.equals("1")){

                    image.setVisibility(View.VISIBLE);
                    image.setBackgroundResource(R.drawable.ic_diamond_two);
                    done.setVisibility(View.VISIBLE);

                    title.setText("Welcome");
                    // INVISIBLE hides the loader but keeps its space, so the layout does not
                    // shift.
                    loader.setVisibility(View.INVISIBLE);


                }else{
                    image.setVisibility(View.VISIBLE);
                    image.setBackgroundResource(R.drawable.ic_cancel_red);
                    done.setVisibility(View.VISIBLE);
                    title.setText("Failed Activation");
                    loader.setVisibility(View.INVISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            // A network error shows the failure screen.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                image.setVisibility(View.VISIBLE);
                image.setBackgroundResource(R.drawable.ic_cancel_red);
                done.setVisibility(View.VISIBLE);
                title.setText("Failed Activation");
                loader.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code",code);
                // A user with no stored id is sent as "0".
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                return params;
            }
        };
        // The request queue is stopped when the screen is destroyed.
        queue = Volley.newRequestQueue(CorporateSuccess.this);
        // The timeout and retry count come from Constants, with Volley's default backoff; each
        // retry sends the same code again.
        distress.setRetryPolicy(new DefaultRetryPolicy( Constants.TIMEOUT_MS, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(distress);
    }
}
