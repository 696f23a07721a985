/*
 * Shows one VIP table as a tappable card for a given local id. newInstance keeps the table and the
 * id in fields and in the arguments, and onCreateView restores both from the arguments when the
 * table field is empty. It then sets the title, subtitle and list image, and a tap passes both
 * values on to VipTableActivity.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.app.vip.VipTableActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.VipTable;
import com.valtalor.arca.util.ImageUtil;

import org.json.JSONObject;

public class VipTablesFragment extends Fragment {

    @BindView(R.id.img)
    ImageView mImgView;

    @BindView(R.id.txtTitle)
    TextView mTitleView;

    @BindView(R.id.txtSubtitle)
    TextView mSubtitleView;

    /**
     * Null after a system recreation until onCreateView parses the "vip_table" argument.
     */
    private VipTable mVipTable;
    /**
     * Not shown on the card; it is only forwarded to VipTableActivity in openVipTable.
     */
    private long mIdLocal;

    /**
     * Both values are set here, and onCreateView reads them back from the arguments when the
     * system recreated the fragment, so instances must come from this factory.
     */
    public static VipTablesFragment newInstance(long id_local, VipTable vipTable){
        VipTablesFragment fragment = new VipTablesFragment();
        fragment.mIdLocal = id_local;
        fragment.mVipTable = vipTable;
        // The table is also kept as JSON in the arguments, for a fragment that the system
        // recreates after a rotation or a restore.
        Bundle args = new Bundle();
        try {
            args.putString("vip_table", vipTable.toJs().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored outside the try block, so the id reaches the arguments even when serializing the
        // table throws.
        args.putLong("id_local", id_local);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_table_item, null, false);

        ButterKnife.bind(this, view);

        try {
            if (mVipTable == null) {
                mVipTable = new VipTable(new JSONObject(getArguments().getString("vip_table")));
                // Restored only together with the table; if parsing the table throws, this
                // assignment is skipped and mIdLocal stays 0.
                mIdLocal = getArguments().getLong("id_local");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTitleView.setText(mVipTable.title);
        mSubtitleView.setText(mVipTable.subtitle);

        // The list variant of the table image is loaded; an empty name skips loading and leaves
        // the image view as inflated.
        if(mVipTable.image_list.length() > 0) {
            ImageUtil.loadBitmap(getActivity(), Constants.urlLocalImage(mVipTable.image_list), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mImgView.setImageBitmap(bitmap);
                }
            });
        }

        // The whole card is the click target, not one child view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVipTable();
            }
        });

        return view;
    }

    /**
     * Sends the id as a long extra and the table as a JSON string extra under the same keys the
     * factory uses for the arguments; if toJs throws, nothing opens and the exception is
     * swallowed.
     */
    private void openVipTable(){
        try {

            startActivity(new Intent(getActivity(), VipTableActivity.class).putExtra("id_local", mIdLocal)
                    .putExtra("vip_table", mVipTable.toJs().toString()));
        } catch (Exception e) {
        }
    }
}
