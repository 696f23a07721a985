/*
 * Screen for a lost connection with two ways out: retry, or move on to the tickets stored on the
 * device. Retry shows the loading layer and sends a GET to the home sections URL. A reply counts
 * as being online and opens MainActivity. So does any error other than NoConnectionError. The
 * stored-tickets path opens NoConnectionTicketsActivity. Both paths finish this screen, so back
 * does not lead here again.
 */
package com.valtalor.arca.app.disconnected;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.network.NetworkRequest;

public class NoConnectionActivity extends AppCompatActivity {

  /**
   * Visible only while the retry request is waiting for a reply or an error.
   */
  @BindView(R.id.layoutLoading) View mLoadingView;

  @BindView(R.id.btnTryAgain)   View mTryAgainView;
  @BindView(R.id.btnConsume)    View mConsumeView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_connection);

    initViews();
  }

  private void initViews() {
    // Binding has to follow setContentView so the ids can be found; the listeners below use the
    // bound fields.
    ButterKnife.bind(this);

    mTryAgainView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        testConnection();
      }
    });

    mConsumeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openCacheTickets();
      }
    });
  }

  private void openCacheTickets() {
    startActivity(new Intent(this, NoConnectionTicketsActivity.class));
    finish();
  }

  private void testConnection() {
    mLoadingView.setVisibility(View.VISIBLE);
    // Both listeners hide the loading layer first, so it never stays up after a reply or an error.
    new NetworkRequest.Builder(this)
      .setMethod(Request.Method.GET).setUrl(Constants.urlHomeSections())
      .setListener(new Response.Listener<String>() {
        @Override public void onResponse(String response) {
          mLoadingView.setVisibility(View.GONE);
          testConnectionSuccess();
        }
      })
      .setErrorListener(new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          mLoadingView.setVisibility(View.GONE);
          // Only NoConnectionError keeps the user on this screen. A server error, for example,
          // still proves the network answered, so it goes through the success path.
          if (error instanceof NoConnectionError) {
            testConnectionError();
          } else {
            testConnectionSuccess();
          }
        }
      })
      .build();
  }

  /**
   * finish comes after startActivity, so MainActivity replaces this screen in the back stack.
   */
  private void testConnectionSuccess() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  private void testConnectionError() {

  }
}
