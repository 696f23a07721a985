/*
 * Connects CreditCardAddActivity's view fields to its layout and clears them again. The
 * constructors look up each view by id, in the activity's decor view by default or under a given
 * root, and assign it to the matching field. The typed lookups also check that the view is a
 * TextView, EditText or ImageView. ButterKnife.bind in the activity creates this object. unbind
 * sets every field back to null and drops the activity reference, so it can succeed only once.
 */
package com.valtalor.arca.app.payments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class CreditCardAddActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; once it is null, the bindings count as cleared.
     */
    private CreditCardAddActivity target;

    @UiThread
    public CreditCardAddActivity_ViewBinding(CreditCardAddActivity target) {
        // Uses the whole window as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreditCardAddActivity_ViewBinding(CreditCardAddActivity target, View source) {
        this.target = target;

        // A view missing from the layout makes these required lookups fail, and the quoted field
        // name appears in that error message.
        target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
        target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
        target.mCardView = Utils.findRequiredView(source, R.id.layoutCard, "field 'mCardView'");
        target.mOverlapView = Utils.findRequiredView(source, R.id.layoutOverlap, "field 'mOverlapView'");
        target.mNumberLabelView = Utils.findRequiredViewAsType(source, R.id.lblNumber, "field 'mNumberLabelView'", TextView.class);
        target.mNumberView = Utils.findRequiredViewAsType(source, R.id.txtNumber, "field 'mNumberView'", EditText.class);
        target.mBrandVisaView = Utils.findRequiredView(source, R.id.imgCardVisa, "field 'mBrandVisaView'");
        target.mBrandMastercardView = Utils.findRequiredView(source, R.id.imgCardMastercard, "field 'mBrandMastercardView'");
        target.mBrandAmexView = Utils.findRequiredView(source, R.id.imgCardAmex, "field 'mBrandAmexView'");
        target.mDateLabelView = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'mDateLabelView'", TextView.class);
        target.mDateView = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mDateView'", EditText.class);
        target.mCVVLabelView = Utils.findRequiredViewAsType(source, R.id.lblCVV, "field 'mCVVLabelView'", TextView.class);
        target.mCVVView = Utils.findRequiredViewAsType(source, R.id.txtCVV, "field 'mCVVView'", EditText.class);
        target.mNameLabelView = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'mNameLabelView'", TextView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", EditText.class);
        target.mCard3DSView = Utils.findRequiredViewAsType(source, R.id.imgCard3DS, "field 'mCard3DSView'", ImageView.class);
        target.mCardSantanderView = Utils.findRequiredViewAsType(source, R.id.imgCardSantander, "field 'mCardSantanderView'", ImageView.class);
        target.mSubmitLayout = Utils.findRequiredView(source, R.id.layoutSubmit, "field 'mSubmitLayout'");
        target.mSubmitView = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'mSubmitView'", TextView.class);
        target.mSaveView = Utils.findRequiredView(source, R.id.layoutSave, "field 'mSaveView'");
        target.mSaveCheckedView = Utils.findRequiredView(source, R.id.imgCheck, "field 'mSaveCheckedView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CreditCardAddActivity target = this.target;
        // A second unbind call fails here rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from keeping references to its views after
        // unbinding.
        target.mBackView = null;
        target.mTitleView = null;
        target.mLoadingView = null;
        target.mCardView = null;
        target.mOverlapView = null;
        target.mNumberLabelView = null;
        target.mNumberView = null;
        target.mBrandVisaView = null;
        target.mBrandMastercardView = null;
        target.mBrandAmexView = null;
        target.mDateLabelView = null;
        target.mDateView = null;
        target.mCVVLabelView = null;
        target.mCVVView = null;
        target.mNameLabelView = null;
        target.mNameView = null;
        target.mCard3DSView = null;
        target.mCardSantanderView = null;
        target.mSubmitLayout = null;
        target.mSubmitView = null;
        target.mSaveView = null;
        target.mSaveCheckedView = null;
    }
}
