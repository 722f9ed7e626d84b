package net.tekinfo.application;

/**
 * Stand-in for the TekInfo platform class ApplicationDevice: the mobile device a
 * client application signs in from, named by its token.
 */
public class ApplicationDevice {

    private String tokenCode;

    public ApplicationDevice() {
    }

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }
}
