/*
 * Shows one event as a tappable card. newInstance stores the event in a field and also as JSON in
 * the fragment arguments. onCreateView binds the views with ButterKnife, rebuilds the event from
 * the arguments when the field is empty, and then fills in the date range, discount badge, name,
 * image and sold-out badge. A tap opens EventDetailsActivity with the event serialized again as
 * JSON, but only while stock is above zero.
 */
package com.valtalor.arca.app.local;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.ImageUtil;

import org.json.JSONObject;

import java.util.Date;

public class EventFragment extends Fragment {

    @BindView(R.id.img)
    ImageView mImgView;

    @BindView(R.id.txtName)
    TextView mNameView;

    @BindView(R.id.txtDate)
    TextView mDateView;

    /**
     * Although it is bound to txtPrice, it shows the discount as a percentage, for example a
     * discount of 15 becomes "15%".
     */
    @BindView(R.id.txtPrice)
    TextView mDiscountView;

    /**
     * Made visible or invisible as a whole depending on whether there is a positive discount.
     */
    @BindView(R.id.layoutDiscount)
    LinearLayout mDiscountLayout;

    /**
     * Set directly by newInstance; after the system recreates the fragment it is null until
     * onCreateView restores it from the "event" argument.
     */
    private Event mEvent;

    /**
     * The event is set here, and onCreateView reads it back from the arguments when the system
     * recreated the fragment, so instances must come from this factory.
     */
    public static EventFragment newInstance(Event event){
        EventFragment fragment = new EventFragment();
        fragment.mEvent = event;
        // The event is also kept as JSON in the arguments, for a fragment that the system
        // recreates after a rotation or a restore.
        Bundle args = new Bundle();
        try {
            // If toJs throws, the exception is only printed and the bundle gets no "event" key, so
            // a recreated fragment would have nothing to restore.
            args.putString("event", event.toJs().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the fragment manager attaches the returned
        // view itself and the root's layout attributes are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_event_item, null, false);

        // Fills the @BindView fields through EventFragment_ViewBinding; this must run before any
        // of those fields are read below.
        ButterKnife.bind(this, view);

        try {
            if (mEvent == null) {
                // Runs only when the field is empty, that is on a recreated fragment; otherwise
                // the instance passed to newInstance is used as is.
                mEvent = new Event(new JSONObject(getArguments().getString("event")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // parseDateTime can return null; a null start date leaves the date text empty, even when
        // an expiration date exists.
        Date start_date = DateUtil.parseDateTime(mEvent.start_date);
        Date expiration_date = DateUtil.parseDateTime(mEvent.expiration_date);
        StringBuilder formattedDate = new StringBuilder();
        if(start_date != null) {
            formattedDate.append(DateUtil.formatLongDate(start_date));

            // The end date is only shown when the event ends on another day
            if (expiration_date != null && !mEvent.start_date.substring(0, 10).equals(mEvent.expiration_date.substring(0, 10))) {
                formattedDate.append(" a ");
                formattedDate.append(DateUtil.formatLongDate(expiration_date));
            }
        }
        mDateView.setText(formattedDate.toString());


        // A discount of zero or less hides the layout with INVISIBLE, which keeps its space, so
        // cards with and without a discount keep the same layout.
        if(mEvent.discount > 0) {
            mDiscountView.setText(mEvent.discount + "%");
            mDiscountLayout.setVisibility(View.VISIBLE);
        }else{
            mDiscountLayout.setVisibility(View.INVISIBLE);
        }
        mNameView.setText(mEvent.name);

        // An empty image name skips loading and leaves the image view as inflated; otherwise the
        // listener sets the bitmap that ImageUtil delivers.
        if(mEvent.image.length() > 0) {
            ImageUtil.loadBitmap(getActivity(), Constants.urlLocalImage(mEvent.image), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mImgView.setImageBitmap(bitmap);
                }
            });
        }

        // Uses the same threshold as openEventDetails: a stock of zero or below shows the badge,
        // and anything above hides it with GONE.
        view.findViewById(R.id.imgSoldout).setVisibility(mEvent.stock > 0 ? View.GONE : View.VISIBLE);
        // The whole card is the click target, not one child view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEventDetails();
            }
        });

        return view;
    }

    private void openEventDetails(){

        // A stock of zero or below, shown with the sold-out badge, blocks navigation.
        if(mEvent.stock <= 0) return;

        // If toJs throws, the exception is swallowed and no screen opens.
        try {

            startActivity(new Intent(getActivity(), EventDetailsActivity.class)
                    .putExtra("event", mEvent.toJs().toString()));
        } catch (Exception e) {
        }
    }
}
