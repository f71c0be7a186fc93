// Stand-in for the carrier one-key sign-in SDK: its log switch (the stand-in logs nothing else).
package com.mobile.auth.gatewayauth;

public class AuthReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
