// Stand-in for the PayTPV Android SDK's purchase answer (the callers read nothing from it).
package com.paytpv.androidsdk.Model.PTPVRequests.Purchase;

public class PTPVExecutePurchase {
}
