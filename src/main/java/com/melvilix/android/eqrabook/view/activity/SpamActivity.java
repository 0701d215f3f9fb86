/*
 * Lets the user type a reason and report an idea as spam through the API, then closes the screen
 * on success. onCreate reads the action and the user, event and idea ids from intent extras into
 * static fields, takes the signed-in user from TempDataBase_TMP and creates the Retrofit
 * interface. initialComponents then wires the toolbar and views, and setActions hooks up the send
 * button. A tap with text hides the keyboard and calls UpdateStatusIdeaService, which checks every
 * required value and enqueues the request. A 200 reply closes the screen, and any other reply or a
 * failure shows an ErrorAlert.
 */
package com.melvilix.android.eqrabook.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.api.APITranslateError;
import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.SysConstants_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.tasmee.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpamActivity extends AppCompatActivity {


    private Context context;
    /**
     * Static and set in onCreate; the network callbacks use it to build error text.
     */
    private static Resources resources;
    /**
     * Passed to ErrorAlert so the alert is shown on this screen.
     */
    private SpamActivity activity;
    private Bundle bundle;

    private Toolbar toolbar;
    private DrawerLayout MainLayout;
    private APIInterface apiInterface;
    private Typeface mFont;

    private AppCompatEditText TextSPAM;
    private AppCompatButton SendBtnSPAM;


    /**
     * Request parameters that UpdateStatusIdeaService reads when it builds the call.
     */
    private static String cAction;
    private static int cUserId;
    private static int cEventId;
    private static int cIdeaId;
    private static UserBean_TMP cUser;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Log.e("###SPAM","-onResume");

        super.onResume();
    }


    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {

    }

    private void reLoadUI() {

    }

    private void reLoadValues() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqrabook_spam);
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();

        mFont = Typeface.createFromAsset(getResources().getAssets(), SysConstants.FONT_ARABIC); // Set the Arabic font





        apiInterface = APIClient.getClient().create(APIInterface.class);
        // Its id is checked before sending, and its authorization goes with the request.
        cUser = TempDataBase_TMP.getUserBean();

        // Reset on each creation so values from an earlier launch do not carry over. Bundle.getInt
        // gives 0 for a missing key, which the service then treats as absent.
        cAction = "";
        cUserId = 0;
        cEventId = 0;
        cIdeaId = 0;
        if(bundle != null){
            cAction = bundle.getString(".EXTRA_ACTION");
            cUserId = bundle.getInt(".EXTRA_USER_ID");
            cEventId = bundle.getInt(".EXTRA_EVENT_ID");
            cIdeaId = bundle.getInt(".EXTRA_IDEA_ID");

            Log.e("###SPAM","-cAction :: "+cAction +" ,  cIdeaId:: "+cIdeaId);
        }else{
            Log.e("###SPAM","-bundle null");
            // finish does not stop onCreate; the views below are still wired before the screen
            // closes.
            finish();
        }



        initialComponents();
        setActions();

    }

    private void initialComponents() {

        MainLayout = (DrawerLayout) findViewById(R.id.MainLayoutSPAM);
        toolbar = (Toolbar) findViewById(R.id.toolbarSPAM);
        setTitle(com.android.eqra.fobeid.R.string.spam);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        SendBtnSPAM = (AppCompatButton) findViewById(R.id.SendBtnSPAM);
        TextSPAM = (AppCompatEditText) findViewById(R.id.TextSPAM);
        // Puts the cursor in the text field as soon as the screen opens.
        TextSPAM.requestFocus();


    }

    private void setActions() {
        SendBtnSPAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while SysConstants_TMP.isNull reports the text as null, so an
                // empty form sends nothing.
                if(SysConstants_TMP.isNull(TextSPAM.getText().toString())){
                    return;
                }else{
                    hideKeyboard();
                    UpdateStatusIdeaService();
                }

            }
        });

    }




    private void hideKeyboard() {
        // Needs TextSPAM's window token, so it only works once initialComponents has bound that
        // view.
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(TextSPAM.getWindowToken(),0);
    }

    /**
     * Each guard returns silently, with no message. For example, a launch without .EXTRA_EVENT_ID
     * leaves cEventId at 0, so no request is made and the button stays enabled.
     */
    private void UpdateStatusIdeaService() {

        if(SysConstants_TMP.isNull(TextSPAM.getText().toString())){
            return;
        }
        if(SysConstants_TMP.isNull(cAction)){
            return;
        }
        if(cEventId == 0){
            return;
        }
        if(cIdeaId == 0){
            return;
        }
        if(cUserId == 0){
            return;
        }
        if(cUser.getId() == 0){
            return;
        }

        String cStatus = SysConstants_TMP.EVENT_STATUSs.SPAMMING.toString();
        if(!cStatus.equals(SysConstants_TMP.EVENT_STATUSs.SPAMMING.toString())){
            return;
        }

        // Sends the typed text and the three ids with the user's authorization; the remaining
        // arguments are passed as 0 or null.
        Call<ErrorResponse> call = apiInterface.UpdateStatusIdea(cUser.getAuthorization(),cAction,cStatus,TextSPAM.getText().toString(),0,cUserId,cEventId,cIdeaId,0,null,null,null,null);


        // Blocks a second tap from enqueuing a duplicate request while this one is pending; both
        // callbacks enable it again.
        SendBtnSPAM.setEnabled(false);
        call.enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                SendBtnSPAM.setEnabled(true);
                // Only exactly 200 counts as success, so a 201 reply would take the error branch.
                if(response.code() == 200){
                    ErrorResponse errorResponse = response.body();
                    String msg = "";
                    if ((errorResponse != null) && (errorResponse.getMessage() != null)) {
                        msg = errorResponse.getMessage();
                    }

                    finish();

                }else{
                    // Starts with the default message so the alert still has text if the error
                    // body cannot be read.
                    String msg = APITranslateError.getError(null, resources);
                    try {
                        // A null error body, an unreadable stream or malformed JSON is caught
                        // below, and msg then keeps the default text.
                        JsonElement jsonElement = new JsonParser().parse(response.errorBody().string());
                        ErrorResponse errorResponse = new Gson().fromJson(jsonElement, ErrorResponse.class);
                        msg = errorResponse.getMessage();
                    } catch (NullPointerException | JsonSyntaxException | IOException e) {

                    } catch (Exception e) {

                    } finally {
                        // In finally, so the alert appears whether or not parsing succeeded.
                        new ErrorAlert().show(activity, resources, msg);
                    }
                }


            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                SendBtnSPAM.setEnabled(true);
                call.cancel();
                // A transport failure always gets the default message, because there is no server
                // body to read.
                String msg = APITranslateError.getError(null, resources);
                new ErrorAlert().show(activity, resources, msg);


            }
        });




    }



}
