// Stand-in for the PayTPV Android SDK's error answer (the callers read nothing from it).
package com.paytpv.androidsdk.Model.Basic;

public class PTPVError {
}
