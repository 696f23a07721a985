// Stand-in for the PayTPV Android SDK's callbacks: answers of PTPVApiClient requests.
package com.paytpv.androidsdk.Interfaces;

import com.paytpv.androidsdk.Model.Basic.PTPVError;
import com.paytpv.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchase;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVAddUser;

/**
 * PTPVApiClient calls exactly one method of each interface per request.
 */
public class PTPVCallbacks {

    public interface AddUserResponse {
        void returnAddUserResponse(PTPVAddUser response);

        void returnAddUserError(PTPVError error);
    }

    public interface ExecutePurchaseResponse {
        void returnExecutePurchaseResponse(PTPVExecutePurchase response);

        void returnExecutePurchaseError(PTPVError error);
    }
}
