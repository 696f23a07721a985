/*
 * Shows the text of the version held in Variables.sVersion. A skip button closes the screen with
 * RESULT_OK, and an update button opens the version's url through an ACTION_VIEW intent. The back
 * key behaves like skip.
 */
package com.valtalor.arca.app.version;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Version;

public class VersionActivity extends AppCompatActivity{

    @BindView(R.id.txt) TextView mTextView;
    @BindView(R.id.btnSkip) View mSkipView;
    @BindView(R.id.btnUpdate) View mUpdateView;

    private Version mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews because binding looks up its ids. showData runs
        // last because it reads mVersion.
        setContentView(R.layout.activity_version);
        initViews();
        initData(getIntent());
        showData();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void initViews(){

        //Bind views
        ButterKnife.bind(this);

        //Listeners
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        mUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

    }

    private void initData(Intent intent){

        try{
            // Variables.sVersion must be set before this screen starts, because showData reads
            // mVersion.text without a null check.
            mVersion = Variables.sVersion;
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showData(){
        mTextView.setText(mVersion.text);
    }

    private void back(){
        // Back and skip both return RESULT_OK, so the caller gets the same result either way.
        setResult(RESULT_OK);
        finish();
    }

    private void update(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The url is parsed as given and handed to whatever app handles ACTION_VIEW for it.
        intent.setData(Uri.parse(mVersion.url));
        startActivity(intent);
    }

}
