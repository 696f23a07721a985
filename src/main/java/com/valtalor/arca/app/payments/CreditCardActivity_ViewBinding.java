/*
 * Fills the activity's view fields by looking up each view by id under a source view, and clears
 * them again in unbind. The one-argument constructor uses the window's decor view as the source,
 * so it must run after setContentView has attached the layout. Each lookup throws if its view is
 * missing, and the message names the field.
 */
package com.valtalor.arca.app.payments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class CreditCardActivity_ViewBinding implements Unbinder {
    private CreditCardActivity target;

    @UiThread
    public CreditCardActivity_ViewBinding(CreditCardActivity target) {
        // The decor view contains the whole content layout, so every id can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreditCardActivity_ViewBinding(CreditCardActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is not in the layout; the field name in the message
        // tells which binding failed.
        target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", EditText.class);
        target.mCreditCardNumberView = Utils.findRequiredViewAsType(source, R.id.txtCreditCard, "field 'mCreditCardNumberView'", EditText.class);
        target.mCreditCardExpirationView = Utils.findRequiredViewAsType(source, R.id.txtCreditCardExpiration, "field 'mCreditCardExpirationView'", EditText.class);
        target.mCreditCardCVCView = Utils.findRequiredViewAsType(source, R.id.txtCreditCardCVC, "field 'mCreditCardCVCView'", EditText.class);
        target.mSaveLayout = Utils.findRequiredView(source, R.id.layoutSave, "field 'mSaveLayout'");
        target.mSaveView = Utils.findRequiredViewAsType(source, R.id.swtSave, "field 'mSaveView'", Switch.class);
        target.mSubmitLayout = Utils.findRequiredView(source, R.id.layoutSubmit, "field 'mSubmitLayout'");
        target.mSubmitView = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'mSubmitView'", TextView.class);
        target.mLoadingLayout = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // Unbinding works once: target is cleared, so a second call throws IllegalStateException.
        CreditCardActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views after unbinding.
        target.mBackView = null;
        target.mNameView = null;
        target.mCreditCardNumberView = null;
        target.mCreditCardExpirationView = null;
        target.mCreditCardCVCView = null;
        target.mSaveLayout = null;
        target.mSaveView = null;
        target.mSubmitLayout = null;
        target.mSubmitView = null;
        target.mLoadingLayout = null;
    }
}
