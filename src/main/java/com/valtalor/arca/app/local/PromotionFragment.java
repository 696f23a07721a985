package com.valtalor.arca.app.local;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.util.ImageUtil;

import org.json.JSONObject;

/**
 * One page of a promotions pager, showing the promotion's name and image.
 */
public class PromotionFragment extends Fragment {

    @BindView(R.id.img)
    ImageView mImgView;

    @BindView(R.id.txtName)
    TextView mNameView;

    @BindView(R.id.btnDetails)
    View mDetailsView;

    private Promotion mPromotion;

    /**
     * The promotion is set here, and onCreateView reads it back from the arguments when the
     * system recreated the fragment, so instances must come from this factory.
     */
    public static PromotionFragment newInstance(Promotion promotion){
        PromotionFragment fragment = new PromotionFragment();
        fragment.mPromotion = promotion;
        // The promotion is also kept as JSON in the arguments, for a fragment that the system
        // recreates after a rotation or a restore.
        Bundle args = new Bundle();
        try {
            args.putString("promotion", promotion.toJs().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_item, null, false);

        ButterKnife.bind(this, view);

        try {
            if (mPromotion == null) {
                mPromotion = new Promotion(new JSONObject(getArguments().getString("promotion")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mNameView.setText(mPromotion.name);

        // An empty image name skips loading and leaves the layout's default image. The name must
        // not be null.
        if(mPromotion.image.length() > 0) {
            ImageUtil.loadBitmap(getActivity(), Constants.urlLocalImage(mPromotion.image), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mImgView.setImageBitmap(bitmap);
                }
            });
        }

        return view;
    }

}
